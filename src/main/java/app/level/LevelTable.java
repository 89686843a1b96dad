package app.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.game2.StageInfo;

/**
 * The table of a level: its cushion segments and pockets in the 2870 x 1610 table space, and the
 * board id ("<board>_<variant>", e.g. "3_1") that picks ccs/boards/board<id>.json, while the
 * variant picks ccs/tablebacks/back<variant>.json. The id is the table file's name without its
 * extension, so it starts with the same board number LevelController reads from that name.
 * <p>
 * Table file: tab-separated rows (CRLF or CR taken as LF), read from the assets under the path the
 * level names (only its last segment is kept, e.g. "3_1.txt"):
 * <pre>
 * S                        number of cushion segments
 * x0  y0  x1  y1           S rows, one segment each
 * H                        number of pockets
 * x   y   edgeX  edgeY     H rows: where a ball drops (x, y) and where the pocket is drawn
 * </pre>
 * The segments run counter-clockwise around the table (the table on their left) and start with
 * the jaw that leaves pocket 0; the pockets follow in the same order, and each jaw pair beside a
 * pocket is paired with it by LevelController.buildHoleLayout for its board number.
 */
public class LevelTable {

    public static class Segment {
        public final Vector2 start, end;

        public Segment(Vector2 start, Vector2 end) {
            this.start = start;
            this.end = end;
        }
    }

    public static class HoleSpec {
        public final float x, y, edgeX, edgeY;

        public HoleSpec(float x, float y, float edgeX, float edgeY) {
            this.x = x;
            this.y = y;
            this.edgeX = edgeX;
            this.edgeY = edgeY;
        }
    }

    // The plain six-pocket table (board 0): cushions 135 in from the border, corner mouths 110 from
    // each corner, middle mouths 160 wide.
    static final String DEFAULT_TABLE = "18\n"
            + "175\t65\t245\t135\n"
            + "245\t135\t1355\t135\n"
            + "1355\t135\t1370\t60\n"
            + "1500\t60\t1515\t135\n"
            + "1515\t135\t2625\t135\n"
            + "2625\t135\t2695\t65\n"
            + "2805\t175\t2735\t245\n"
            + "2735\t245\t2735\t1365\n"
            + "2735\t1365\t2805\t1435\n"
            + "2695\t1545\t2625\t1475\n"
            + "2625\t1475\t1515\t1475\n"
            + "1515\t1475\t1500\t1550\n"
            + "1370\t1550\t1355\t1475\n"
            + "1355\t1475\t245\t1475\n"
            + "245\t1475\t175\t1545\n"
            + "65\t1435\t135\t1365\n"
            + "135\t1365\t135\t245\n"
            + "135\t245\t65\t175\n"
            + "6\n"
            + "120\t120\t120\t120\n"
            + "1435\t95\t1435\t95\n"
            + "2750\t120\t2750\t120\n"
            + "2750\t1490\t2750\t1490\n"
            + "1435\t1515\t1435\t1515\n"
            + "120\t1490\t120\t1490\n";

    public static final LevelTable DEFAULT = new LevelTable("0_1", DEFAULT_TABLE);
    public static final LevelTable defaultTable = DEFAULT;

    // The campaign's board unlocks, one list under the three names its readers use: a new board
    // every 60 levels, 10 points a level.
    public static final StageInfo[] stages = {
            new StageInfo("1_1", 60, 60), new StageInfo("2_1", 120, 60), new StageInfo("3_1", 180, 60),
            new StageInfo("4_1", 240, 60), new StageInfo("5_1", 300, 60), new StageInfo("6_1", 360, 60),
            new StageInfo("7_1", 420, 60), new StageInfo("8_1", 480, 60), new StageInfo("9_1", 540, 60),
            new StageInfo("10_1", 600, 60), new StageInfo("11_1", 660, 60), new StageInfo("12_1", 720, 60),
            new StageInfo("13_1", 780, 60), new StageInfo("14_1", 840, 60), new StageInfo("15_1", 900, 60),
            new StageInfo("16_1", 960, 60)};
    public static final StageInfo[] blocks = stages;
    public static final StageInfo[] entries = stages;

    // one board id under the names the callers read
    public final String name, id, tableName, boardId, layoutId, boardPath;
    public final Array<Segment> segments = new Array<>();
    public final Array<HoleSpec> holes = new Array<>();

    public LevelTable(FileHandle file) {
        this(file.nameWithoutExtension(), Gdx.files.internal(file.path()).readString());
    }

    LevelTable(String boardId, String text) {
        name = id = tableName = this.boardId = layoutId = boardPath = boardId;
        String[] rows = text.replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");
        int row = 0;
        int count = Integer.parseInt(rows[row++].trim());
        for (int i = 0; i < count; i++) {
            String[] c = rows[row++].split("\t");
            segments.add(new Segment(new Vector2(Float.parseFloat(c[0]), Float.parseFloat(c[1])),
                    new Vector2(Float.parseFloat(c[2]), Float.parseFloat(c[3]))));
        }
        count = Integer.parseInt(rows[row++].trim());
        for (int i = 0; i < count; i++) {
            String[] c = rows[row++].split("\t");
            holes.add(new HoleSpec(Float.parseFloat(c[0]), Float.parseFloat(c[1]),
                    Float.parseFloat(c[2]), Float.parseFloat(c[3])));
        }
    }
}
