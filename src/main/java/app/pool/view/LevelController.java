/*
 * Builds the board of one level inside an Ashley Engine and keeps the shared GameState in step
 * with it. The constructor registers the systems, then setupLayout adds blocker and hole entities
 * and pairs each hole with the two blockers at its opening. In SCORE mode it also derives each
 * hole's aiming point, opening width and front point, then places the cue ball and the ball
 * listeners. Later calls convert shot, aim and ball paths into stage coordinates and publish them
 * through GameState. resetBalls restores the pocketed balls from their saved state. The engine is
 * stepped only between unlock() and lock().
 */
package app.pool.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.club.pool.component.PoolBlocker;
import com.garrevio.club.pool.component.PoolHole;

import java.util.Iterator;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import actors.BallGhost;
import com.badlogic.gdx.Gdx;
import app.level.CueBallState;

/**
 * Sets up the board of a level: holes, the blockers around them, aiming points and balls.
 * */
public class LevelController {
    /**
     * Set to the most recently constructed controller, before any system is created.
     */
    public static LevelController instance;
    /**
     * Engine that owns every entity built here and the four systems registered in initSystems;
     * update() steps it.
     */
    public final Engine world;
    public ShotController input;
    /**
     * View system whose stage field supplies the local-to-stage conversion used by every path and
     * point setter below.
     */
    public BallViewSystem table;
    /**
     * Physics system whose ballEntities map, from PoolBall to Entity, tells resetBalls whether a
     * pocketed ball still has a live entity.
     */
    private PoolPhysics ballTracker;
    /**
     * Starts true, so update() does nothing until unlock() is called.
     */
    private boolean locked = true;

    /**
     * Creates the systems, lays out the board and aims the shot controller.
     * @param renderer ... renderer of the board
     * @param mainGroup ... group holding the stage actors
     * @param subGroup ... second group handed to the view system
     * @param listener ... listener handed to the shot controller
     * */
    public LevelController(final BoardRenderer renderer, Group mainGroup, Group subGroup, ShotController.ShotListener listener) {
        instance = this;
        // Resets the active index to -1 before any system or entity exists.
        GameState.instance.activeIndex = -1;
        this.world = new Engine();

        // Must run before setupLayout, which hands the ShotController created here to the ball
        // listeners.
        initSystems(renderer, mainGroup, subGroup, listener);
        setupLayout();
        // Called only once setupLayout has built the holes, blockers and cue ball.
        input.aimAtTarget();

        // in GENERAL mode, apply the level's predefined angle if there is one
        if (GameState.instance.mode == GameState.Mode.GENERAL) {
            float levelAngle = readLevelAngle();
            // -1 is the "no angle" result of readLevelAngle, so a stored angle of exactly -1 is
            // ignored. The angle is applied to xAxis, which is then normalized to unit length.
            if (levelAngle != -1) GameState.instance.xAxis.setAngle(levelAngle).nor();
        }

        GameState.instance.isRecorded = true;
    }

    /**
     * Pairs the blockers of the board with the holes of the current level
     * - levelId ... ID of level
     * - holeCount ... the number of holes
     * - blockerCount ... the number of all blockers
     * - blockerSet ... indices of the blockers beside each hole
     * - GameState.instance.pairsById ... hole index to BlockerAngle
     * */
    private void buildHoleLayout() {
        // The level id is the part of the main stage's name before the first underscore, so "12_b"
        // selects the "12" branch; an id with no branch leaves pairsById empty.
        String levelId = PoolGame.getGame().mainStage.name().split("_")[0];
        Array<Entity> holes = new Array<>();
        Array<Entity> blockers = new Array<>();

        // The hole count comes from hitBalls, whose entities carry PoolHole, and the blocker count
        // from sinkingBalls, whose entities carry PoolBlocker. Each branch fills the local lists
        // with sinkingBalls entries only.
        int holeCount = GameState.instance.hitBalls.size;
        int blockerCount = GameState.instance.sinkingBalls.size;
        // blockerSet records the sinkingBalls index of every entry added to blockers, in the same
        // order. The closing loop reads positions 2i and 2i+1 as the two blockers of hole i.
        Array<Integer> blockerSet = new Array<>();

        // pairsById is cleared before refilling, so pairs from an earlier layout never survive.
        GameState.instance.pairsById.clear();
        if (levelId.equals("0") || levelId.equals("1") || levelId.equals("3") || levelId.equals("8")) {
            // Every branch except "12" starts both lists from the tail: the second-to-last entity
            // goes into holes and the last into blockers, so hole 0 uses the last blocker and
            // blocker 4.
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);

            // holes takes every third index from 5 (5, 8, 11, …). These entries are the outer
            // neighbours of each blocker pair, and the closing loop reads them back as
            // outBlockers.
            for (int i = 5; i < blockerCount; i += 3) {
                holes.add(GameState.instance.sinkingBalls.get(i));
            }

            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                // Any index outside the listed set falls through to continue; a listed index also
                // skips the next one. From 4 this gives blockers 4, 6, 7, 9, 10, 12, 13, …,
                // skipping 5, 8 and 11, which sit in holes. Past 19 nothing more is skipped.
                if (i != 4 && i != 7 && i != 10 && i != 13 && i != 16 && i != 19) {
                    continue;
                }
                i++;
            }

