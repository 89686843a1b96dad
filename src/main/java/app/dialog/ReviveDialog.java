/*
 * Shows the game-over popup, whose layout comes from a JSON panel file that the primary asset
 * manager loads synchronously and unloads once when the dialog is hidden. The constructor records
 * a level reward and a game-over count. It then chooses one of two layouts by whether any balls
 * were pocketed: a score summary with only restart and close, or a revive offer whose continue
 * button shows only while the reward video is ready and the network is connected. Watching that
 * video resets GameState and unlocks LevelController so play goes on. Close returns to page 0 of
 * the paged scene and restart builds a new game screen.
 */
package app.dialog;

import app.panel.PopupPanel;

import com.badlogic.gdx.Gdx;

import app.game.BaseGameScreen;
import app.game.GameScreen2;
import app.game.Overlays;
import app.game.PagedSceneBase;

import app.game2.ProgressStats;
import app.game2.SoundPaths;

import app.pool.view.GameState;
import app.pool.view.LevelController;

import aim.LoadingAdView;

import audio.AudioManager;

import listener.ScaleClickListener;

import display.ScreenMetrics;

import app.config.GameAssets;
import app.config.ScreenConfig;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

import com.badlogic.gdx.math.Vector2;

public class ReviveDialog extends PopupPanel implements Disposable {
    private final ManagerUIEditor panel;
    /**
     * Always true here; it gates both the load in the constructor and the unload in dispose, so
     * the two stay paired.
     */
    boolean shouldLoad = true;
    /**
     * Set on the first dispose so the panel file is unloaded only once, although dispose can be
     * reached from onHidden and again from finalize.
     */
    boolean disposed = false;
    private String panelPath = "ccs/panel/continueDailyPanel.json";
    /**
     * Only set when the current screen is a GameScreen2; while it is null the fade overlay and the
     * loading ad are skipped.
     */
    private Stage stage;

