package com.garrevio.club.pool.component;

import M.HoleRef;

import j0.MathUtil;
import j0.Point;
import j0.Quat;
import t0.BallGhost;

/**
 * Holds position and velocity of a ball.
 */
public class PoolBall implements HoleRef {
    /**
     * rad is fixed at construction, while position, velocity and rotation change in place.
     */
    public final float rad;
    public float x, y, vx, vy, rvx, rvy;
    //ball rolling w
    public float w;
    public final Quat quat = new Quat();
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
     * Mutates Quat of this PoolBall updating ball rotation axis.
     */
    public void addFixedRotation(float axisX, float axisY, float axisZ, float angle) {
        // A fresh quaternion on each call is multiplied into the ball's own quat, so rotations
        // build up rather than replace each other.
        Quat quat1 = new Quat();
        quat1.setFromAxis(axisX, axisY, axisZ, angle);
        this.quat.mul(quat1);
    }

    /**
     * Mutates Quat of this PoolBall updating ball rotation axis.
     */
    public void addRandomRotation() {
        Quat quat1 = new Quat();
        // Each axis component falls in -1..1 and the angle in -90..90, so every call turns the
        // ball by a different random amount.
        quat1.setFromAxis(
                MathUtil.random(-1.0F, 1.0F),
                MathUtil.random(-1.0F, 1.0F),
                MathUtil.random(-1.0F, 1.0F),
                MathUtil.random(-90.0F, 90.0F));
        this.quat.mul(quat1);
    }

    /**
     * @return {x,y}
     */
    public Point getPosition() {
        // Returns a new Point, so changing it does not move the ball.
        return new Point(x, y);
    }

    /**
     * @return {vx,vy}
     */
    public Point getVelocity() {
        return new Point(vx, vy);
    }

    public void setTransform(Point p) {
        x = p.x;
        y = p.y;
    }

    public void setRollVelocity(Point v) {
        rvx = v.x;
        rvy = v.y;
    }

    public void setVelocity(Point v) {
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

    public Point prePos = new Point();
    public Quat preQuat = new Quat();

    /**
     * Stores only position and rotation; velocities are not part of the snapshot.
     */
    public void savePre() {
        prePos.set(x, y);
        preQuat.set(quat.x, quat.y, quat.z, quat.w);
    }

    /**
     * Puts back the last savePre values, or the origin and the default Quat if savePre was never
     * called.
     */
    public void setToPre() {
        x = prePos.x;
        y = prePos.y;
        quat.set(preQuat.x, preQuat.y, preQuat.z, preQuat.w);
    }
}
