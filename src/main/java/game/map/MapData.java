/*
 * Holds fixed map layout data as public mutable fields with no methods, so other code reads and
 * fills the fields directly. There is a country list and two per-country arrays of coordinate
 * groups: one of two-point entries and one of four-point entries, both in the country order. There
 * are also five start points and two index-aligned pin arrays. A two-level texture map and a key
 * list both start empty.
 */
package game.map;

import app.game.Country;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

import com.badlogic.gdx.math.Vector2;

/**
 * Every field is an instance field with its own initializer, so each new MapData builds fresh
 * Country and Vector2 objects. Because libGDX Vector2 is mutable, changing a point through one
 * instance leaves other instances untouched, but any reference passed out from here is shared. The
 * textures map starts with no inner maps, and an ArrayMap get on an absent key returns null. An
 * inner ArrayMap therefore has to be put under an outer key before any Texture can be stored
 * beneath it.
 */
public class MapData {

    /**
     * Two String levels of lookup lead to each Texture. It starts empty.
     */
    public ArrayMap<String, ArrayMap<String, Texture>> textures = new ArrayMap<String, ArrayMap<String, Texture>>();

    /**
     * Array position is the country index that areasA and areasB follow, as their labels show for
     * the first fourteen entries, UNITED STATES through AUSTRALIA. Every Country is built with 30
     * except the last, VIETNAM, which gets 40. The list has 34 entries, so valid indexes run from
     * 0 to 33.
     */
    public Country[] countries = {
            new Country(30, "UNITED STATES"),
            new Country(30, "CANADA"),
            new Country(30, "BRAZIL"),
            new Country(30, "SPAIN"),
            new Country(30, "UNITED KINGDOM"),
            new Country(30, "FRANCE"),
            new Country(30, "SWITZERLAND"),
            new Country(30, "DENMARK"),
            new Country(30, "ITALY"),
            new Country(30, "GERMANY"),
            new Country(30, "AUSTRIA"),
            new Country(30, "RUSSIA"),
            new Country(30, "JAPAN"),
            new Country(30, "AUSTRALIA"),
            new Country(30, "SAUDI"),
            new Country(30, "EGYPT"),
            new Country(30, "SINGAPORE"),
            new Country(30, "SOUTH KOREA"),
            new Country(30, "MEXICO"),
            new Country(30, "INDIA"),
            new Country(30, "SWEDEN"),
            new Country(30, "ARGENTINA"),
            new Country(30, "PORTUGAL"),
            new Country(30, "THAILAND"),
            new Country(30, "TURKEY"),
            new Country(30, "PERU"),
            new Country(30, "MALAYSIA"),
            new Country(30, "MOROCCO"),
            new Country(30, "ISRAEL"),
            new Country(30, "GREECE"),
            new Country(30, "NETHERLANDS"),
            new Country(30, "UKRAINE"),
            new Country(30, "NEW ZEALAND"),
            new Country(40, "VIETNAM")
    };

