package game.map;

import app.game.Country;

import com.badlogic.gdx.graphics.j_2;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.b_2;

import geometry.Point;

/**
 * The labelled groups in areasA and areasB follow the order of countries. Reordering one array
 * without the others misaligns them.
 */
public class MapData {

    /**
     * Two String levels of lookup lead to each j_2. It starts empty.
     */
    public b_2<String, b_2<String, j_2>> textures = new b_2<String, b_2<String, j_2>>();

    /**
     * This order is the index order for the area tables. The first fourteen entries, UNITED STATES
     * through AUSTRALIA, match the labelled groups below. The first constructor argument is 30 for
     * every country except VIETNAM, which has 40.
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
     * One group per country, in countries order. Each group holds two or three two-point pairs.
     * The second point often lies far outside 0..mapWidth, with x from -720 to 2000 and y from
     * -580 to 1300, so off-map values are expected. Twelve empty groups follow AUSTRALIA, giving
     * 26 groups in all.
     */
    public Point[][][] areasA = {
            // USA
            {
                    {new Point(95, 628), new Point(-556, 1300)},
                    {new Point(1135, 476), new Point(2000, -314)}
            },
            // can
            {
                    {new Point(850, 103), new Point(2000, -245)},
                    {new Point(850, 103), new Point(-513, -580)}
            },
            //bra
            {
                    {new Point(898, 430), new Point(2000, 1026)},
                    {new Point(898, 430), new Point(2000, 271)}
            },
            //spain
            {
                    {new Point(530, 442),new Point(-720, 627)},
                    {new Point(1012, 500),new Point(2000, 104)},
                    {new Point(1012, 500),new Point(1235, -580)}
            },
            //uk
            {
                    {new Point(730, 139),new Point(2000, 549)},
                    {new Point(730, 139),new Point(2000, -79)}
            },
            //france
            {
                    {new Point(615, 589),new Point(2000, 870)},
                    {new Point(615, 589),new Point(-720, 862)},
                    {new Point(510, 277),new Point(-720, 564)}
            },
            //swiss
            {
                    {new Point(316, 478),new Point(-720, 737)},
                    {new Point(695, 597),new Point(1936, 1300)},
                    {new Point(869, 241),new Point(1688, -580)}
            },
            //DENMARK
            {
                    {new Point(316, 478),new Point(-720, 736)},
                    {new Point(844, 252),new Point(2000, 693)},
                    {new Point(844, 252),new Point(1427, -580)}
            },
            //ITALY
            {
                    {new Point(683, 330),new Point(2000, 952)},
                    {new Point(683, 330),new Point(-720, 516)},
                    {new Point(683, 330),new Point(-160, -580)}
            },
            //GERMANY
            {
                    {new Point(449, 404),new Point(-720, 410)},
                    {new Point(767, 451),new Point(2000, 882)},
                    {new Point(767, 451),new Point(1338, -580)}
            },
            //AUSTRIA
            {
                    {new Point(428, 308),new Point(-720, 872)},
                    {new Point(1099, 488),new Point(2000, 830)},
                    {new Point(1099, 488),new Point(2000, -366)}
            },
            //RUSSIA
            {
                    {new Point(191, 347),new Point(-720, 52)},
                    {new Point(191, 347),new Point(396, -580)}
            },
            //JAPAN
            {
                    {new Point(525, 211),new Point(-720, 109)},
                    {new Point(675, 227),new Point(2000, 690)},
                    {new Point(675, 227),new Point(1635, -580)}
            },
            //AUSTRALIA
            {
                    {new Point(921, 219),new Point(2000, 593)},
                    {new Point(921, 219),new Point(1865, -580)},
                    {new Point(707, 178),new Point(-720, 60)}
            },

            {}, {},{}, {}, {},{},{},{},{},{},{},{}

    };

