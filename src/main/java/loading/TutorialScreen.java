package loading;

import aim.GameHud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * HUD of the first-run tutorial (IntroScreen): the campaign HUD, whose force bar group stays
 * hidden while tutorialStep is 0. ShotTutorial calls finish() when the guided aim is reached; the
 * force bar then appears, as soon as no finger is on the board, for the power step (activeIndex 3).
 */
public class TutorialScreen extends GameHud {
    /**
     * False while a finger is down on the board and true after it lifts; IntroScreen's board
     * listener sets it.
     */
    public boolean released = true;
    private boolean finished = false;

    public TutorialScreen() {
        super();
        // The tutorial only aims and shoots: the menu, cue and spin buttons of the HUD are not
        // part of it.
        findActor("button_menu").setVisible(false);
        findActor("cue_button").setVisible(false);
        findActor("group_shoot").setVisible(false);
    }

    /**
     * Ends the aiming step.
     */
    public void finish() {
        finished = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (finished && released) {
            finished = false;
            Actor forceGroup = findActor("group_force");
            forceGroup.getColor().a = 0;
            forceGroup.setVisible(true);
            forceGroup.addAction(Actions.fadeIn(0.3f));
        }
    }
}
