package com.garrevio.club.pool.component;

import com.badlogic.ashley.core.Component;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Quaternion;
import actors.BallGhost;

/**
 * Holds position and velocity of a ball.
 */
public class PoolBall implements Component {
    /**
     * rad is fixed at construction, while position, velocity and rotation change in place.
     */
    public final float rad;
    public float x, y, vx, vy, rvx, rvy;
    //ball rolling w
    public float w;
    public final Quaternion quat = new Quaternion();
    public PoolHole inHole;
    public BallGhost copyBall;
    public boolean iset = false;
    public float vis=1;
    public int ballchoose;

    public boolean isAvailable = true;
    public float ivx, ivy, ix, iy;

    public PoolBall(float x, float y, float rad,int ballchoose) {
        this.x = x;
        this.y = y;
        this.rad = rad;
        this.ballchoose = ballchoose;
    }

    /**
     * Mutates Quaternion of this PoolBall updating ball rotation axis.
     */
    public void addFixedRotation(float axisX, float axisY, float axisZ, float angle) {
        // A fresh quaternion on each call is multiplied into the ball's own quat, so rotations
        // build up rather than replace each other.
        Quaternion quat1 = new Quaternion();
        quat1.setFromAxis(axisX, axisY, axisZ, angle);
        this.quat.mul(quat1);
    }

    /**
     * Mutates Quaternion of this PoolBall updating ball rotation axis.
     */
    public void addRandomRotation() {
        Quaternion quat1 = new Quaternion();
        // Each axis component falls in -1..1 and the angle in -90..90, so every call turns the
        // ball by a different random amount.
        quat1.setFromAxis(
                MathUtils.random(-1.0F, 1.0F),
                MathUtils.random(-1.0F, 1.0F),
                MathUtils.random(-1.0F, 1.0F),
                MathUtils.random(-90.0F, 90.0F));
        this.quat.mul(quat1);
    }

    /**
     * @return {x,y}
     */
    public Vector2 getPosition() {
        // Returns a new Vector2, so changing it does not move the ball.
        return new Vector2(x, y);
    }

    /**
     * @return {vx,vy}
     */
    public Vector2 getVelocity() {
        return new Vector2(vx, vy);
    }

    public void setTransform(Vector2 p) {
        x = p.x;
        y = p.y;
    }

    public void setRollVelocity(Vector2 v) {
        rvx = v.x;
        rvy = v.y;
    }

    public void setVelocity(Vector2 v) {
        vx = v.x;
        vy = v.y;
    }

    public void setRRoll(float v) {
        w = v;
    }

    /**
     * Clears only motion and the hole link; position, rotation, vis and isAvailable keep their
     * values.
     */
    public void reset() {
        vx = vy = rvx = rvy = w = 0f;
        inHole = null;
    }

    public Vector2 prePos = new Vector2();
    public Quaternion preQuat = new Quaternion();

    /**
     * Stores only position and rotation; velocities are not part of the snapshot.
     */
    public void savePre() {
        prePos.set(x, y);
        preQuat.set(quat.x, quat.y, quat.z, quat.w);
    }

    /**
     * Puts back the last savePre values, or the origin and the default Quaternion if savePre was never
     * called.
     */
    public void setToPre() {
        x = prePos.x;
        y = prePos.y;
        quat.set(preQuat.x, preQuat.y, preQuat.z, preQuat.w);
    }
}