    /**
     * Indexed by country, then by entry, then by point, and each entry is a pair of points. Groups
     * 0 to 13 hold two or three pairs each, and the twelve groups after them are empty, giving 26
     * groups, so a group read here may contain zero pairs. Pairs in a group often share their
     * first point: CANADA's two pairs both start at (850, 103) and differ only in the second
     * point, (2000, -245) against (-513, -580). Second points reach from -720 to 2000 in x and
     * from -580 to 1300 in y.
     */
    public Vector2[][][] areasA = {
            // USA
            {
                    {new Vector2(95, 628), new Vector2(-556, 1300)},
                    {new Vector2(1135, 476), new Vector2(2000, -314)}
            },
            // can
            {
                    {new Vector2(850, 103), new Vector2(2000, -245)},
                    {new Vector2(850, 103), new Vector2(-513, -580)}
            },
            //bra
            {
                    {new Vector2(898, 430), new Vector2(2000, 1026)},
                    {new Vector2(898, 430), new Vector2(2000, 271)}
            },
            //spain
            {
                    {new Vector2(530, 442),new Vector2(-720, 627)},
                    {new Vector2(1012, 500),new Vector2(2000, 104)},
                    {new Vector2(1012, 500),new Vector2(1235, -580)}
            },
            //uk
            {
                    {new Vector2(730, 139),new Vector2(2000, 549)},
                    {new Vector2(730, 139),new Vector2(2000, -79)}
            },
            //france
            {
                    {new Vector2(615, 589),new Vector2(2000, 870)},
                    {new Vector2(615, 589),new Vector2(-720, 862)},
                    {new Vector2(510, 277),new Vector2(-720, 564)}
            },
            //swiss
            {
                    {new Vector2(316, 478),new Vector2(-720, 737)},
                    {new Vector2(695, 597),new Vector2(1936, 1300)},
                    {new Vector2(869, 241),new Vector2(1688, -580)}
            },
            //DENMARK
            {
                    {new Vector2(316, 478),new Vector2(-720, 736)},
                    {new Vector2(844, 252),new Vector2(2000, 693)},
                    {new Vector2(844, 252),new Vector2(1427, -580)}
            },
            //ITALY
            {
                    {new Vector2(683, 330),new Vector2(2000, 952)},
                    {new Vector2(683, 330),new Vector2(-720, 516)},
                    {new Vector2(683, 330),new Vector2(-160, -580)}
            },
            //GERMANY
            {
                    {new Vector2(449, 404),new Vector2(-720, 410)},
                    {new Vector2(767, 451),new Vector2(2000, 882)},
                    {new Vector2(767, 451),new Vector2(1338, -580)}
            },
            //AUSTRIA
            {
                    {new Vector2(428, 308),new Vector2(-720, 872)},
                    {new Vector2(1099, 488),new Vector2(2000, 830)},
                    {new Vector2(1099, 488),new Vector2(2000, -366)}
            },
            //RUSSIA
            {
                    {new Vector2(191, 347),new Vector2(-720, 52)},
                    {new Vector2(191, 347),new Vector2(396, -580)}
            },
            //JAPAN
            {
                    {new Vector2(525, 211),new Vector2(-720, 109)},
                    {new Vector2(675, 227),new Vector2(2000, 690)},
                    {new Vector2(675, 227),new Vector2(1635, -580)}
            },
            //AUSTRALIA
            {
                    {new Vector2(921, 219),new Vector2(2000, 593)},
                    {new Vector2(921, 219),new Vector2(1865, -580)},
                    {new Vector2(707, 178),new Vector2(-720, 60)}
            },

            {}, {},{}, {}, {},{},{},{},{},{},{},{}

    };

