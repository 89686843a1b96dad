/*
 * Shows a multiplier label over each hole of a pool board and a running score total, and animates
 * score gains flying into that total. The constructor loads a UI layout synchronously, plus a
 * Spine skeleton when quality level is above 1. It moves the layout's score label into a container
 * that can pulse, then builds one multiplier label group per entry of GameState.instance.hitBalls.
 * Each frame, act calls updateAnimations, which polls one-shot flags on the shared GameState
 * singleton, clears each flag it handles and queues scene2d actions. Those actions run the small
 * Runnable classes below, which add points with advanceTime, show totalTicks in scoreLabel and
 * count replayIndex back down so isEnabled turns true again only when the last running score
 * animation ends. Label groups are found by the name "labelGroup" plus a hitBalls index, so those
 * names must stay in step with the order of the holes.
 */
package app.effect;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.club.pool.component.PoolHole;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.SkeletonData;

import display.SpineContext;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.pool.view.BoardRenderer;
import app.pool.view.GameState;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class PoolScoreView extends Group {
    private BoardRenderer boardRenderer;
    private Group root;
    private Group parentGroup;
    public Label scoreLabel;
    public Group scoreContainer;
    private boolean paused;

    /**
     * Layout holding the score text and the label prefabs whose styles are copied for every label
     * this view creates.
     */
    private String holeScoreViewPath = "ccs/game/holeScoreView.json";
    /**
     * Loaded and used only when ScreenConfig.qualityLevel is above 1; the skeleton actor for gold
     * scores is built only at that level.
     */
    private String spineAnimationPath = "spineanimation/Jinqiu_fankui.json";
    /**
     * Index in hitBalls of the one hole whose label uses the gold style; chosen once at random in
     * buildHoleLabels.
     */
    private int scoreHoleIndex;
    /**
     * PoolHole at scoreHoleIndex; its multiplier is the one kept when the multipliers are
     * reassigned in updateAnimations.
     */
    private PoolHole hole;
    /**
     * Replaced on every gold score. FadeOutGroup copies the current value when it is built, so a
     * later gold score does not change which actor it removes.
     */
    private SkeletonActor2 spineActor;
    private boolean enabled = true;

    /**
     * scoreLabelStageOffsetY shifts the score container vertically from the layout's own score
     * label position. Loading blocks until the assets are ready, so the view can be built from
     * them right away.
     */
    public PoolScoreView(BoardRenderer boardRenderer, Group parentGroup, Float scoreLabelStageOffsetY) {
        this.boardRenderer = boardRenderer;
        this.parentGroup = parentGroup;
        this.paused = false;

        GameAssets.getPrimaryManager().load(this.holeScoreViewPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        if (ScreenConfig.qualityLevel > 1) {
            GameAssets.getPrimaryManager().load(this.spineAnimationPath, SkeletonData.class);
        }

        // finishLoading blocks, so the get calls below find both assets already loaded.
        GameAssets.getPrimaryManager().finishLoading();

        ManagerUIEditor holeScoreView = (ManagerUIEditor) GameAssets.getPrimaryManager().get(this.holeScoreViewPath);
        this.root = holeScoreView.createGroup();
        this.addActor(this.root);
        this.scoreLabel = (Label) this.root.findActor("score_text");

        scoreLabel.setSize(scoreLabel.getPrefWidth(), scoreLabel.getPrefHeight()); // 确保标签有大小
        scoreLabel.setAlignment(Align.center);
        scoreLabel.setOrigin(Align.center);

        // The container takes the label's place. Scaling the container around its center origin
        // makes the total pulse in place without moving the label's own anchor.
        this.scoreContainer = new Group();
        this.scoreContainer.setSize(scoreLabel.getPrefWidth(), scoreLabel.getPrefHeight());
        this.scoreContainer.setOrigin(Align.center);
        // Reads the label's center while it is still in its layout position, before it is moved
        // into the container.
        this.scoreContainer.setPosition(this.scoreLabel.getX(Align.center), this.scoreLabel.getY(Align.center) + scoreLabelStageOffsetY, Align.center);
        // In container-local coordinates, so the label sits at the container's center. Adding it
        // to the container next takes it out of its old parent.
        this.scoreLabel.setPosition(this.scoreContainer.getWidth() / 2, this.scoreContainer.getHeight() / 2, Align.center); // 居中标签
        scoreLabel.setFontScale(1.1f);
        this.scoreContainer.addActor(this.scoreLabel);
        this.scoreContainer.toFront();
        this.root.addActor(this.scoreContainer);

        // Needs root, because the label prefab styles are looked up in it.
        buildHoleLabels();
    }

    /**
     * Builds one label group per hitBalls entry, centered on that hole, and records the starting
     * multiplier of each hole in holeIndices. hitBalls must not be empty, because nextInt below
     * throws for a bound of 0.
     */
    private void buildHoleLabels() {
        // 获取预制件的LabelStyle
        Label prefab = (Label) root.findActor("text_whiteScore");
        Label.LabelStyle whiteStyle = prefab.getStyle();
        prefab = (Label) root.findActor("text_goldScore");
        Label.LabelStyle goldStyle = prefab.getStyle();

        // Every hole starts with the same multiplier, twice n. With 10 holes n stays 10, giving
        // ×20. With 6 holes n is 5, giving ×10.
        int n = GameState.instance.hitBalls.size == 10 ? GameState.instance.hitBalls.size : GameState.instance.hitBalls.size - 1;
        int scoreA = n * 2;

        // Picks the single hole that is shown in gold. Its PoolHole is kept in the hole field.
        scoreHoleIndex = new Random().nextInt(GameState.instance.hitBalls.size);

        for (int i = 0; i < GameState.instance.hitBalls.size; i++) {
            PoolHole ballH = GameState.instance.hitBalls.get(i).getComponent(PoolHole.class);
            Label label;

            // 决定文本内容
            String text = "×" + scoreA;

            // 创建Label，使用金色或白色
            if (i == scoreHoleIndex) {
                // Each label gets its own copy of the style, so changing one label's style does
                // not affect the prefab or the other labels.
                label = new Label(text, new Label.LabelStyle(goldStyle));
                hole = ballH;
            } else {
                label = new Label(text, new Label.LabelStyle(whiteStyle));
            }

            label.setFontScale(0.5f);
            // ShowLabelText finds the inner label by this name when it changes the text.
            label.setName("label");
            label.setAlignment(Align.center);
            label.setSize(label.getPrefWidth(), label.getPrefHeight()); // 确保标签有大小
            label.setOrigin(Align.center);

            // Hole positions are in boardRenderer's local space. They pass through stage space
            // into parentGroup's local space, and the groups are placed with those coordinates.
            Vector2 tmp = new Vector2(ballH.getPosition().x, ballH.getPosition().y);
            tmp = boardRenderer.localToStageCoordinates(tmp);
            tmp= parentGroup.stageToLocalCoordinates(tmp);

            Group g = new Group();
            g.setSize(label.getPrefWidth(), label.getPrefHeight());
            g.setOrigin(Align.center);
            g.addActor(label);
            g.setPosition(tmp.x, tmp.y, Align.center);
            // The suffix is the hitBalls index. updateAnimations finds groups through parentGroup
            // by this name, so this view must be inside parentGroup.
            g.setName("labelGroup" + i);
            g.setTouchable(Touchable.disabled);

            addActor(g);

            // Every hole starts with scoreA, so the reassignment in updateAnimations has a value
            // to read for the gold hole.
            GameState.instance.holeIndices.put(ballH, scoreA);
        }
    }


    /**
     * Handles at most seven flag-driven events per call, in a fixed order. Each handler clears its
     * own flag first, so it runs once per time the flag is raised.
     */
    private void updateAnimations() {
        // Reassigns the multipliers. This runs only when no score animation is in flight
        // (replayIndex is 0) and the phase is IDLE or DEAD.
        if (GameState.instance.isLeftHanded && GameState.instance.replayIndex == 0 && (GameState.instance.phase == GameState.Phase.IDLE || GameState.instance.phase == GameState.Phase.DEAD)) {
            GameState.instance.isLeftHanded = false;
            // Keeps the gold hole's current multiplier and drops every other entry, because all
            // other holes get new values below.
            int scoreV = GameState.instance.holeIndices.get(hole);
            GameState.instance.holeIndices.clear();
            GameState.instance.holeIndices.put(hole, scoreV);

            // arr gets one value per hole. Working around the holes in order, the hole after the
            // gold hole gets ×1 and each later one gets 2, 4, 6 and so on. The value in the gold
            // hole's slot is never used.
            Array<Integer> arr = new Array<>();
            // Gold hole first. With 6 holes arr is [scoreV, 1, 2, 4, 6, 8].
            if (scoreHoleIndex == 0) {
                arr.add(scoreV);
                arr.add(1);

                for (int i = 1; i < (GameState.instance.hitBalls.size - 1); i++) {
                    arr.add(i * 2);
                }
            } else if (scoreHoleIndex == GameState.instance.hitBalls.size - 1) {
                arr.add(1);

                for (int i = 1; i < GameState.instance.hitBalls.size; i++) {
                    arr.add(i * 2);
                }
            } else {
                // Gold hole in the middle. With 6 holes and scoreHoleIndex 2, d is 3 and arr is
                // [6, 8, 10, 1, 2, 4]. The gold slot at index 2 is skipped and index 3 gets ×1.
                int d = GameState.instance.hitBalls.size - 1 - scoreHoleIndex;
                for (int i = d; i < GameState.instance.hitBalls.size; i++) {
                    arr.add(i * 2);
                }
                arr.add(1);

                for (int i = 1; i < d; i++) {
                    arr.add(i * 2);
                }
            }

            for (int i = 0; i < GameState.instance.hitBalls.size; i++) {
                Group initialGroup = (Group) parentGroup.findActor("labelGroup" + i);
                PoolHole holeComp = GameState.instance.hitBalls.get(i).getComponent(PoolHole.class);
                int score;
                if (!GameState.instance.hitBalls.get(i).getComponent(PoolHole.class).equals(hole)) {
                    score = arr.get(i);
                    GameState.instance.holeIndices.put(holeComp, score);
                } else {
                    score = scoreV;
                }

                // holeTargets gives the point each label moves to while it fades out, before it
                // comes back with its new value.
                Vector2 tmp = new Vector2(GameState.instance.holeTargets.get(holeComp));
                tmp = boardRenderer.localToStageCoordinates(tmp);
                tmp= parentGroup.stageToLocalCoordinates(tmp);

                // Raw board-local hole position. It is converted to parentGroup space only in the
                // branch that uses it.
                Vector2 endPos = new Vector2(holeComp.getPosition().x, holeComp.getPosition().y);
                Vector2 position;
                // With spinLevel 3 or more, the label of aimedHole's hole settles on its
                // holeCenters point instead of the hole position. rackSize records that label's
                // index for the isGameStarted handler.
                if (GameState.instance.spinLevel >= 3 && GameState.instance.aimedHole != null) {
                    if (holeComp.equals(GameState.instance.aimedHole.getComponent(PoolHole.class))) {
                        position = new Vector2(GameState.instance.holeCenters.get(holeComp));
                        position = boardRenderer.localToStageCoordinates(position);
                        position = parentGroup.stageToLocalCoordinates(position);

                        GameState.instance.rackSize = i;
                    } else {
                        position = boardRenderer.localToStageCoordinates(endPos);
                        position = parentGroup.stageToLocalCoordinates(position);
                    }
                } else {
                    position = boardRenderer.localToStageCoordinates(endPos);
                    position = parentGroup.stageToLocalCoordinates(position);
                }

                // Used as the label rotation for the aimed hole only. ShowLabelText applies it.
                float angle = GameState.instance.holeDistances.get(holeComp);

                // Move out and fade for 0.3 s, wait 0.5 s, then set the new text and move in. The
                // Runnables only queue actions and return at once, so the delay is what separates
                // the two steps.
                initialGroup.addAction(Actions.sequence(Actions.run(new FadeOutMove(this, initialGroup, tmp)), Actions.delay(0.5f), Actions.run(new ShowLabelText(this, initialGroup, score, holeComp, angle, new Vector2(position)))));
            }

            GameState.instance.ballPairs.clear();
        }

        // Moves every multiplier label forward one hole, and its score with it, under the same
        // idle conditions as the reassignment above.
        if (GameState.instance.isOver && GameState.instance.replayIndex == 0 && (GameState.instance.phase == GameState.Phase.IDLE || GameState.instance.phase == GameState.Phase.DEAD)) {
            GameState.instance.isOver = false;
            int numHoles = GameState.instance.hitBalls.size;
            // prevScore holds the score of the label being moved. It starts with hole 0 because
            // label 0 moves first.
            int prevScore = GameState.instance.holeIndices.get(GameState.instance.hitBalls.get(0).getComponent(PoolHole.class));
            int fromIdx;
            int toIdx;

            // Outside the "12_4" layout, label i goes to hole i+1 and the last label wraps to hole
            // 0, so scores [a,b,c,d] become [d,a,b,c]. In "12_4" with 6 holes, holes 0 to 3 rotate
            // and holes 4 and 5 swap: [a,b,c,d,e,f] becomes [d,a,b,c,f,e].
            for (int i = 0; i < numHoles; i++) {
                fromIdx = i + 1;
                Group label = (Group) parentGroup.findActor("labelGroup" + i);
                // 旋转到0
                label.setRotation(0f);
                if (GameState.instance.shotMode.layoutId.equals("12_4")) {
                    if (fromIdx == numHoles - 2) {
                        toIdx = 0;
                    } else if (fromIdx == numHoles) {
                        toIdx = numHoles - 2;
                    } else {
                        toIdx = fromIdx;
                    }
                } else {
                    if (fromIdx == numHoles) {
                        toIdx = 0;
                    } else {
                        toIdx = fromIdx;
                    }
                }
                // Read before holeIndices for toIdx is overwritten, so the next label can carry
                // it. In "12_4" the label that lands on hole 0 came from hole numHoles-3. Reading
                // hole numHoles-2 hands the next label (the one going to hole numHoles-1) the
                // score it had.
                int currentScore = GameState.instance.holeIndices.get(GameState.instance.hitBalls.get(toIdx).getComponent(PoolHole.class));
                if (GameState.instance.shotMode.layoutId.equals("12_4") && toIdx == 0) {
                    currentScore = GameState.instance.holeIndices.get(GameState.instance.hitBalls.get(numHoles - 2).getComponent(PoolHole.class));
                }
                PoolHole ballH = GameState.instance.hitBalls.get(toIdx).getComponent(PoolHole.class);

                // The label keeps its score as it moves, so the hole it lands on takes that score.
                GameState.instance.holeIndices.put(ballH, prevScore);

                Vector2 endPos;
                Vector2 position;
                // When spinLevel is 3 or more, a label landing on the aimed hole goes to its
                // holeCenters point and turns, and rackSize records its new index. Every other
                // label moves to the hole position without turning.
                if (GameState.instance.spinLevel >= 3 && GameState.instance.aimedHole != null) {
                    if (ballH.equals(GameState.instance.aimedHole.getComponent(PoolHole.class))) {
                        endPos = new Vector2(GameState.instance.holeCenters.get(ballH));
                        position = boardRenderer.localToStageCoordinates(endPos);
                        position = parentGroup.stageToLocalCoordinates(position);

                        float angle = GameState.instance.holeDistances.get(GameState.instance.hitBalls.get(toIdx).getComponent(PoolHole.class));
                        label.addAction(Actions.parallel(Actions.moveToAligned(position.x, position.y, Align.center, 0.4f), Actions.rotateTo(angle)));

                        GameState.instance.rackSize = toIdx;
                    } else {
                        endPos = new Vector2(ballH.getPosition().x, ballH.getPosition().y);
                        position = boardRenderer.localToStageCoordinates(endPos);
                        position = parentGroup.stageToLocalCoordinates(position);

                        label.addAction(Actions.moveToAligned(position.x, position.y, Align.center, 0.4f));
                    }
                } else {
                    endPos = new Vector2(ballH.getPosition().x, ballH.getPosition().y);
                    position = boardRenderer.localToStageCoordinates(endPos);
                    position = parentGroup.stageToLocalCoordinates(position);

                    label.addAction(Actions.moveToAligned(position.x, position.y, Align.center, 0.4f));
                }

                prevScore = currentScore;
            }

            // 更新名称
            for (int i = numHoles; i > 0; i--) {
                // Each group was moved from hole i-1 to hole i, so it is renamed to match. Going
                // from the top index down means no two groups share a name while findActor is
                // searching. After this loop the wrapped group is called "labelGroup" plus
                // numHoles.
                Group group = (Group) parentGroup.findActor("labelGroup" + (i - 1));
                group.setName("labelGroup" + i);
            }

            // 设置新的名称
            if (GameState.instance.shotMode.layoutId.equals("12_4")) {
                // The group now named numHoles-2 actually landed on hole 0. It must be renamed
                // before the group named numHoles takes the name numHoles-2, or two groups would
                // have that name.
                parentGroup.findActor("labelGroup" + (numHoles - 2)).setName("labelGroup" + 0);
                parentGroup.findActor("labelGroup" + numHoles).setName("labelGroup" + (numHoles - 2));
            } else {
                // The last label wrapped to hole 0.
                parentGroup.findActor("labelGroup" + GameState.instance.hitBalls.size).setName("labelGroup" + 0);
            }

            GameState.instance.ballPairs.clear();
        }

        // Starts one score flight for the hole at stepCount. replayIndex counts flights in
        // progress, and isEnabled stays false until a completion Runnable brings the count back to
        // 0.
        if (GameState.instance.isDirty) {
            GameState.instance.isDirty = false;
            GameState.instance.isEnabled = false;
            GameState.instance.replayIndex = GameState.instance.replayIndex + 1;
            System.out.println("animNum: " + GameState.instance.replayIndex);

            int ballIndex = GameState.instance.stepCount;
            PoolHole ballH = GameState.instance.hitBalls.get(ballIndex).getComponent(PoolHole.class);
            // scoreAnimNum counts this hole's flights in progress. Its multiplier label stays
            // hidden until the last one starts flying to the total.
            ballH.scoreAnimNum = ballH.scoreAnimNum + 1;
            Actor label = parentGroup.findActor("labelGroup" + ballIndex);
            label.setVisible(false);

            Vector2 endPos;
            Vector2 position;
            // The aimed hole's label may sit rotated on its center point, so it is put back
            // straight on the hole while hidden.
            if (GameState.instance.spinLevel >= 3 && GameState.instance.aimedHole != null && ballH.equals(GameState.instance.aimedHole.getComponent(PoolHole.class))) {
                label.setRotation(0f);

                endPos = new Vector2(ballH.getPosition());
                position = boardRenderer.localToStageCoordinates(endPos);
                position = parentGroup.stageToLocalCoordinates(position);
                label.setPosition(position.x, position.y, Align.center);
            }

            // Read before clearScore, so the amounts still shown and added are the ones earned
            // before the hole was cleared.
            int whiteScoreSub = ballH.whiteScore;
            int goldScoreSub = ballH.goldScore;
            ballH.clearScore();

            endPos = new Vector2(ballH.getPosition().x, ballH.getPosition().y);
            position = boardRenderer.localToStageCoordinates(endPos);
            position = parentGroup.stageToLocalCoordinates(position);

            Label prefab = (Label) root.findActor("text_whiteScore_get");
            Label.LabelStyle whiteStyle = prefab.getStyle();
            prefab = (Label) root.findActor("text_goldScore_get");
            Label.LabelStyle goldStyle = prefab.getStyle();
            prefab = (Label) root.findActor("text_TrickShot");
            Label.LabelStyle trickStyle = prefab.getStyle();

            // The 100 by 50 group is centered on the hole, and its label is placed at the group's
            // center (50, 25).
            Group labelGroup = new Group();
            labelGroup.setSize(100, 50);
            labelGroup.setOrigin(Align.center);
            labelGroup.setPosition(position.x, position.y, Align.center);
            Label whiteWinScore = new Label("", new Label.LabelStyle(whiteStyle));
            whiteWinScore.setFontScale(0.6f);
            whiteWinScore.setText("" + whiteScoreSub);
            whiteWinScore.setSize(whiteWinScore.getPrefWidth(), whiteWinScore.getPrefHeight());
            whiteWinScore.setOrigin(Align.center);
            whiteWinScore.setPosition(50, 25, Align.center);
            labelGroup.addActor(whiteWinScore);
            // Starts at scale 0, so the pop (delay, grow to 1.2, settle at 1.0) reveals it.
            labelGroup.setScale(0f);

            // Flight time is distance divided by 3000 units per second. A distance of 600 gives
            // 0.2 s.
            float lineWidth = new Vector2(ballH.getPosition()).sub(new Vector2(scoreContainer.getX(Align.center), scoreContainer.getY(Align.center))).len();
            float lineTime = lineWidth / 3000f;

            // With a gold score, the gold amount and a "Trick_Shot!" banner fly in first.
            // ScoreSequence then runs the white amount. Otherwise only the white amount flies.
            if (goldScoreSub != 0) {
                Group goldGroup = new Group();
                goldGroup.setSize(100, 50);
                goldGroup.setOrigin(Align.center);
                goldGroup.setPosition(position.x, position.y, Align.center);
                Label goldWinScore = new Label("", new Label.LabelStyle(goldStyle));
                goldWinScore.setText("" + goldScoreSub);
                goldWinScore.setFontScale(0.6f);
                goldWinScore.setSize(goldWinScore.getPrefWidth(), goldWinScore.getPrefHeight());
                goldWinScore.setOrigin(Align.center);
                goldWinScore.setPosition(50, 25, Align.center);
                goldGroup.addActor(goldWinScore);

                // Placed 10 units below the gold amount, and its label sits at the bottom of its
                // 100 by 50 group.
                Group trickShotGroup = new Group();
                trickShotGroup.setSize(100, 50);
                trickShotGroup.setOrigin(Align.center);
                trickShotGroup.setPosition(position.x, position.y - 10, Align.center);
                Label ts = new Label("Trick_Shot!", new Label.LabelStyle(trickStyle));
                ts.setFontScale(0.6f);
                ts.setSize(ts.getPrefWidth(), ts.getPrefHeight());
                ts.setOrigin(Align.center);
                ts.setPosition(50, 0, Align.center);
                trickShotGroup.addActor(ts);
                trickShotGroup.setScale(0f);
                this.addActor(trickShotGroup);

                goldGroup.setScale(0f);

                // Only at this quality level is the skeleton loaded, so only then is the actor
                // created. It plays "animation2" once at the hole.
                if (ScreenConfig.qualityLevel > 1) {
                    spineActor = new SkeletonActor2(SpineContext.getRenderer(),
                            (SkeletonData) GameAssets.getPrimaryManager().get(spineAnimationPath));
                    spineActor.state.setAnimation(0, "animation2", false);
                    spineActor.setPosition(position.x, position.y, Align.center);
                }

                // Pop the gold amount after 0.6 s while ShowScoreGroup starts the banner. Pause
                // 0.5 s, fly to the total while the banner fades, then hand over to ScoreSequence.
                goldGroup.addAction(Actions.sequence(Actions.parallel(
                        Actions.sequence(Actions.delay(0.6f), Actions.scaleTo(1.2f, 1.2f, 0.2f), Actions.scaleTo(1.0f, 1.0f, 0.1f)),
                        Actions.run(new ShowScoreGroup(this, trickShotGroup))
                ), Actions.delay(0.5f), Actions.parallel(
                        Actions.moveToAligned(scoreContainer.getX(Align.center), scoreContainer.getY(Align.center), Align.center, lineTime),
                        Actions.run(new FadeOutGroup(this, trickShotGroup))
                ), Actions.run(new ScoreSequence(this, goldGroup, trickShotGroup, labelGroup, goldScoreSub, lineTime, ballH, label, whiteWinScore, whiteScoreSub))));

                this.addActor(goldGroup);
            } else {
                // Pop, pause, then fly to the total. DecrementHoleAnim runs as the flight starts,
                // so the multiplier can show again during the flight. Points are added on arrival,
                // and replayIndex is lowered 0.5 s later.
                labelGroup.addAction(Actions.sequence(Actions.delay(0.6f), Actions.scaleTo(1.2f, 1.2f, 0.2f), Actions.scaleTo(1.0f, 1.0f, 0.1f),
                        Actions.delay(0.5f),
                        Actions.parallel(
                                Actions.moveToAligned(scoreContainer.getX(Align.center), scoreContainer.getY(Align.center), Align.center, lineTime),
                                Actions.run(new DecrementHoleAnim(this, ballH, label))
                        ),
                        Actions.sequence(Actions.run(new RemoveLabelAndScore(this, whiteWinScore, whiteScoreSub)),
                                Actions.delay(0.5f), Actions.run(new NotifyAnimationDone(this)))));

                this.addActor(labelGroup);
            }
        }

        // Puts the label at rackSize back on its hole, straight, hidden behind a half-second fade
        // out and fade in. rackSize is set where the aimed hole's label is moved in the handlers
        // above.
        if (GameState.instance.isGameStarted) {
            GameState.instance.isGameStarted = false;
            Actor label = parentGroup.findActor("labelGroup" + GameState.instance.rackSize);
            Vector2 endPos = new Vector2(GameState.instance.hitBalls.get(GameState.instance.rackSize).getComponent(PoolHole.class).getPosition());
            Vector2 position = boardRenderer.localToStageCoordinates(endPos);
            position = parentGroup.stageToLocalCoordinates(position);
            label.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(new SnapToPosition(this, label, position)), Actions.fadeIn(0.5f)));
        }

        if (GameState.instance.isRackReady) {
            GameState.instance.isRackReady = false;
            int ballIndex = GameState.instance.stepCount;
            Actor label = parentGroup.findActor("labelGroup" + ballIndex);
            // fadeOut(0) and fadeIn(0) hide the label at once and show it again after 0.5 s.
            label.addAction(Actions.sequence(Actions.fadeOut(0f), Actions.delay(0.5f), Actions.fadeIn(0f)));
        }

        // Moves all labels to their holeTargets while fading them. ResetTurn runs 0.5 s after
        // that.
        if (GameState.instance.scoreWinPending) {
            GameState.instance.scoreWinPending = false;
            this.addAction(Actions.sequence(Actions.run(new FadeAllLabels(this)), Actions.delay(0.5f), Actions.run(new ResetTurn(this))));
        }

        // Scores the cue ball itself, using the multiplier of the hole at playerCount.
        if (GameState.instance.isVibrating) {
            GameState.instance.isVibrating = false;
            PoolBall ball = GameState.instance.cueBall.getComponent(PoolBall.class);
            int ballIndex = GameState.instance.playerCount;
            PoolHole ballH = GameState.instance.hitBalls.get(ballIndex).getComponent(PoolHole.class);
            int scoreV = GameState.instance.holeIndices.get(ballH);
            // Total is ballchoose times the multiplier, plus 10 per side up to 50, plus 75 per
            // bounce up to 225. With ballchoose 2, ×6, sideCount 3 and bounceCount 4 the total is
            // 12 + 30 + 225 = 267.
            int scoreValue = ball.ballchoose * scoreV;

            if (GameState.instance.sideCount >= 1) {
                scoreValue += (GameState.instance.sideCount * 10) >= 50 ? 50 : (GameState.instance.sideCount * 10);
            }

            scoreValue += (GameState.instance.bounceCount * 75) >= 225 ? 225 : (GameState.instance.bounceCount * 75);

            Vector2 endPos = new Vector2(ball.getPosition());
            Vector2 position = boardRenderer.localToStageCoordinates(endPos);
            position = parentGroup.stageToLocalCoordinates(position);

            Group labelGroup = new Group();
            labelGroup.setSize(100, 50);
            labelGroup.setOrigin(Align.center);
            labelGroup.setPosition(position.x, position.y, Align.center);

            Label prefab = (Label) root.findActor("text_whiteScore_get");
            Label.LabelStyle whiteStyle = prefab.getStyle();
            Label whiteWinScore = new Label("", new Label.LabelStyle(whiteStyle));
            whiteWinScore.setFontScale(0.6f);
            whiteWinScore.setText("" + scoreValue);
            whiteWinScore.setSize(whiteWinScore.getPrefWidth(), whiteWinScore.getPrefHeight());
            whiteWinScore.setOrigin(Align.center);
            whiteWinScore.setPosition(50, 25, Align.center);
            labelGroup.addActor(whiteWinScore);
            labelGroup.setScale(0f);

            // Same speed rule as the hole flights: distance divided by 3000 gives the seconds.
            float lineWidth = new Vector2(ball.getPosition()).sub(new Vector2(scoreContainer.getX(Align.center), scoreContainer.getY(Align.center))).len();
            float lineTime = lineWidth / 3000f;
            // Pop, pause, fly. RemoveScoreLabel adds the points on arrival, and EndAnimationStep
            // lowers replayIndex 0.5 s later. replayIndex is not raised here.
            labelGroup.addAction(Actions.sequence(Actions.delay(0.6f), Actions.scaleTo(1.2f, 1.2f, 0.2f), Actions.scaleTo(1.0f, 1.0f, 0.1f),
                    Actions.delay(0.5f),
                    Actions.moveToAligned(scoreContainer.getX(Align.center), scoreContainer.getY(Align.center), Align.center, lineTime),
                    Actions.sequence(Actions.run(new RemoveScoreLabel(this, whiteWinScore, scoreValue)), Actions.delay(0.5f), Actions.run(new EndAnimationStep(this)))));

            this.addActor(labelGroup);
        }
    }

    @Override
    public void act(float delta) {
        // Runs before super.act, so actions queued here start moving in the same frame.
        updateAnimations();
        super.act(delta);
    }

    // 辅助类
    class FadeOutMove implements Runnable {
        private final PoolScoreView outer;
        private final Group group;
        private final Vector2 position;

        /**
         * Moves a multiplier label to its away point while it fades, over 0.3 s.
         */
        FadeOutMove(PoolScoreView outer, Group group, Vector2 position) {
            this.outer = outer;
            this.group = group;
            this.position = position;
        }

        @Override
        public void run() {
            group.addAction(Actions.parallel(Actions.moveToAligned(position.x, position.y, Align.center, 0.3f), Actions.fadeOut(0.3f)));
        }
    }

    class ShowLabelText implements Runnable {
        private final PoolScoreView outer;
        private final Group group;
        private final int multiplier;
        private final PoolHole hole;
        private final float rotation;
        private final Vector2 position;

        /**
         * Second half of a multiplier change: sets the new "×" text and moves the group into place
         * while it fades in, over 0.3 s.
         */
        ShowLabelText(PoolScoreView outer, Group group, int multiplier, PoolHole hole, float rotation, Vector2 position) {
            this.outer = outer;
            this.group = group;
            this.multiplier = multiplier;
            this.hole = hole;
            this.rotation = rotation;
            this.position = position;
        }

        @Override
        public void run() {
            ((Label) group.findActor("label")).setText("×" + multiplier);
            // Rotation applies only to aimedHole's hole when spinLevel is 3 or more, matching
            // where that label is placed.
            if (GameState.instance.spinLevel >= 3 && GameState.instance.aimedHole != null && hole.equals(GameState.instance.aimedHole.getComponent(PoolHole.class))) {
                // Other labels keep their current rotation.
                group.setRotation(rotation);
            }
            group.addAction(Actions.parallel(Actions.moveToAligned(position.x, position.y, Align.center, 0.3f), Actions.fadeIn(0.3f)));
        }
    }

    class ShowScoreGroup implements Runnable {
        private final PoolScoreView outer;
        private final Group group;

        /**
         * Pops the trick shot banner with the same timing as the gold amount, and shows the Spine
         * effect if one was created.
         */
        ShowScoreGroup(PoolScoreView outer, Group group) {
            this.outer = outer;
            this.group = group;
        }

        @Override
        public void run() {
            // Matches the 0.6 s delay and the scale pop of the gold group started beside it.
            group.addAction(Actions.sequence(Actions.delay(0.6f), Actions.scaleTo(1.2f, 1.2f, 0.2f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));
            if (ScreenConfig.qualityLevel > 1 && outer.spineActor != null) {
                outer.addActor(outer.spineActor);
            }
        }
    }

    class FadeOutGroup implements Runnable {
        private final PoolScoreView outer;
        private final Group group;
        private final SkeletonActor2 spineActor;

        /**
         * Fades the banner and removes the skeleton actor captured when this Runnable was built.
         */
        FadeOutGroup(PoolScoreView outer, Group group) {
            this.outer = outer;
            this.group = group;
            this.spineActor = outer.spineActor;
        }

        @Override
        public void run() {
            group.addAction(Actions.fadeOut(0.3f));
            if (ScreenConfig.qualityLevel > 1) {
                // The captured actor is created only at this quality level, so the same check
                // guards the removal.
                spineActor.remove();
            }
        }
    }

    class ScoreSequence implements Runnable {
        private final PoolScoreView outer;
        private final Group goldGroup;
        private final Group trickShotGroup;
        private final Group labelGroup;
        private final int goldScoreSub;
        private final float lineTime;
        private final PoolHole ballH;
        private final Actor label;
        private final Label whiteWinScore;
        private final int whiteScoreSub;

        /**
         * Second part of a gold score: the gold amount is added, then the white amount pops and
         * flies the same way a plain score does.
         */
        ScoreSequence(PoolScoreView outer, Group goldGroup, Group trickShotGroup, Group labelGroup, int goldScoreSub, float lineTime, PoolHole ballH, Actor label, Label whiteWinScore, int whiteScoreSub) {
            this.outer = outer;
            this.goldGroup = goldGroup;
            this.trickShotGroup = trickShotGroup;
            this.labelGroup = labelGroup;
            this.goldScoreSub = goldScoreSub;
            this.lineTime = lineTime;
            this.ballH = ballH;
            this.label = label;
            this.whiteWinScore = whiteWinScore;
            this.whiteScoreSub = whiteScoreSub;
        }

        @Override
        public void run() {
            // The gold and banner groups have finished their flight and fade. The white group
            // enters only now, still at scale 0.
            goldGroup.remove();
            trickShotGroup.remove();
            outer.addActor(labelGroup);

            // Gold points count on arrival, before the white amount even appears.
            GameState.instance.advanceTime(goldScoreSub);
            outer.scoreLabel.setText(GameState.instance.totalTicks);
            // Pulse the total, pop the white amount, pause, fly. The hole's label is released as
            // the flight starts, the white points are added on arrival, and replayIndex is lowered
            // 0.5 s later.
            labelGroup.addAction(Actions.sequence(
                    Actions.run(new PulseScoreContainer(this)),
                    Actions.scaleTo(1.2f, 1.2f, 0.2f),
                    Actions.scaleTo(1.0f, 1.0f, 0.1f),
                    Actions.delay(0.5f),
                    Actions.parallel(
                            Actions.moveToAligned(outer.scoreContainer.getX(Align.center), outer.scoreContainer.getY(Align.center), Align.center, lineTime),
                            Actions.run(new ResetLabelVisible(this))
                    ),
                    Actions.sequence(Actions.run(new ApplyScoreStep(this)), Actions.delay(0.5f), Actions.run(new DecrementGoldAnim(this)))
            ));
        }

        class PulseScoreContainer implements Runnable {
            private final ScoreSequence outer;

            PulseScoreContainer(ScoreSequence outer) {
                this.outer = outer;
            }

            @Override
            public void run() {
                // Scales the total container up to 1.3 and back over 0.2 s in all.
                this.outer.outer.scoreContainer.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.1f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));
            }
        }

        class ResetLabelVisible implements Runnable {
            private final ScoreSequence outer;

            ResetLabelVisible(ScoreSequence outer) {
                this.outer = outer;
            }

            @Override
            public void run() {
                // The hole's multiplier label comes back only when its last flight in progress has
                // started.
                outer.ballH.scoreAnimNum -= 1;
                if (outer.ballH.scoreAnimNum == 0) {
                    outer.label.setVisible(true);
                }
            }
        }

        class ApplyScoreStep implements Runnable {
            private final ScoreSequence outer;

            ApplyScoreStep(ScoreSequence outer) {
                this.outer = outer;
            }

            @Override
            public void run() {
                // Removing the label clears the number, and its empty group stays in the view.
                outer.whiteWinScore.remove();
                GameState.instance.advanceTime(outer.whiteScoreSub);
                outer.outer.scoreLabel.setText(GameState.instance.totalTicks);
                outer.outer.scoreContainer.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.1f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));
            }
        }

        class DecrementGoldAnim implements Runnable {
            private final ScoreSequence outer;

            DecrementGoldAnim(ScoreSequence outer) {
                this.outer = outer;
            }

            @Override
            public void run() {
                // Matches the increment made when this flight started. isEnabled returns only when
                // no flight is left.
                GameState.instance.replayIndex = GameState.instance.replayIndex - 1;
                if (GameState.instance.replayIndex == 0) {
                    GameState.instance.isEnabled = true;
                }
            }
        }
    }

    class DecrementHoleAnim implements Runnable {
        private final PoolScoreView outer;
        private final PoolHole hole;
        private final Actor label;

        DecrementHoleAnim(PoolScoreView outer, PoolHole hole, Actor label) {
            this.outer = outer;
            this.hole = hole;
            this.label = label;
        }

        @Override
        public void run() {
            // Same countdown as ResetLabelVisible, for plain scores without a gold amount.
            hole.scoreAnimNum -= 1;
            if (hole.scoreAnimNum == 0) {
                label.setVisible(true);
            }
        }
    }

    class RemoveLabelAndScore implements Runnable {
        private final PoolScoreView outer;
        private final Label label;
        private final int score;

        RemoveLabelAndScore(PoolScoreView outer, Label label, int score) {
            this.outer = outer;
            this.label = label;
            this.score = score;
        }

        @Override
        public void run() {
            // Removes the number when it reaches the total, then adds its points and pulses the
            // container.
            label.remove();

            GameState.instance.advanceTime(score);
            outer.scoreLabel.setText(GameState.instance.totalTicks);
            outer.scoreContainer.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.1f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));
        }
    }

    class NotifyAnimationDone implements Runnable {
        private final PoolScoreView outer;

        NotifyAnimationDone(PoolScoreView outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            // Ends a plain hole score. Mirrors DecrementGoldAnim.
            GameState.instance.replayIndex = GameState.instance.replayIndex - 1;
            if (GameState.instance.replayIndex == 0) {
                GameState.instance.isEnabled = true;
            }
        }
    }

    class SnapToPosition implements Runnable {
        private final PoolScoreView outer;
        private final Actor label;
        private final Vector2 position;

        SnapToPosition(PoolScoreView outer, Actor label, Vector2 position) {
            this.outer = outer;
            this.label = label;
            this.position = position;
        }

        @Override
        public void run() {
            // Runs while the label is fully faded out, so the jump and the loss of rotation are
            // not seen.
            label.setPosition(position.x, position.y, Align.center);
            label.setRotation(0f);
        }
    }

    class FadeAllLabels implements Runnable {
        private final PoolScoreView outer;

        FadeAllLabels(PoolScoreView outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            // Each label gets its own move-and-fade toward its holeTargets point, and all of them
            // start together.
            for (int i = 0; i < GameState.instance.hitBalls.size; i++) {
                Group label = (Group) outer.parentGroup.findActor("labelGroup" + i);
                Vector2 position = new Vector2(GameState.instance.holeTargets.get(GameState.instance.hitBalls.get(i).getComponent(PoolHole.class)));
                position = outer.boardRenderer.localToStageCoordinates(position);
                position = outer.parentGroup.stageToLocalCoordinates(position);
                // The wrapping sequence holds one step, so FadeLabel runs on this label's next
                // act.
                label.addAction(Actions.sequence(Actions.run(new FadeLabel(this, label, position))));
            }
        }

        class FadeLabel implements Runnable {
            private final FadeAllLabels outer;
            private final Group label;
            private final Vector2 position;

            FadeLabel(FadeAllLabels outer, Group label, Vector2 position) {
                this.outer = outer;
                this.label = label;
                this.position = position;
            }

            @Override
            public void run() {
                label.addAction(Actions.parallel(Actions.moveToAligned(position.x, position.y, Align.center, 0.3f), Actions.fadeOut(0.3f)));
            }
        }
    }

    class ResetTurn implements Runnable {
        private final PoolScoreView outer;

        ResetTurn(PoolScoreView outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            // Runs 0.5 s after the labels start fading, which is longer than their 0.3 s fade.
            GameState.instance.earnedStars = 0;
            GameState.instance.isScoring = true;
        }
    }

    class RemoveScoreLabel implements Runnable {
        private final PoolScoreView outer;
        private final Label label;
        private final int score;

        RemoveScoreLabel(PoolScoreView outer, Label label, int score) {
            this.outer = outer;
            this.label = label;
            this.score = score;
        }

        @Override
        public void run() {
            // Called after the cue-ball flight ends: removes the number, adds the points and
            // pulses the container.
            label.remove();

            GameState.instance.advanceTime(score);
            this.outer.scoreLabel.setText(GameState.instance.totalTicks);
            this.outer.scoreContainer.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.1f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));
        }
    }

    class EndAnimationStep implements Runnable {
        private final PoolScoreView outer;

        EndAnimationStep(PoolScoreView outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            // Paired with the replayIndex increment done in the same event that started this
            // flight. The cue-ball handler does not raise it itself.
            GameState.instance.replayIndex -= 1;
            if (GameState.instance.replayIndex == 0) {
                GameState.instance.isEnabled = true;
            }
        }
    }
}