    public ReviveDialog(boolean immediate) {
        super(immediate);
        if(PoolGame.getInstance().getScreen() instanceof GameScreen2){
            GameScreen2 gameScreen2 = (GameScreen2) PoolGame.getInstance().getScreen();
            stage=gameScreen2.stage;
        }
        ProgressStats stats = ProgressStats.instance;
        if (stats != null) {
            stats.onLevelReward(PoolGame.getInstance().levelData.getCurrentLevel());
        }
        // frameNumber takes the pocketed-ball count at the moment the game ended.
        GameState.instance.gameOverCount++;
        GameState.instance.frameNumber= GameState.instance.pocketedBalls.size;
        if (shouldLoad) {
            disposed = false;
            // finishLoading blocks until the file is loaded, so the get call below can return the
            // panel at once.
            GameAssets.getPrimaryManager().load(panelPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
            GameAssets.getPrimaryManager().finishLoading();
        }

        AudioManager.sounds.play(SoundPaths.gameOverShowSound);
        panel = GameAssets.getPrimaryManager().get(panelPath);


        Group group = panel.createGroup();
        group.setY(group.getY(Align.center), Align.center);
        content.addActor(group);
        Actor title = group.findActor("title");

        Actor btn_continue = group.findActor("btn_continue");

        Actor btn_restart = group.findActor("btn_restart");

        Actor btn_close = group.findActor("btn_close");

        Group group_continue = group.findActor("group_continue");

        Actor pic_loading = group.findActor("pic_loading");

        Actor btn_loading = group.findActor("btn_loading");

        Actor pic_life = group.findActor("pic_life");

        Actor pic_plus = group.findActor("pic_plus");

        Actor pic_icon = group.findActor("pic_icon");

        Actor pic_1 = group.findActor("pic_1");

        // Wraps the close button in a fixed 70x70 group centred where the button was, with the
        // button re-centred at (35,35) inside it. Listeners go on the wrapper, so the hit area is
        // at least 70x70.
        Group closeButtonGroup = new Group();
        closeButtonGroup.setSize(70, 70);
        closeButtonGroup.setPosition(btn_close.getX(Align.center), btn_close.getY(Align.center), Align.center);
        btn_close.getParent().addActor(closeButtonGroup);
        closeButtonGroup.addActor(btn_close);
        btn_close.setPosition(35,35,Align.center);

        Actor gameOver = group.findActor("gameOver");
        Group group_getScore = group.findActor("group_getScore");
        Group group_targetScore = group.findActor("group_targetScore");
        Actor grayCoin = group.findActor("grayCoin");
        // Nothing was pocketed, so no revive is offered: the revive items are hidden and the score
        // summary is laid out instead. An x of 360 is used as the horizontal centre for every
        // centred item.
        if(GameState.instance.pocketedBalls.size<=0){
            title.setVisible(false);
            group_continue.setVisible(false);
            pic_life.setVisible(false);
            pic_icon.setVisible(false);
            pic_plus.setVisible(false);
            pic_1.setVisible(false);
            btn_restart.setX(360,Align.center);
            Actor desc1 = group.findActor("desc1");
            Label getScore_txt = group.findActor("getScore_txt");
            getScore_txt.setText(GameState.instance.totalTicks);
            getScore_txt.setSize(getScore_txt.getPrefWidth(),getScore_txt.getPrefHeight());
            // Lays out label and number side by side with a 5 px gap. With desc1 100 wide and the
            // score 40 wide, the group is 145 wide, desc1 is centred at 50 and the score at
            // 100+20+5=125, so the score spans 105..145.
            group_getScore.setWidth(desc1.getWidth()+getScore_txt.getWidth()+5F);
            group_getScore.setX(360,Align.center);
            desc1.setX(desc1.getWidth()/2f,Align.center);
            getScore_txt.setX(desc1.getWidth()+getScore_txt.getWidth()/2f+5F,Align.center);
            getScore_txt.setY(group_getScore.getHeight()/2f,Align.center);
            Actor desc2 = group.findActor("desc2");
            Actor desc3 = group.findActor("desc3");
            Label targetScore_txt = group.findActor("targetScore_txt");
            // Shows how much is still missing: tableLength minus totalTicks.
            targetScore_txt.setText(GameState.instance.tableLength-GameState.instance.totalTicks);
            targetScore_txt.setSize(targetScore_txt.getPrefWidth(),targetScore_txt.getPrefHeight());
            // Puts 15 px on each side of the number. With desc2 80, number 30 and desc3 60, the
            // group is 200 wide: desc2 is centred at 40, the number at 80+15+15=110 (95..125), and
            // desc3 at 80+30+30+30=170 (140..200).
            group_targetScore.setWidth(desc2.getWidth()+targetScore_txt.getWidth()+30F+desc3.getWidth());
            group_targetScore.setX(360,Align.center);
            desc2.setX(desc2.getWidth()/2f,Align.center);
            targetScore_txt.setX(desc2.getWidth()+15F+targetScore_txt.getWidth()/2f,Align.center);
            targetScore_txt.setY(group_targetScore.getHeight()/2f,Align.center);
            desc3.setX(desc2.getWidth()+30F+targetScore_txt.getWidth()+desc3.getWidth()/2f,Align.center);


        }else{
            // Revive branch: the summary items are hidden and the continue offer is shown alone
            // first.
            gameOver.setVisible(false);
            grayCoin.setVisible(false);
            group_getScore.setVisible(false);
            group_targetScore.setVisible(false);
            // Keeps the group's original centre, then moves it to x=360; the sequence below slides
            // it back there after a 3 s delay.
            Vector2 pos = new Vector2(group_continue.getX(Align.center), group_continue.getY(Align.center));
            group_continue.setPosition(360,pos.y, Align.center);
            btn_restart.setVisible(false);
            // Alpha 0 together with setVisible(false) makes the later fadeIn start from fully
            // transparent instead of popping in.
            btn_restart.getColor().a=0;
            closeButtonGroup.setVisible(false);
            closeButtonGroup.getColor().a=0;

            btn_continue.setVisible(false);

            group_continue.addAction(Actions.sequence(Actions.delay(3),
                    Actions.moveToAligned(pos.x ,pos.y,Align.center,0.5F),
                    Actions.run(new Runnable() {
                @Override
                public void run() {
                    btn_restart.setVisible(true);
                    closeButtonGroup.setVisible(true);
                    btn_restart.addAction(Actions.fadeIn(0.5F));
                    closeButtonGroup.addAction(Actions.fadeIn(0.5F));
                }
            })));
            // Returns false, so this action never finishes and runs every frame while the group
            // lives, switching between the continue button and the loading spinner as ad and
            // network state change.
            group_continue.addAction(new Action() {
                @Override
                public boolean act(float delta) {

                    if (PoolGame.getInstance().screenManager.ads.isVideoReady("reviveVideo") && PoolGame.getInstance().screenManager.network.isConnected()) {
                        btn_continue.setVisible(true);
                        pic_loading.setVisible(false);
                        btn_loading.setVisible(false);
                    }else{
                        btn_continue.setVisible(false);
                        pic_loading.setVisible(true);
                        btn_loading.setVisible(true);
                    }
                    return false;
                }
            });

            btn_continue.setTouchable(Touchable.enabled);
            btn_continue.addListener(new ScaleClickListener(btn_continue, 0.9f) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    AudioManager.sounds.play(SoundPaths.settingClickSound);
                    // The runnable handed to showVideo puts GameState back into a playable state.
                    // The phase becomes WIN if totalTicks already reached tableLength, otherwise
                    // IDLE. It then unlocks the level controller and tears the dialog down.
                    PoolGame.getInstance().screenManager.ads.showVideo("reviveVideo", new Runnable() {
                        @Override
                        public void run() {
                            GameState.instance.setCurrentSpeed(0);
                            GameState.instance.setShotCount(0);
                            GameState.instance.isAutoAim = false;
                            GameState.instance.isAnimating = true;
                            GameState.instance.ballsRemaining = 1;
                            GameState.instance.setCurrentSpeed(GameState.instance.currentSpeed + 1);
                            if(GameState.instance.totalTicks>=GameState.instance.tableLength){
                                GameState.instance.phase = GameState.Phase.WIN;
                            }else{
                                GameState.instance.phase = GameState.Phase.IDLE;
                            }
                            GameState.instance.isTimeUp = true;
                            GameState.instance.isTimerRunning = true;
                            LevelController.instance.unlock();
                            // remove detaches the dialog, and onHidden then disposes it, which
                            // unloads the panel file.
                            ReviveDialog.this.remove();
                            ReviveDialog.this.onHidden();
                        }
                    });
                    // Stops the game-over sound as soon as the video is requested, without waiting
                    // for the callback.
                    AudioManager.sounds.stop(SoundPaths.gameOverShowSound);
                }
            });
            // Rotates about its centre, one turn every 2 s counter-clockwise and without end, so
            // the spinner turns in place.
            pic_loading.setOrigin(Align.center);
            pic_loading.addAction(Actions.forever(Actions.rotateBy(-360,2)));
        }

