/*
 * Level-start popup showing the level number and ball count, with a play button and a close
 * button. The constructor takes the stage from the current screen when it is a PagedScene, then,
 * if a score stage file is set, parses it with loadLevel into a fresh GameState before filling its
 * labels from that state. Play copies the startFinished and startPaused flags to the game,
 * switches to a new BaseScreen and then removes and disposes the panel directly, without the
 * outro; close hides with the outro and disposes in onHidden. dispose unloads the layout and, when
 * it was loaded, the Spine data, at most once.
 */
package app.panel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.utils.spine.SkeletonActor2;
import com.esotericsoftware.spine.SkeletonData;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game.BaseScreen;
import app.game.Overlays;
import app.game.PagedScene;
import app.game2.BoardLayout;
import app.game2.LevelProgress;
import app.game2.SoundPaths;
import app.pool.view.GameState;
import audio.AudioManager;
import listener.ScaleClickListener;
import display.SpineContext;
import app.level.CueBallState;
import app.level.LevelTable;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.files.FileHandle;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;

import java.io.File;

public class PlayPanel extends BasePanel implements Disposable {
    /**
     * Always true here; when false the constructor skips loading and dispose skips unloading.
     */
    boolean autoLoad = true;
    private final ManagerUIEditor editor;
    private String panelPath = "ccs/panel/playPanel.json";
    private Stage stage;
    private String spinePath = "spineanimation/Anniu_saoguang.json";
    boolean reloaded = false;
    private SkeletonActor2 spineActor;
    /**
     * These two flags are copied into the game's levelFinished and paused fields when play is
     * pressed.
     */
    boolean startFinished = false;
    boolean startPaused = false;
    /**
     * Guards dispose so its unloads run at most once.
     */
    private boolean disposed = false;

