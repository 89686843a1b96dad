/*
 * Loads two physics parameter sets for the white ball and two for the other balls from CSV files,
 * and picks which pair is current from the shot power. loadAllConfigs must run first; until then
 * selectParams returns null. Each load reads config1.csv into the fast set and config2.csv into
 * the slow set, then makes the slow set current. selectByPower later switches the white and the
 * other current set together, and selectParams hands the current one to callers.
 */
package com.garrevio.club.pool;
import com.badlogic.gdx.Gdx;

public class PhysicsConfig {
    /**
     * The current set for non-white balls: slowParams after loading, or whichever set
     * selectByPower last chose.
     */
    private static PhysicsConfig.PhysicsParams params;

    private static PhysicsConfig.PhysicsParams fastParams;

    private static PhysicsConfig.PhysicsParams slowParams;

    /**
     * The white-ball counterpart of params, switched in step with it.
     */
    private static PhysicsConfig.PhysicsParams whiteParams;

    private static PhysicsConfig.PhysicsParams whiteFastParams;

    private static PhysicsConfig.PhysicsParams whiteSlowParams;

    public static PhysicsParams selectParams(boolean isWhite) {
        if (isWhite) return whiteParams;
        else return params;
    }

    public static void loadAllConfigs() {
        loadOtherConfigs();
        loadWhiteConfigs();
    }

    public static void loadOtherConfigs() {
        PhysicsParams[] p = new PhysicsParams[2];
        // Index 0 reads config1.csv into the fast set and index 1 reads config2.csv into the slow
        // set.
        for (int i = 0; i < 2; i++) {
            p[i] = new PhysicsParams();
            // The read sits outside the try, so a missing file stops the whole load and none of
            // the static sets below are assigned.
            String s = Gdx.files.internal("config/other/config" + (i + 1) + ".csv").readString();
            // Normalizes CRLF and lone CR line endings to LF before splitting; split drops
            // trailing empty lines.
            String[] lines = s.replaceAll("\r\n", "\n")
                    .replaceAll("\r", "\n").split("\n");
            String[][] data = new String[lines.length][];
            for (int j = 0; j < data.length; j++) {
                // Each row holds the key in column 1 and its value in column 2
                data[j] = lines[j].split(",");
                try {
                    // The key is zero-based field 1 and the value field 2; a row with fewer than
                    // three fields, such as a blank line, throws, is printed and skipped, so that
                    // field keeps its default.
                    String name = data[j][1];
                    // Keys match case-insensitively and a row matches at most one key; rows with
                    // unknown keys, such as a header, are ignored, and a repeated key keeps its
                    // last value.
                    if (name.equalsIgnoreCase("ROLL_K"))
                        p[i].rollK = Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("ROLLW_FORCE_K"))
                        p[i].rollWForceK =
                                Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("BLOCK_HIT_LOST"))
                        p[i].blockHitLost =
                                Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("FORCE"))
                        p[i].force = Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("ROLLFORCE"))
                        p[i].rollForce = Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("GRAVITY"))
                        p[i].gravity = Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("BLOCKER_FORCE"))
                        p[i].blockerForce =
                                Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("MAX_FORCE"))
                        p[i].maxForce = Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("HOLE_DISTANCE"))
                        p[i].holeDistance =
                                Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("HOLE_FORCE"))
                        p[i].holeForce =
                                Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("HOLE_ROLLFORCE"))
                        p[i].holeRollForce =
                                Float.parseFloat(data[j][2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        fastParams = p[0];
        slowParams = p[1];
        // Slow stays the current choice until selectByPower is called.
        params = slowParams;
    }

    public static void loadWhiteConfigs() {
        // Parses exactly as loadOtherConfigs does, but reads from config/white into the white-ball
        // sets.
        PhysicsParams[] p = new PhysicsParams[2];
        for (int i = 0; i < 2; i++) {
            p[i] = new PhysicsParams();
            String s = Gdx.files.internal("config/white/config" + (i + 1) + ".csv").readString();
            String[] lines = s.replaceAll("\r\n", "\n")
                    .replaceAll("\r", "\n").split("\n");
            String[][] data = new String[lines.length][];
            for (int j = 0; j < data.length; j++) {
                data[j] = lines[j].split(",");
                try {
                    String name = data[j][1];
                    if (name.equalsIgnoreCase("ROLL_K"))
                        p[i].rollK = Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("ROLLW_FORCE_K"))
                        p[i].rollWForceK =
                                Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("BLOCK_HIT_LOST"))
                        p[i].blockHitLost =
                                Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("FORCE"))
                        p[i].force = Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("ROLLFORCE"))
                        p[i].rollForce = Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("GRAVITY"))
                        p[i].gravity = Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("BLOCKER_FORCE"))
                        p[i].blockerForce =
                                Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("MAX_FORCE"))
                        p[i].maxForce = Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("HOLE_DISTANCE"))
                        p[i].holeDistance =
                                Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("HOLE_FORCE"))
                        p[i].holeForce =
                                Float.parseFloat(data[j][2]);
                    if (name.equalsIgnoreCase("HOLE_ROLLFORCE"))
                        p[i].holeRollForce =
                                Float.parseFloat(data[j][2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        whiteFastParams = p[0];
        whiteSlowParams = p[1];
        whiteParams = whiteSlowParams;
    }

    // Shot power of 2000 or more switches to the fast parameter sets
    public static void selectByPower(float power) {
        // Example: power 2500 selects both fast sets; 1999.9 selects both slow sets.
        if (power >= 2000) {
            params = fastParams;
            whiteParams = whiteFastParams;
        } else {
            params = slowParams;
            whiteParams = whiteSlowParams;
        }
    }

    /**
     * Field initializers are the values kept for any key a CSV leaves out or fails to parse.
     */
    public static class PhysicsParams {
        public float rollK = 1.5811388f;

        public float rollWForceK = 0.15f;

        public float blockHitLost = 0.8f;

        public float force = 1500f;

        public float rollForce = 100f;

        public float gravity = 3600f;

        public float blockerForce = 1200f;

        public float maxForce = 4000f;

        public float holeDistance = 500f;

        public float holeForce = 1500f;

        public float holeRollForce = 100f;
    }
}