        closeButtonGroup.setTouchable(Touchable.enabled);
        closeButtonGroup.addListener(new ScaleClickListener(closeButtonGroup, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.sounds.play(SoundPaths.settingClickSound);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        // Order matters: the new screen is set first, then the dialog is detached
                        // and disposed, and only then is the interstitial asked for.
                        PoolGameBase.getGame().setScreen(PagedSceneBase.createAtPage(0));
                        ReviveDialog.this.remove();
                        ReviveDialog.this.onHidden();
                        PoolGame.getInstance().screenManager.ads.showInterstitial("ads_failhome");
                    }
                };
                // The fade overlay is used only at qualityLevel above 1 and when the stage is
                // known; otherwise run executes at once. An exception while building the overlay
                // is printed.
                if (ScreenConfig.qualityLevel > 1&&ReviveDialog.this.stage!=null) {
                    try {
                        ReviveDialog.this.stage.addActor(Overlays.createFadeInOverlay(ReviveDialog.this.stage.getWidth(), ReviveDialog.this.stage.getHeight(), run));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    run.run();
                }

            }
        });


        btn_restart.setTouchable(Touchable.enabled);
        btn_restart.addListener(new RestartListener(btn_restart, 0.9f));


    }

    /**
     * Left empty, so a tap outside the popup does not dismiss the game-over dialog.
     */
    @Override
    protected void onTouchOutside() {
    }
    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Restart button handler: reports a resume to ProgressStats, stops the game-over sound and
     * rebuilds the game screen, showing an interstitial first when one is ready.
     */
    class RestartListener extends ScaleClickListener {

        RestartListener(Actor target, float scale) {
            super(target, scale);
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            ProgressStats stats = ProgressStats.instance;
            if (stats != null) {
                stats.onLevelResume(PoolGame.getInstance().levelData.getCurrentLevel());
            }
            AudioManager.sounds.play(SoundPaths.settingClickSound);
            AudioManager.sounds.stop(SoundPaths.gameOverShowSound);
            if (PoolGame.getInstance() != null && PoolGame.getInstance().screenManager.ads.isInterstitialReady()) {
                // setVisible(false) only hides the dialog. Scene2d actors still act while
                // invisible, so the delayed action added to it below still fires.
                ReviveDialog.this.setVisible(false);
                LoadingAdView ad = new LoadingAdView();
                ad.setPosition(ScreenMetrics.getInstance().getWidth() / 2f, ScreenMetrics.getInstance().getHeight() / 2f, Align.center);
                // The loading view is attached only when the stage is known, but open is called
                // either way.
                if(ReviveDialog.this.stage!=null){
                    ReviveDialog.this.stage.addActor(ad);
                }

                ad.open();
                // After 0.6 s the loading view closes and the interstitial is posted to run on a
                // later frame, after the screen switch that follows in the same step.
                ReviveDialog.this.addAction(Actions.sequence(Actions.delay(0.6F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ad.close();
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                PoolGame.getInstance().screenManager.ads.showInterstitial("ads_failretry");
                            }
                        });
                        PoolGame.getInstance().setScreen(BaseGameScreen.create());
                        ReviveDialog.this.remove();
                        ReviveDialog.this.onHidden();
                    }
                })));
            } else {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        PoolGame.getInstance().setScreen(BaseGameScreen.create());
                        ReviveDialog.this.remove();
                        ReviveDialog.this.onHidden();
                    }
                };
                // Same fallback as the close button: a fade overlay at qualityLevel above 1 with a
                // known stage, otherwise an immediate switch.
                if (ScreenConfig.qualityLevel > 1&&ReviveDialog.this.stage!=null) {
                    try {
                        ReviveDialog.this.stage.addActor(Overlays.createFadeInOverlay(ReviveDialog.this.stage.getWidth(), ReviveDialog.this.stage.getHeight(), run));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    run.run();
                }
            }


        }
    }

    /**
     * Each teardown path calls onHidden, so hiding always releases the panel file.
     */
    @Override
    protected void onHidden(){
        dispose();
    }
    @Override
    public void animateShow(){
        super.animateShow();
    }



    @Override
    public synchronized void dispose() {
        if (shouldLoad && !disposed) {
            disposed = true;
            GameAssets.getPrimaryManager().unload(panelPath);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }

}
