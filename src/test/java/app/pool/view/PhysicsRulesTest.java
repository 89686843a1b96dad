/*
 * Each test opens campaign level 1 through CampaignTest, sets the shot direction in GameState and
 * fires with a drag on force_back. It then steps frames or waits, and checks ball motion or the
 * game phase. cue is the component of state.targetBall and ball is that of the first entry in
 * state.pocketedBalls, both read one second after the level opens.
 */
package app.pool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrevio.club.pool.component.PoolBall;

import device.CampaignTest;
import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the campaign's shots rest on, on level 1 as PoolScreen builds it (cue ball at 1750,490, ball 1 at
 * 2350,1090, on the diagonal to the corner pocket 2750,1490): the cue is aimed as a tap on the table aims it and
 * shot with a middle pull on the power bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsRulesTest {
    Device device;
    PoolBall cue, ball;

    /**
     * The direction is normalised, so only its angle counts: (1, 1) and (1000, 1000) fire the same
     * shot.
     */
    void shoot(float dx, float dy) {
        device = CampaignTest.openLevel(1);
        GameState state = GameState.instance;
        state.initialDirection.set(dx, dy).nor();
        state.isSpinUsed = true;
        state.isRecorded = true;
        device.waitSeconds(1);
        cue = state.targetBall.getComponent(PoolBall.class);
        ball = state.pocketedBalls.get(0).getComponent(PoolBall.class);
        // A drag of 0, 0 on force_back releases the shot at the pull the level starts with.
        device.drag("force_back", 0, 0);
    }

    @Test
    public void aStraightShotPotsTheObjectBall() {
        shoot(1, 1);
        device.waitSeconds(8);
        // Within eight seconds the only object ball is potted, pocketedBalls is empty and the
        // phase is WIN.
        assertEquals(0, GameState.instance.pocketedBalls.size);
        assertEquals(GameState.Phase.WIN, GameState.instance.phase);
    }

    @Test
    public void aHeadOnHitHandsTheCueBallsSpeedToTheObjectBall() {
        shoot(1, 1);
        float before = 0;
        // Steps at most 300 frames until the object ball moves; before keeps the cue ball's speed
        // on the last frame before contact.
        for (int frame = 0; frame < 300 && ball.getVelocity().len() == 0; frame++) {
            before = cue.getVelocity().len();
            device.frame();
        }
        assertTrue(before > 0);
        // Head-on, the cue ball keeps under 10% of that speed and the object ball gets over 90%.
        assertTrue(cue.getVelocity().len() < 0.1f * before);
        assertTrue(ball.getVelocity().len() > 0.9f * before);
    }

    @Test
    public void aCushionReflectsTheCueBall() {
        // (1, -1) sends the cue ball down toward the lower cushion. The loop runs until vy turns
        // positive, tracking the lowest y reached.
        shoot(1, -1);
        float lowest = cue.y;
        for (int frame = 0; frame < 300 && cue.vy <= 0; frame++) {
            device.frame();
            lowest = Math.min(lowest, cue.y);
        }
        assertTrue(cue.vx > 0);
        // Starting at y 490, a bottom between 135 and 250 means the ball turned at the cushion and
        // still moves right.
        assertTrue(lowest > 135 && lowest < 250);
    }

    @Test
    public void aPocketedCueBallCostsTwoShotsAndIsPlacedAgain() {
        // This angle, -370 over 1000, steers the cue ball into a pocket. The level must then
        // report currentSpeed 6 and phase DEAD, and put the cue ball back at 1750, 490 within 1
        // unit.
        shoot(1000, -370);
        device.waitSeconds(5);
        assertEquals(6, GameState.instance.currentSpeed);
        assertEquals(GameState.Phase.DEAD, GameState.instance.phase);
        PoolBall again = GameState.instance.targetBall.getComponent(PoolBall.class);
        assertEquals(1750, again.x, 1);
        assertEquals(490, again.y, 1);
    }
}