    public PlayPanel(boolean immediate) {
        super(immediate);
        System.currentTimeMillis();
        if (PoolGame.getInstance().getScreen() instanceof PagedScene) {
            PagedScene scene = (PagedScene) PoolGame.getInstance().getScreen();
            // stage stays null for any other screen type; the play click uses it for the fade
            // overlay when quality is above 1.
            this.stage = scene.stage;
        }
        // The file is parsed before the labels below are filled, so ball_text counts its balls.
        if (PoolGameBase.getGame().scoreStage != null) {
            loadLevel(PoolGameBase.getGame().scoreStage);
        }
        // A level whose entry at levelIndex equals 1 uses the skull layout; the path is chosen
        // before loading, so load, get and the later unload all use the same file.
        if (LevelProgress.instance.levelNumbers.get(PoolGame.getInstance().levelIndex).intValue() == 1) {
            this.panelPath = "ccs/panel/playPanelSkull.json";
        }
        if (this.autoLoad) {
            this.reloaded = false;
            GameAssets.getPrimaryManager().load(this.panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
            // Spine data is only loaded above quality level 1, matching the check that creates
            // spineActor, which dispose uses to decide whether to unload it.
            if (ScreenConfig.qualityLevel > 1) {
                GameAssets.getPrimaryManager().load(this.spinePath, SkeletonData.class);
            }
            // Blocks until every queued asset is ready, so the get() calls below return loaded
            // data.
            GameAssets.getPrimaryManager().finishLoading();
        }
        this.editor = (ManagerUIEditor) GameAssets.getPrimaryManager().get(this.panelPath);
        Group group = this.editor.createGroup();
        group.setY(group.getY(1) + 80, 1);
        this.content.addActor(group);
        Actor playButton = group.findActor("btn_play");
        // The play button is placed in a group of its own size at its old position with a centered
        // origin, so the press scale to 0.9 shrinks it about its middle.
        Group playGroup = new Group();
        playGroup.setSize(playButton.getWidth(), playButton.getHeight());
        playGroup.setPosition(playButton.getX(), playButton.getY());
        playGroup.setOrigin(1);
        playButton.getParent().addActor(playGroup);
        playButton.setPosition(playGroup.getWidth() / 2.0f, playGroup.getHeight() / 2.0f, 1);
        playGroup.addActor(playButton);
        if (ScreenConfig.qualityLevel > 1) {
            // Created with the loaded skeleton and placed over the play button's center.
            this.spineActor = new SkeletonActor2(SpineContext.getRenderer(), (SkeletonData) GameAssets.getPrimaryManager().get(this.spinePath));
            this.spineActor.state.setAnimation(0, "animation", true);
            this.spineActor.skeleton.setSkin("PLAY");
            this.spineActor.setOrigin(1);
            this.spineActor.setPosition(playButton.getX(1), playButton.getY(1), 1);
            this.spineActor.state.setTimeScale(0.6f);
            // The Spine actor joins the button's parent after 0.5s, the same length as the intro
            // scale.
            addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                public void run() {
                    playButton.getParent().addActor(PlayPanel.this.spineActor);
                }
            })));
        }
        playGroup.setTouchable(Touchable.enabled);
        playGroup.addListener(new ScaleClickListener(playGroup, 0.9f) {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.playSound(SoundPaths.settingClickSound);
                // Copies the start flags into the game and switches screens; remove plus onHidden
                // replace hide, so the panel leaves at once and still disposes.
                Runnable action = new Runnable() {
                    public void run() {
                        if (PlayPanel.this.startFinished) {
                            PoolGameBase.getGame().levelFinished = true;
                        } else {
                            PoolGameBase.getGame().levelFinished = false;
                        }
                        if (PlayPanel.this.startPaused) {
                            PoolGameBase.getGame().paused = true;
                        } else {
                            PoolGameBase.getGame().paused = false;
                        }
                        PoolGame.getInstance().setScreen(BaseScreen.create());
                        AudioManager.instance.playSound(SoundPaths.levelStartClickSound);
                        PlayPanel.this.remove();
                        PlayPanel.this.onHidden();
                    }
                };
                // Above quality 1 the switch is handed to a fade overlay added to the stage;
                // otherwise it runs right away.
                if (ScreenConfig.qualityLevel > 1) {
                    PlayPanel.this.stage.addActor(Overlays.createFadeInOverlay(PlayPanel.this.stage.getWidth(), PlayPanel.this.stage.getHeight(), action));
                } else {
                    action.run();
                }
            }
        });
        Actor closeButton = group.findActor("btn_close");
        Group closeGroup = new Group();
        closeGroup.setSize(70, 70);
        closeGroup.setPosition(closeButton.getX(1), closeButton.getY(1), 1);
        closeButton.getParent().addActor(closeGroup);
        closeGroup.addActor(closeButton);
        closeButton.setPosition(35, 35, 1);
        closeGroup.setTouchable(Touchable.enabled);
        closeGroup.addListener(new ScaleClickListener(closeGroup, 0.9f) {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.playSound(SoundPaths.settingClickSound);
                PlayPanel.this.hide();
            }
        });
        Label levelText = (Label) group.findActor("level_text");
        // levelIndex is zero-based: index 0 shows "LEVEL 1".
        levelText.setText("LEVEL " + (PoolGame.getInstance().levelIndex + 1));
        Label ballText = (Label) group.findActor("ball_text");
        ballText.getStyle().font.getData().markupEnabled = true;
        // Align 8 is left.
        ballText.setAlignment(8);
        // Number of balls in the current GameState, e.g. "15" after loadLevel read 15 ball lines.
        ballText.setText("" + GameState.instance.shots.size);
        // A touchable background takes taps on the panel body so they don't reach the shadow
        // behind content.
        group.findActor("bg").setTouchable(Touchable.enabled);
    }

    public void animateShow() {
        super.animateShow();
    }

    public void hide() {
        // The Spine actor is removed at once, before the 0.3s outro, rather than fading with the
        // content.
        super.hide();
        if (this.spineActor != null) {
            this.spineActor.remove();
        }
    }

    protected void onHidden() {
        dispose();
    }

    /**
     * Line endings are unified to \n first, so CRLF and CR files split the same way, and split
     * drops trailing empty strings, so a final newline adds no line. A cell that is not a number
     * where one is expected makes Float.parseFloat or Integer.parseInt throw, and a line with
     * fewer than two cells throws an index error.
     */
    public void loadLevel(FileHandle file) {
        // tab-separated: line 1 table file, line 2 table size, then one ball per line
        String[] lines = file.readString().replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");
        String[][] token = new String[lines.length][];
        int i = 0;
        while (i < lines.length) {
            token[i] = lines[i].split("\t");
            i++;
        }
        // An empty first cell keeps the default table; otherwise a new GameState gets a table and
        // board layout from that file.
        String param = token[0][0];
        if (param.equals("")) {
            GameState.createInstance();
            GameState.instance.shotMode = LevelTable.DEFAULT;
        } else {
            GameState.createInstance();
            // Only the last backslash-separated segment is kept and opened relative to the working
            // directory: a\b\table.png gives table.png, and the board layout gets "table".
            String[] split = param.split("\\\\");
            FileHandle tex = new FileHandle(new File(split[split.length - 1]));
            PoolGameBase.getGame().mainStage = tex;
            GameState.instance.shotMode = new LevelTable(tex);
            GameState.instance.boardLayout = new BoardLayout(tex.nameWithoutExtension());
        }
        GameState.instance.cueBallStart.set(Float.parseFloat(token[1][0]), Float.parseFloat(token[1][1]));
        int i2 = 2;
        // Every line from the third on adds one ball; a blank line in the middle throws, since
        // splitting it gives one empty cell.
        while (i2 < token.length) {
            Vector2 ballCenterPosition = new Vector2(Float.parseFloat(token[i2][0]), Float.parseFloat(token[i2][1]));
            String[] curToken = token[i2];
            // The third column is optional. "120.5\t300\t7" adds ball 7 at (120.5, 300). Without
            // that column the number comes from MathUtils.random(1, 15).
            GameState.instance.shots.add(new CueBallState(ballCenterPosition, curToken.length >= 3 ? Integer.parseInt(curToken[2]) : MathUtils.random(1, 15)));
            i2++;
        }
    }

    /**
     * Returns early after the first run or when nothing was loaded; unloads the path chosen in the
     * constructor, skull or not.
     */
    public synchronized void dispose() {
        if (this.disposed || !this.autoLoad) {
            return;
        }
        this.disposed = true;
        GameAssets.getPrimaryManager().unload(this.panelPath);
        // spineActor is non-null exactly when the Spine data was loaded above quality 1.
        if (this.spineActor != null) {
            GameAssets.getPrimaryManager().unload(this.spinePath);
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        // Posted to the application thread because finalize runs on the collector thread; disposed
        // makes it a no-op when onHidden already ran.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }
}