            int k = 0;
            // Hole i uses holes i and i+1 and blockers 2i and 2i+1. Hole 1 therefore gets holes
            // entries 5 and 8 with blockers 6 and 7. Both lists need at least holeCount+1 and
            // 2·holeCount entries, or Array.get throws.
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(i), holes.get(i + 1),
                        blockers.get(k), blockers.get(k + 1)));
                k += 2;
            }
        } else if (levelId.equals("2")) {
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);

            for (int i = 5; i < blockerCount; i += 3) {
                holes.add(GameState.instance.sinkingBalls.get(i));
            }

            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                // Same skip rule as above, extended to index 28.
                if (i == 4 || i == 7 || i == 10 || i == 13 || i == 16 || i == 19 || i == 22 || i == 25 || i == 28) {
                    i++;
                }
            }

            // Here the blocker index advances by one per hole, not by two, so consecutive pairs
            // share a blocker. The closing loop still takes onBlockers from blockerSet positions
            // 2i and 2i+1.
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(i), holes.get(i + 1),
                        blockers.get(i), blockers.get(i + 1)));
            }
        } else if (levelId.equals("4")) {
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));

            // Runs of three with a step of one after 11 and 15. holes becomes [tail, 5, 8, 11, 12,
            // 15, 16, 19, …].
            for (int i = 5; i < blockerCount; ) {
                holes.add(GameState.instance.sinkingBalls.get(i));
                if (i == 11 || i == 15) {
                    i++;
                } else {
                    i += 3;
                }
            }

            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                // Blockers become [tail, 4, 6, 7, 9, 10, 13, 14, 17, 18, 20, 21, …]. A step of
                // three after 10 and 14 jumps over the holes entries 11, 12 and 15, 16.
                if (i == 10 || i == 14) {
                    i += 2;
                } else if (i == 4 || i == 7 || i == 18 || i == 21 || i == 24 || i == 27) {
                    i++;
                }
            }

            int j = 0, k = 0;
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(j), holes.get(j + 1),
                        blockers.get(k),
                        blockers.get(k + 1)));
                // Jumping j past positions 2 and 4 skips the gaps between runs. Hole 2 pairs 8 and
                // 11 with blockers 9 and 10; hole 3 pairs 12 and 15 with 13 and 14; hole 4 pairs
                // 16 and 19 with 17 and 18.
                if (j == 2 || j == 4) {
                    j++;
                }
                j++;
                k += 2;
            }
        } else if (levelId.equals("5")) {
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            for (int i = 5; i < blockerCount; i += 3) {
                holes.add(GameState.instance.sinkingBalls.get(i));
                // Indices 8, 15, 25 and 32 add one extra step, so the next holes entry is four
                // indices on instead of three.
                if (i == 8 || i == 15 || i == 25 || i == 32) {
                    i++;
                }
            }
            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                if (i == 4 || i == 21) {
                    i++;
                } else if (i == 7 || i == 14 || i == 24 || i == 31) {
                    // A jump of five after 7, 14, 24 and 31 steps over two holes entries at once,
                    // matching the irregular runs above.
                    i += 5;
                }
            }

            int j = 0, k = 0;
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(j), holes.get(j + 1),
                        blockers.get(k),
                        blockers.get(k + 1)));
                // Here j moves by two on every pass except when j is 0 or 5, the reverse of the
                // rule in the "4" and "7" branches.
                if (j != 0 && j != 5) {
                    j++;
                }
                j++;
                k += 2;
            }
        } else if (levelId.equals("6")) {
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            for (int i = 5; i < blockerCount; ) {
                holes.add(GameState.instance.sinkingBalls.get(i));
                // Only the first step is one, so holes becomes [tail, 5, 6, 9, 12, …]. Blocker 4
                // is followed by a jump to 7 to stay clear of 5 and 6.
                if (i == 5) {
                    i++;
                } else {
                    i += 3;
                }
            }
            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                if (i == 4) {
                    i += 2;
                } else if (i == 8 || i == 11 || i == 14 || i == 17 || i == 20 || i == 23 || i == 26) {
                    i++;
                }
            }

            int j = 0, k = 0;
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(j), holes.get(j + 1),
                        blockers.get(k),
                        blockers.get(k + 1)));
                // After hole 0 uses holes entries 0 and 1, j jumps to 2, so hole 1 pairs 6 and 9.
                if (j == 0) {
                    j++;
                }
                j++;
                k += 2;
            }
        } else if (levelId.equals("7")) {
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);
            for (int i = 5; i < blockerCount; ) {
                holes.add(GameState.instance.sinkingBalls.get(i));
                // As in branch "4", but the one-step runs sit after 11 and 24, and the pairing
                // skips j positions 2 and 7.
                if (i == 11 || i == 24) {
                    i++;
                } else {
                    i += 3;
                }
            }
            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                if (i == 10 || i == 23) {
                    i += 2;
                } else if (i == 4 || i == 7 || i == 14 || i == 17 || i == 20 || i == 27) {
                    i++;
                }
            }

            int j = 0, k = 0;
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(j), holes.get(j + 1),
                        blockers.get(k), blockers.get(k + 1)));
                if (j == 2 || j == 7) {
                    j++;
                }
                j++;
                k += 2;
            }
        } else if (levelId.equals("9")) {
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);
            for (int i = 5; i < blockerCount; ) {
                holes.add(GameState.instance.sinkingBalls.get(i));
                // Three step sizes: two after the first list, one after the second, three
                // otherwise. The blocker loop below mirrors the same boundaries.
                if (i == 8 || i == 11 || i == 16 || i == 19 || i == 27 || i == 30 || i == 35 || i == 38) {
                    i += 2;
                } else if (i == 10 || i == 18 || i == 29 || i == 37) {
                    i++;
                } else {
                    i += 3;
                }
            }
            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                if (i == 7 || i == 11 || i == 15 || i == 19 || i == 26 || i == 30 || i == 34 || i == 38) {
                    i += 2;
                } else if (i == 4 || i == 23) {
                    i++;
                }
            }

            int j = 0, k = 0;
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(j), holes.get(j + 1),
                        blockers.get(k), blockers.get(k + 1)));
                // j grows by two except at positions 0 and 9, where it grows by one.
                if (j != 0 && j != 9) {
                    j++;
                }
                j++;
                k += 2;
            }
        } else if (levelId.equals("10")) {
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);
            for (int i = 5; i < blockerCount; ) {
                holes.add(GameState.instance.sinkingBalls.get(i));
                // holes steps of two and one form groups of four entries per run. The blocker loop
                // jumps three after 4, 13, 22 and 31 and two after 9, 18, 27 and 36.
                if (i == 5 || i == 14 || i == 23 || i == 32) {
                    i += 2;
                } else if (i == 10 || i == 19 || i == 28 || i == 37) {
                    i++;
                } else {
                    i += 3;
                }
            }
            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                if (i == 4 || i == 13 || i == 22 || i == 31) {
                    i += 3;
                } else if (i == 9 || i == 18 || i == 27 || i == 36) {
                    i += 2;
                }
            }

            // The same j indexes both lists and grows by two per hole, so hole i uses holes and
            // blockers at 2i and 2i+1.
            int j = 0;
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(j), holes.get(j + 1),
                        blockers.get(j), blockers.get(j + 1)));
                j++;
                j++;
            }
        } else if (levelId.equals("11")) {
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);
            for (int i = 5; i < blockerCount; i += 3) {
                holes.add(GameState.instance.sinkingBalls.get(i));
            }
            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                if (i == 4 || i == 7 || i == 10 || i == 13 || i == 16 || i == 19 || i == 22 || i == 25) {
                    i++;
                }
            }

            int k = 0;
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(i), holes.get(i + 1),
                        blockers.get(k), blockers.get(k + 1)));
                // Holes 2 and 6 of this level get their pair's cosine field overwritten with -1.0
                // right after creation.
                if(i==2 || i==6){
                    GameState.instance.pairsById.get(i).cosine = -1.0f;
                }
                k += 2;
            }
        } else if (levelId.equals("12")) {
            // Level "12" starts both lists at index blockerCount-12 and scans only below that
            // index. The four tail entities are appended to holes and blockers afterwards, in the
            // order -2, -11, -7, -6.
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 12));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 12));
            blockerSet.add(blockerCount - 12);
            for (int i = 4; i < blockerCount - 12; ) {
                holes.add(GameState.instance.sinkingBalls.get(i));
                // Four step sizes from 4: four after 4 and 17, one after 8, 16 and 21, two after
                // 9, 14 and 22, three otherwise.
                if (i == 4 || i == 17) {
                    i += 4;
                } else if (i == 8 || i == 16 || i == 21) {
                    i++;
                } else if (i == 9 || i == 14 || i == 22) {
                    i += 2;
                } else {
                    i += 3;
                }
            }

            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 11));
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 7));
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 6));
            for (int i = 4; i < blockerCount - 12; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                if (i == 4 || i == 17) {
                    i += 3;
                } else if (i == 9 || i == 13 || i == 22 || i == 26) {
                    i += 2;
                }
            }
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 11));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 7));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 6));
            // blockerSet receives the same four tail indices as blockers, in the same order, so
            // positions keep matching between the two lists.
            blockerSet.add(blockerCount - 2);
            blockerSet.add(blockerCount - 11);
            blockerSet.add(blockerCount - 7);
            blockerSet.add(blockerCount - 6);

            int j = 0, k = 0;
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(j), holes.get(j + 1),
                        blockers.get(k), blockers.get(k + 1)));
                // Both indices grow by two per hole, so hole i uses entries 2i and 2i+1 of each
                // list.
                j++;
                j++;
                k++;
                k++;
            }
        } else if (levelId.equals("13")) {
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));

            blockerSet.add(blockerCount - 1);
            // Ten indices advance by one, producing long runs of consecutive holes entries that
            // the blocker loop steps around with jumps of three, two and one.
            for (int i = 5; i < blockerCount; ) {
                holes.add(GameState.instance.sinkingBalls.get(i));
                if (i == 5 || i == 24) {
                    i += 2;
                } else if (i == 10 || i == 14 || i == 15 || i == 16 || i == 20 || i == 29 || i == 33 || i == 34 || i == 35 || i == 39) {
                    i++;
                } else {
                    i += 3;
                }
            }
            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                if (i == 4 || i == 23) {
                    i += 3;
                } else if (i == 9 || i == 19 || i == 28 || i == 38) {
                    i += 2;
                } else if (i == 13 || i == 16 || i == 32 || i == 35) {
                    i++;
                }
            }

            // As in branch "10", one j indexes both lists in steps of two.
            int j = 0;
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(j), holes.get(j + 1),
                        blockers.get(j), blockers.get(j + 1)));
                j++;
                j++;
            }
        } else if (levelId.equals("14")) {
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);
            for (int i = 5; i < blockerCount; i += 3) {
                holes.add(GameState.instance.sinkingBalls.get(i));
                if (i == 5 || i == 15 || i == 25 || i == 35) {
                    i++;
                }
            }
            // The blocker loop owns its own increment: six after 4, 14, 24 and 34, one after the
            // listed run ends, two otherwise.
            for (int i = 4; i < blockerCount - 1; ) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                if (i == 4 || i == 14 || i == 24 || i == 34) {
                    i += 6;
                } else if (i == 10 || i == 13 || i == 20 || i == 23 || i == 30 || i == 33 || i == 40) {
                    i++;
                } else {
                    i += 2;
                }
            }

            int j = 0, k = 0;
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(j), holes.get(j + 1),
                        blockers.get(k), blockers.get(k + 1)));
                // j gets an extra step at positions 0, 3, 6 and 9, one every three holes.
                if (j == 0 || j == 3 || j == 6 || j == 9) {
                    j++;
                }
                j++;
                k += 2;
            }
        } else if (levelId.equals("15")) {
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);
            for (int i = 5; i < blockerCount; i += 3) {
                holes.add(GameState.instance.sinkingBalls.get(i));
            }
            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                if (i == 4 || i == 7 || i == 16 || i == 19) {
                    i++;
                } else if (i == 10 || i == 22) {
                    i += 4;
                }
            }

            int j = 0, k = 0;
            for (int i = 0; i < holeCount; i++) {
                // Prints j to standard output on each pass of this branch.
                System.out.println(j);
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(j), holes.get(j + 1),
                        blockers.get(k), blockers.get(k + 1)));
                // Extra step at j positions 2 and 6, matching the blocker jumps of four after 10
                // and 22.
                if (j == 2 || j == 6) {
                    j++;
                }
                j++;
                k += 2;
            }
        } else if (levelId.equals("16")) {
            holes.add(GameState.instance.sinkingBalls.get(blockerCount - 2));
            blockers.add(GameState.instance.sinkingBalls.get(blockerCount - 1));
            blockerSet.add(blockerCount - 1);
            for (int i = 5; i < blockerCount; ) {
                holes.add(GameState.instance.sinkingBalls.get(i));
                // Steps of two after 11, 16, 30 and 35. The blocker loop jumps three after 10, 15,
                // 29 and 34, and the pairing skips j positions 2, 4, 9 and 11.
                if (i == 11 || i == 16 || i == 30 || i == 35) {
                    i += 2;
                } else {
                    i += 3;
                }
            }
            for (int i = 4; i < blockerCount - 1; i++) {
                blockers.add(GameState.instance.sinkingBalls.get(i));
                blockerSet.add(i);
                if (i == 4 || i == 7 || i == 20 || i == 23 || i == 26 || i == 39) {
                    i++;
                } else if (i == 10 || i == 15 || i == 29 || i == 34) {
                    i += 3;
                }
            }

            int j = 0, k = 0;
            for (int i = 0; i < holeCount; i++) {
                GameState.instance.pairsById.put(i, new BlockerAngle(
                        holes.get(j), holes.get(j + 1),
                        blockers.get(k), blockers.get(k + 1)));
                if (j == 2 || j == 4 || j == 9 || j == 11) {
                    j++;
                }
                j++;
                k += 2;
            }
        }

        // attach the blockers beside each hole and compute the hole's interaction points
        for (int i = 0, j = 0; i < GameState.instance.hitBalls.size; i++, j+=2) {
            // Runs over every hole and requires blockerSet to hold at least 2·hitBalls.size
            // entries.
            PoolHole lefthole = GameState.instance.hitBalls.get(i).getComponent(PoolHole.class);
            // k and k1 are the sinkingBalls indices of the two blockers at the opening. The
            // entities just outside them, k-1 and k1+1, become outBlockers. For hole 0 in branch
            // "0" these are blockerCount-1 and 4, with blockerCount-2 and 5 outside them.
            int k = blockerSet.get(j);
            int k1 = blockerSet.get(j+1);
            lefthole.onBlockers.add(GameState.instance.sinkingBalls.get(k).getComponent(PoolBlocker.class));
            lefthole.onBlockers.add(GameState.instance.sinkingBalls.get(k1).getComponent(PoolBlocker.class));
            lefthole.outBlockers.add(GameState.instance.sinkingBalls.get(k - 1).getComponent(PoolBlocker.class));
            lefthole.outBlockers.add(GameState.instance.sinkingBalls.get(k1 + 1).getComponent(PoolBlocker.class));

            PoolBlocker upperBlocker = lefthole.onBlockers.get(0);
            PoolBlocker underBlocker = lefthole.onBlockers.get(1);
            // The opening runs from the upper blocker's end point (x1, y1) to the under blocker's
            // start point (x0, y0).
            Vector2 points_l = new Vector2(upperBlocker.x1, upperBlocker.y1);
            Vector2 points_r = new Vector2(underBlocker.x0, underBlocker.y0);
            lefthole.interPointers[0] = new Vector2(lefthole.getPosition());
            // Each point lies 70 units from the hole centre, on the opening direction turned by
            // -90°, -45° or -135°. For a direction of (10, 0) the offsets are (0, -70), (49.5,
            // -49.5) and (-49.5, -49.5).
            lefthole.interPointers[1] = new Vector2(points_r).sub(points_l).rotate(-90).nor().scl(70).add(lefthole.getPosition());
            lefthole.interPointers[2] = new Vector2(points_r).sub(points_l).rotate(-45).nor().scl(70).add(lefthole.getPosition());
            lefthole.interPointers[3] = new Vector2(points_r).sub(points_l).rotate(-135).nor().scl(70).add(lefthole.getPosition());
        }
    }

    /**
     * Computes for each hole laid out by buildHoleLayout() its aiming point,
     * the width of its opening and a point in front of it
     * - GameState.instance.holeTargets ... aiming point of each hole
     * - GameState.instance.holeDistances ... width of each hole opening
     * - GameState.instance.holeCenters ... point in front of each hole
     * */
    private void computeAimPoints() {
        // Only holeTargets is cleared here. This must run after buildHoleLayout, because it reads
        // the onBlockers that buildHoleLayout filled for each hole.
        GameState.instance.holeTargets.clear();
        // The level id here comes from shotMode's name, while buildHoleLayout reads it from the
        // main stage's name.
        String levelId = GameState.instance.shotMode.name.split("_")[0];
        for (int i = 0; i < GameState.instance.hitBalls.size; i++) {
            PoolHole hm = GameState.instance.hitBalls.get(i).getComponent(PoolHole.class);

            // get start/end points of hole
            PoolBlocker upperBlocker = GameState.instance.hitBalls.get(i).getComponent(PoolHole.class).onBlockers.get(0);
            PoolBlocker underBlocker = GameState.instance.hitBalls.get(i).getComponent(PoolHole.class).onBlockers.get(1);
            // Vector from the upper blocker's end to the under blocker's start. returnPoint keeps
            // an unrotated copy for the front point.
            Vector2 targetPoint = new Vector2(underBlocker.x0, underBlocker.y0).sub(new Vector2(upperBlocker.x1, upperBlocker.y1));
            Vector2 returnPoint = new Vector2(targetPoint);

            // rotate the targetPoint towards the aiming point
            // in the case of: level 12, 7th and 8th holes, it is rotated the other way
            if(levelId.equals("12") && (i==6 || i==7)){
                targetPoint.rotate(270);
            }else{
                targetPoint.rotate(90);
            }
            targetPoint.nor();
            // Unit vector scaled to 900. With an opening of (10, 0), rotate(90) gives (0, 10),
            // then (0, 1), then (0, 900). A hole at (100, 50) aims at (100, 950).
            targetPoint.scl(900);
            Vector2 aimPoint = new Vector2(hm.getPosition());
            aimPoint.add(targetPoint);
            GameState.instance.holeTargets.put(hm, aimPoint);

            Vector2 point_l = new Vector2(upperBlocker.x1, upperBlocker.y1);
            Vector2 point_r = new Vector2(underBlocker.x0, underBlocker.y0);
            Vector2 val = null;
            // Whichever branch runs, the length is the distance between the two ends: (0, 0) and
            // (30, 40) give 50. When |dx| ≥ 2 one of the strict comparisons holds, so val is
            // always set before len().
            if(Math.abs(point_l.x - point_r.x) >= 2.0f){
                if(point_l.x > point_r.x) val = point_l.sub(point_r);
                else if(point_l.x < point_r.x) val = point_r.sub(point_l);
            }
            else val = point_r.sub(point_l);
            GameState.instance.holeDistances.put(hm, val.len());

            // point in front of the hole, opposite to the aiming direction
            if(levelId.equals("12") && (i==6 || i==7)){
                returnPoint.rotate(90);
            }else{
                returnPoint.rotate(270);
            }
            returnPoint.nor();
            // Turned the opposite way to the aim offset and scaled to 150. The same example hole
            // gets (100, -100), on the far side from its aim point.
            returnPoint.scl(150);
            Vector2 returnPos = new Vector2(hm.getPosition());
            returnPos.add(returnPoint);
            GameState.instance.holeCenters.put(hm, returnPos);
        }
    }

    private void initSystems(final BoardRenderer renderer, Group mainGroup, Group uiGroup, ShotController.ShotListener listener) {
        // Systems are added in the order physics, view, position, input. ShotController receives
        // this controller.
        ballTracker = new PoolPhysics();
        table = new BallViewSystem(renderer, mainGroup, uiGroup);
        input = new ShotController(this, listener);
        BallPositionSystem ps = new BallPositionSystem();
        world.addSystem(ballTracker);
        world.addSystem(table);
        world.addSystem(ps);
        world.addSystem(input);
    }

    private float readLevelAngle() {
        // The file is chosen by levelIndex / 100 and the line by levelIndex % 100. Index 215 reads
        // the line at index 15 of "LevelAngles/2".
        FileHandle fl = Gdx.files.internal("LevelAngles/" + (PoolGame.getGame().levelIndex / 100));
        if (fl.exists()) {
            // CRLF and lone CR are turned into LF before splitting, so the line index is the same
            // for files saved with any line-ending style.
            String[] levels = fl.readString().replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");
            // The angle is the second comma-separated field. A short line or a non-numeric field
            // throws here instead of returning -1.
            return Float.valueOf(levels[PoolGame.getGame().levelIndex % 100].split(",")[1]);
        }
        // -1 means no file exists for this group of levels.
        return -1;
    }

    public void setAimPoint(Vector2 point) {
        // Actor.localToStageCoordinates changes the passed vector in place, so the caller's vector
        // becomes the stored cuePosition.
        table.stage.localToStageCoordinates(point);
        GameState.instance.isPlaying = true;
        GameState.instance.cuePosition = point;
    }

    public void setShotPath(Array<Vector2> shotPath) {
        // Each point is converted in place, so the caller's array is the one stored in pathPoints.
        Iterator iterator = shotPath.iterator();

        while (iterator.hasNext()) {
            Vector2 point = (Vector2) iterator.next();
            table.stage.localToStageCoordinates(point);
        }

        // Each call adds one to bonusPoints and raises the current speed by one through its
        // setter.
        ++GameState.instance.bonusPoints;
        GameState.instance.setCurrentSpeed(GameState.instance.currentSpeed + 1);
        GameState.instance.isInputEnabled = true;
        GameState.instance.pathPoints = shotPath;
    }

    /**
     * Drops the effect requests that setAimPoint and setShotPath raised and the HUD has not shown
     * yet (the hit spark and the score popups), so none plays once the level is decided.
     */
    public void clearEffects() {
        // Only the two flags are lowered; cuePosition and pathPoints keep their last values.
        GameState.instance.isPlaying = false;
        GameState.instance.isInputEnabled = false;
    }

    public void refreshState() {
        // Builds a new cue ball entity from cueBallStart without removing any earlier targetBall;
        // refreshView is the path that removes the old one first.
        GameState.instance.targetBall = BoardBuilder.createCueBall(this.world, GameState.instance.cueBallStart);
    }

    public void onHide() {
    }

    public void setupLayout() {
        // Blockers and holes must exist before buildHoleLayout, which indexes into both lists.
        BoardBuilder.addBlockers(this.world, GameState.instance.shotMode, GameState.instance.sinkingBalls);
        BoardBuilder.addHoles(this.world, GameState.instance.shotMode, GameState.instance.hitBalls);
        buildHoleLayout();
        // Aim points, opening widths and front points are computed only in SCORE mode.
        if(GameState.instance.mode == GameState.Mode.SCORE) computeAimPoints();

        refreshState();
        // Needs input, so initSystems must have run before this.
        BoardBuilder.addBallListeners(this.world, GameState.instance.pocketedBalls, GameState.instance.shots, input);
    }

    public boolean isLocked() {
        // This flag controls update(); it is separate from GameState.instance.isLocked, which
        // setBallPaths sets.
        return locked;
    }

    public void refreshView() {
        // Removes the current cue ball and builds a new one from currentShot, so at most one
        // entity made here is the target at a time.
        world.removeEntity(GameState.instance.targetBall);
        GameState.instance.targetBall = BoardBuilder.createCueBallFromState(world, GameState.instance.currentShot);
    }

    public void setBallPaths(Array<Vector2> p1, Array<Vector2> p2, Array<Entity> hitIndices) {
        Iterator iterator = p1.iterator();

        while (iterator.hasNext()) {
            Vector2 point = (Vector2) iterator.next();
            table.stage.localToStageCoordinates(point);
        }

        iterator = p2.iterator();

        while (iterator.hasNext()) {
            Vector2 point = (Vector2) iterator.next();
            table.stage.localToStageCoordinates(point);
        }

        // Sets the GameState flag, not this controller's locked field, so update() keeps stepping
        // the engine.
        GameState.instance.isLocked = true;
        GameState.instance.trajectoryPoints = p1;
        GameState.instance.ghostPoints = p2;
        // Both path arrays were converted in place and are stored as given, not copied.
        GameState.instance.candidateBalls = hitIndices;
    }

    public void update(float delta) {
        // The engine, and every system in it, advances only while unlocked.
        if (!locked) {
            world.update(delta);
        }
    }

    public void resetBalls() {
        // pendingCollisions is emptied, then refilled with every ghost from collisions after its
        // reset(), in the same order.
        GameState.instance.pendingCollisions.clear();
        Iterator iterator = GameState.instance.collisions.iterator();

        while (iterator.hasNext()) {
            BallGhost ghost = (BallGhost) iterator.next();
            ghost.reset();
            GameState.instance.pendingCollisions.add(ghost);
        }

        Array<Entity> restoredBalls = new Array<>();

        for (int i = 0; i < GameState.instance.pocketedBalls.size; ++i) {
            Entity b = GameState.instance.pocketedBalls.get(i);
            PoolBall pb = b.getComponent(PoolBall.class);
            // Each pocketed ball is first returned to its saved state; a new entity is built only
            // when physics no longer maps its PoolBall to an entity.
            pb.setToPre();

            // balls without a physics body are recreated from their saved state
            if (ballTracker.ballEntities.get(pb) == null) {
                Vector2 p = pb.prePos;
                Entity ball = BoardBuilder.createBallFromState(
                        world,
                        GameState.instance.pocketedBalls,
                        new CueBallState(new Vector2(p.x, p.y), pb.ballchoose, pb.quat), input);
                PoolBall newPb = ball.getComponent(PoolBall.class);
                // The copyBall link moves to the new component before savePre, so the rebuilt
                // ball's saved state starts from its restored values.
                newPb.copyBall = pb.copyBall;
                newPb.savePre();
                // A rebuilt ball whose ballchoose is 8 replaces the eightBall reference.
                if (newPb.ballchoose == 8) {
                    GameState.instance.eightBall = ball;
                }
                // The linked copy is made fully opaque, and collisionMap is rekeyed from the old
                // entity to the new one.
                if (newPb.copyBall != null) {
                    pb.copyBall.getColor().a = 1.0f;
                    GameState.instance.collisionMap.removeKey(b);
                    GameState.instance.collisionMap.put(ball, newPb.copyBall);
                }
                // The physics map is rekeyed so a later reset finds the new entity for this ball.
                ballTracker.ballEntities.removeKey(pb);
                ballTracker.ballEntities.put(newPb, ball);

                // The selection follows the ball only when isCollided is set and the old entity
                // was the selected one.
                if (GameState.instance.isCollided && (GameState.instance.selectedBall != null && GameState.instance.selectedBall.equals(b))) {
                    GameState.instance.selectedBall = ball;
                }

                b = ball;
            }
            // restoredBalls keeps the order of pocketedBalls, with replaced entities swapped in at the
            // same position.
            restoredBalls.add(b);
        }
        // The old array is replaced, not edited, so entries keep their order with rebuilt entities
        // in their old slots.
        GameState.instance.pocketedBalls = restoredBalls;
        // The cue ball is rebuilt from currentShot after all object balls are restored.
        refreshView();
        // restartCount grows only when a PoolGame instance exists.
        if (PoolGame.getInstance() != null) PoolGame.getInstance().restartCount++;

        // Clears the last position and returns the phase to IDLE. Then exactly one of isVisible or
        // isBonusBall is raised, depending on isStepping.
        GameState.instance.lastPosition.set(0, 0);
        GameState.instance.phase = GameState.Phase.IDLE;
        if (GameState.instance.isStepping) GameState.instance.isVisible = true;
        else GameState.instance.isBonusBall = true;
    }

    public void lock() {
        if (!locked) {
            // Once set, update() stops stepping the engine.
            locked = true;
        }
    }

    public void unlock() {
        if (locked) {
            // Lets update() step the engine; the controller starts locked.
            locked = false;
        }
    }
}