    /**
     * Uses the same country order and the same 26 groups as areasA, but each entry holds four
     * points. Group sizes differ between the two arrays. SWITZERLAND (index 6) and AUSTRIA (index
     * 10) are empty here but have pairs in areasA. CANADA has three entries here against two
     * there, and SPAIN has two against three, so an entry index valid in one array's group is not
     * necessarily valid in the other's. Entries within a group may share their first point, as
     * CANADA's three all start at (1114, 280).
     */
    public Vector2[][][] areasB = {
            // USA
            {
                    {new Vector2(1142, 324),
                            new Vector2(1285, 312),
                            new Vector2(1595, 687),
                            new Vector2(1555, 825)},

                    {new Vector2(791, 76),
                            new Vector2(801, -38),
                            new Vector2(1174, -376),
                            new Vector2(1289, -376)},

                    {new Vector2(53, 386),
                            new Vector2(-68, 269),
                            new Vector2(-17, -368),
                            new Vector2(121, -464)}
            },
            // can
            {
                    {new Vector2(1114, 280),
                            new Vector2(1299, 314),
                            new Vector2(1438, 799),
                            new Vector2(1300, 926)
                    },
                    {new Vector2(1114, 280),
                            new Vector2(1234, 228),
                            new Vector2(1740, 439),
                            new Vector2(1788, 561)
                    },
                    {
                            new Vector2(1114, 280),
                            new Vector2(1237, 187),
                            new Vector2(1228, -357),
                            new Vector2(1103, -446)
                    }
            },
            //bra
            {
                    {new Vector2(941, 490),
                            new Vector2(1025, 581),
                            new Vector2(1052, 1151),
                            new Vector2(976, 1249)},

                    {new Vector2(698, 105),
                            new Vector2(1033, 63),
                            new Vector2(1566, 833),
                            new Vector2(1408, 1132)},

                    {new Vector2(698, 105),
                            new Vector2(931, 176),
                            new Vector2(1428, -315),
                            new Vector2(1361, -549)}
            },
            //spain
            {
                    {new Vector2(304, 602),
                            new Vector2(58, 585),
                            new Vector2(-168, 1),
                            new Vector2(3, -178)},
                    {new Vector2(304, 602),
                            new Vector2(122, 495),
                            new Vector2(-80, -359),
                            new Vector2(35, -537)}
            },
            //uk
            {
                    {new Vector2(807, 231),
                            new Vector2(1017, 283),
                            new Vector2(1113, 806),
                            new Vector2(934, 929)},
                    {new Vector2(509, 40),
                            new Vector2(291, 121),
                            new Vector2(-172, -306),
                            new Vector2(-108, -530)}
            },
            //france
            {
                {new Vector2(426, 156),
                        new Vector2(275, 281),
                        new Vector2(-411, 117),
                        new Vector2(-489, -63)},
                {new Vector2(865, 99),
                        new Vector2(909, 2),
                        new Vector2(735, -378),
                        new Vector2(632, -408)}},
            //swiss
            {

            },
            //DENMARK
            {
                    {new Vector2(367, 581),
                            new Vector2(486, 636),
                            new Vector2(561, 1077),
                            new Vector2(466, 1168)},

                    {new Vector2(816, 171),
                            new Vector2(978, 15),
                            new Vector2(1603, 207),
                            new Vector2(1649, 428)},

                    {new Vector2(286, 235),
                            new Vector2(76, 279),
                            new Vector2(-168, -104),
                            new Vector2(-40, -275)}
            },
            //ITALY
            {
                    {new Vector2(665, 594),
                            new Vector2(668, 519),
                            new Vector2(903, 318),
                            new Vector2(978, 326)},
                    {new Vector2(795, 228),
                            new Vector2(608, 117),
                            new Vector2(-495, 150),
                            new Vector2(-675, 272)}
            },
            //GERMANY
            {
                    {new Vector2(484, 579),
                            new Vector2(302, 570),
                            new Vector2(92, 975),
                            new Vector2(204, 1118)},

                    {new Vector2(833, 613),
                            new Vector2(977, 640),
                            new Vector2(1179, 1096),
                            new Vector2(1103, 1221)}
            },
            //AUSTRIA
            {},
            //RUSSIA
            {
                    {new Vector2(1172, 603),
                            new Vector2(1271, 664),
                            new Vector2(1799, 587),
                            new Vector2(1877, 500)},
                    {new Vector2(1250, 292),
                            new Vector2(1357, 177),
                            new Vector2(1235, -331),
                            new Vector2(1086, -384)},
                    {new Vector2(1172, 187),
                            new Vector2(1254, 282),
                            new Vector2(1756, 293),
                            new Vector2(1842, 203)}
            },
            //JAPAN
            {
                    {new Vector2(557, 306),
                            new Vector2(490, 275),
                            new Vector2(289, 403),
                            new Vector2(289, 476)},
                    {new Vector2(460, 120),
                            new Vector2(502, 36),
                            new Vector2(515, -477),
                            new Vector2(478, -563)},
                    {new Vector2(852, 605),
                            new Vector2(1006, 690),
                            new Vector2(1764, 508),
                            new Vector2(1863, 363)}
            },
            //AUSTRALIA
            {
                    {new Vector2(309, 208),
                            new Vector2(46, 202),
                            new Vector2(-163, 721),
                            new Vector2(29, 899)},
                    {new Vector2(798, 49),
                            new Vector2(655, 16),
                            new Vector2(158, -518),
                            new Vector2(136, -663)},
                    {new Vector2(968, 360),
                            new Vector2(1157, 379),
                            new Vector2(1737, 1003),
                            new Vector2(1741, 1192)}
            },

            {}, {},{}, {}, {},{},{},{},{},{},{},{}
    };

    /**
     * Every x in startPoints, pinsHigh and pinsLow lies below 767, the largest being 567 in
     * startPoints. The area arrays, by contrast, use x values far above it.
     */
    public float mapWidth = 767f;

    /**
     * Holds five points, so valid indexes are 0 to 4, the same count as pinsHigh and pinsLow. The
     * y value rises with each index, from 162 at index 0 to 724 at index 4.
     */
    public Vector2[] startPoints =
            {
                    new Vector2(238, 162),
                    new Vector2(494, 248),
                    new Vector2(567, 448),
                    new Vector2(359, 581),
                    new Vector2(152, 724)
            };

    /**
     * Entries pair up by index with pinsLow and lie within a few units of their partner. At index
     * 0, (166.5, 66.5) here against (169, 61.5) there is a shift of 2.5 in x and -5 in y. The
     * half-unit values need the float Vector2 constructor.
     */
    public Vector2[] pinsHigh = {new Vector2(166.5f, 66.5f),
            new Vector2(369f, 198.5f),
            new Vector2(560.5f, 337f),
            new Vector2(475, 532),
            new Vector2(241, 636)};

    /**
     * Holds five entries aligned with pinsHigh, and the shift between partners is not constant.
     * Index 2 moves by -7 in x and +2 in y, from (560.5, 337) to (553.5, 339), unlike the +2.5 and
     * -5 shift at index 0.
     */
    public Vector2[] pinsLow = {new Vector2(169f, 61.5f),
            new Vector2(369.5f, 199.5f),
            new Vector2(553.5f, 339f),
            new Vector2(472.5f, 527.5f),
            new Vector2(243.5f, 640.5f)};

    /**
     * Starts empty. A libGDX Array built this way is ordered, so strings keep their insertion
     * order and the array grows as they are added.
     */
    public Array<String> keys = new Array<String>();
}