    /**
     * Uses the same country order as areasA, but each entry is a four-point shape instead of a
     * pair. Groups hold zero to three shapes. swiss and AUSTRIA are empty, and spain has two
     * shapes here against three pairs in areasA. Points also run well past the map, for example x
     * 1877 or y -663. Twelve trailing empty groups keep the length at 26, the same as areasA.
     */
    public Point[][][] areasB = {
            // USA
            {
                    {new Point(1142, 324),
                            new Point(1285, 312),
                            new Point(1595, 687),
                            new Point(1555, 825)},

                    {new Point(791, 76),
                            new Point(801, -38),
                            new Point(1174, -376),
                            new Point(1289, -376)},

                    {new Point(53, 386),
                            new Point(-68, 269),
                            new Point(-17, -368),
                            new Point(121, -464)}
            },
            // can
            {
                    {new Point(1114, 280),
                            new Point(1299, 314),
                            new Point(1438, 799),
                            new Point(1300, 926)
                    },
                    {new Point(1114, 280),
                            new Point(1234, 228),
                            new Point(1740, 439),
                            new Point(1788, 561)
                    },
                    {
                            new Point(1114, 280),
                            new Point(1237, 187),
                            new Point(1228, -357),
                            new Point(1103, -446)
                    }
            },
            //bra
            {
                    {new Point(941, 490),
                            new Point(1025, 581),
                            new Point(1052, 1151),
                            new Point(976, 1249)},

                    {new Point(698, 105),
                            new Point(1033, 63),
                            new Point(1566, 833),
                            new Point(1408, 1132)},

                    {new Point(698, 105),
                            new Point(931, 176),
                            new Point(1428, -315),
                            new Point(1361, -549)}
            },
            //spain
            {
                    {new Point(304, 602),
                            new Point(58, 585),
                            new Point(-168, 1),
                            new Point(3, -178)},
                    {new Point(304, 602),
                            new Point(122, 495),
                            new Point(-80, -359),
                            new Point(35, -537)}
            },
            //uk
            {
                    {new Point(807, 231),
                            new Point(1017, 283),
                            new Point(1113, 806),
                            new Point(934, 929)},
                    {new Point(509, 40),
                            new Point(291, 121),
                            new Point(-172, -306),
                            new Point(-108, -530)}
            },
            //france
            {
                {new Point(426, 156),
                        new Point(275, 281),
                        new Point(-411, 117),
                        new Point(-489, -63)},
                {new Point(865, 99),
                        new Point(909, 2),
                        new Point(735, -378),
                        new Point(632, -408)}},
            //swiss
            {

            },
            //DENMARK
            {
                    {new Point(367, 581),
                            new Point(486, 636),
                            new Point(561, 1077),
                            new Point(466, 1168)},

                    {new Point(816, 171),
                            new Point(978, 15),
                            new Point(1603, 207),
                            new Point(1649, 428)},

                    {new Point(286, 235),
                            new Point(76, 279),
                            new Point(-168, -104),
                            new Point(-40, -275)}
            },
            //ITALY
            {
                    {new Point(665, 594),
                            new Point(668, 519),
                            new Point(903, 318),
                            new Point(978, 326)},
                    {new Point(795, 228),
                            new Point(608, 117),
                            new Point(-495, 150),
                            new Point(-675, 272)}
            },
            //GERMANY
            {
                    {new Point(484, 579),
                            new Point(302, 570),
                            new Point(92, 975),
                            new Point(204, 1118)},

                    {new Point(833, 613),
                            new Point(977, 640),
                            new Point(1179, 1096),
                            new Point(1103, 1221)}
            },
            //AUSTRIA
            {},
            //RUSSIA
            {
                    {new Point(1172, 603),
                            new Point(1271, 664),
                            new Point(1799, 587),
                            new Point(1877, 500)},
                    {new Point(1250, 292),
                            new Point(1357, 177),
                            new Point(1235, -331),
                            new Point(1086, -384)},
                    {new Point(1172, 187),
                            new Point(1254, 282),
                            new Point(1756, 293),
                            new Point(1842, 203)}
            },
            //JAPAN
            {
                    {new Point(557, 306),
                            new Point(490, 275),
                            new Point(289, 403),
                            new Point(289, 476)},
                    {new Point(460, 120),
                            new Point(502, 36),
                            new Point(515, -477),
                            new Point(478, -563)},
                    {new Point(852, 605),
                            new Point(1006, 690),
                            new Point(1764, 508),
                            new Point(1863, 363)}
            },
            //AUSTRALIA
            {
                    {new Point(309, 208),
                            new Point(46, 202),
                            new Point(-163, 721),
                            new Point(29, 899)},
                    {new Point(798, 49),
                            new Point(655, 16),
                            new Point(158, -518),
                            new Point(136, -663)},
                    {new Point(968, 360),
                            new Point(1157, 379),
                            new Point(1737, 1003),
                            new Point(1741, 1192)}
            },

            {}, {},{}, {}, {},{},{},{},{},{},{},{}
    };

    /**
     * Every x in startPoints, pinsHigh and pinsLow falls within 0..767, and the largest is 567.
     */
    public float mapWidth = 767f;

    /**
     * Five positions, the same count as pinsHigh and pinsLow.
     */
    public Point[] startPoints =
            {
                    new Point(238, 162),
                    new Point(494, 248),
                    new Point(567, 448),
                    new Point(359, 581),
                    new Point(152, 724)
            };

    /**
     * Pairs by index with pinsLow, and the two sets differ by only a few units. For example, entry
     * 0 is (166.5, 66.5) here and (169, 61.5) in pinsLow, so change both together.
     */
    public Point[] pinsHigh = {new Point(166.5f, 66.5f),
            new Point(369f, 198.5f),
            new Point(560.5f, 337f),
            new Point(475, 532),
            new Point(241, 636)};

    /**
     * Counterpart of pinsHigh. Keep five entries in the same order.
     */
    public Point[] pinsLow = {new Point(169f, 61.5f),
            new Point(369.5f, 199.5f),
            new Point(553.5f, 339f),
            new Point(472.5f, 527.5f),
            new Point(243.5f, 640.5f)};

    /**
     * Starts empty, and nothing in this class adds to it.
     */
    public a_2<String> keys = new a_2<String>();
}
