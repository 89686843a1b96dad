/*
 * Simulates pool-ball motion as an Ashley system, and also builds the aiming guide and chooses
 * cue-ball placement. Entity listeners keep the balls, blockers and holes arrays and the
 * component-to-entity maps in step with the engine. During the SHOOTING phase, update drives
 * updateBallMotion. Its advanceTime repeatedly asks findNextEventTime for the earliest collision,
 * moves every ball up to that time with moveBalls, then lets resolveEvent apply it; friction is
 * applied afterwards. The chosen event passes between those methods through the static event and
 * bounce fields, while GameState.instance carries the aim, scoring and placement state used by
 * traceAimPath, planShot and tryPlaceCueBall.
 */
package app.pool.view;
import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntityListener;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;

import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.club.pool.component.PoolBlocker;
import com.garrevio.club.pool.component.PoolHole;
import com.garrevio.club.pool.component.WhiteComponent;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Queue;
import com.garrevio.club.pool.PhysicsConfig;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;

import audio.AudioManager;
import app.pool.view.ShotController;
import app.game2.SoundPaths;

import java.util.Comparator;

public class PoolPhysics extends EntitySystem {
	// ================= Constants =================

	/** 最小时间精度 */
	private static final double EPS = 1e-05;

	// ================= Static/Temp ===============

	private static Quaternion tmpQuat = new Quaternion();

	// 事件记录
	static int eventType, eventBallIndex, eventTargetIndex;
	/**
	 * Written by findNextEventTime and read by resolveEvent. eventType 0 is ball-ball, 1
	 * ball-blocker, 2 entry into a hole, and 3 the end of a fall into the ball's own hole.
	 * hitX/hitY hold the contact point from the latest ballBlockerTime call. They are copied into
	 * bounceX/bounceY only when that blocker becomes the best event, so pushBallFromPoint reflects
	 * off the winning point.
	 */
	static float bounceX, bounceY, hitX, hitY;
	/**
	 * Holds the time of the most recently evaluated candidate in findNextEventTime, not the
	 * earliest one.
	 */
	public static float lastEventTime;

	// ================= Members ===================

	public Array<PoolBall> balls = new Array<>();
	public Array<PoolBlocker> blockers = new Array<>();
	public Array<PoolHole> holes = new Array<>();

	/**
	 * Starts false. updateMotion only steps the simulation while it is true, and updateBallMotion
	 * recomputes it each step, leaving it true while any ball is falling into a hole or still
	 * losing speed or spin.
	 */
	public boolean ballsMoving = false; // 是否有球在运动

	/**
	 * These maps lead each component back to its owning entity, so physics code can test for
	 * WhiteComponent and pass entities to the shot controllers; the listeners in addedToEngine
	 * fill and empty them.
	 */
	ArrayMap<PoolBall, Entity> ballEntities = new ArrayMap<>();
	ArrayMap<PoolHole, Entity> holeEntities = new ArrayMap<>();

	PoolBall cueBall;

	/**
	 * Degrees per second that update may turn GameState's xAxis back toward initialDirection.
	 */
	float turnLimit = 360;
	Queue eventQueue;
	// ================= Motion Update =================

	private void updateBallMotion(float dt) {
		// Positions and collisions for the whole dt are handled first; the friction below then
		// only changes velocities and spin, so its effect shows in the next frame's movement.
		advanceTime(dt);
		ballsMoving = false;

		for (int i = 0; i < balls.size; i++) {
			PoolBall b = balls.get(i);
			if (!b.isAvailable)
				continue;

			// The parameter set is picked by whether the ball's entity carries a WhiteComponent.
			PhysicsConfig.PhysicsParams c = PhysicsConfig.selectParams(ballEntities.get(b).getComponent(WhiteComponent.class) != null);

			// 下落中
			if (b.inHole != null) {
				// A ball still dropping into a pocket keeps the simulation running even after its
				// velocity has decayed.
				ballsMoving = true;
			}

			// Spin
			float spinMag = (float) Math.sqrt(b.rvx * b.rvx + b.rvy * b.rvy);
			if (spinMag > 1f) {
				// Rolls the orientation about the table-plane axis (rvy, -rvx), which is
				// perpendicular to the spin velocity. libGDX reads the angle in degrees, so
				// spinMag*dt is taken as degrees. Multiplying tmpQuat on the left of b.quat
				// applies this step's rotation on top of the current orientation.
				tmpQuat.setFromAxis(b.rvy, -b.rvx, 0f, spinMag * dt);
				tmpQuat.mul(b.quat);
				b.quat.set(tmpQuat);
			}

			// Z 轴自旋
			tmpQuat.setFromAxis(0f, 0f, 1f, -b.w * dt);
			tmpQuat.mul(b.quat);
			b.quat.set(tmpQuat);

			// 速度（含滚动）
			float vxT = b.rvx + b.vx;
			float vyT = b.rvy + b.vy;
			float vel = (float) Math.sqrt(vxT * vxT + vyT * vyT);

			float force = c.force;
			float roll = c.rollForce;

			// 靠近球袋时使用球袋附近的摩擦参数
			if (b.ballchoose == -1) {
				for (PoolHole h : holes) {
					// Comparing squared distances avoids a square root per hole.
					if (new Vector2(h.x, h.y).dst2(b.x, b.y) <= c.holeDistance * c.holeDistance) {
						force = c.holeForce;
						roll = c.holeRollForce;
						break;
					}
				}
			}

			// 速度衰减
			if (vel > c.rollK * force * dt) {
				float factor = force / vel;
				float dvx = vxT * factor * dt;
				b.vx -= dvx;
				float dvy = vyT * factor * dt;
				b.vy -= dvy;
				b.rvx -= dvx * c.rollK;
				b.rvy -= dvy * c.rollK;
				ballsMoving = true;
			} else {
				b.rvx = -b.vx;
				b.rvy = -b.vy;
			}

			// 自旋衰减
			if (Math.abs(b.w) > force * c.rollWForceK * dt) {
				if (b.w < 0)
					b.w += force * c.rollWForceK * dt;
				else
					b.w -= force * c.rollWForceK * dt;
				ballsMoving = true;
			} else {
				b.w = 0;
			}

			// 滚动摩擦
			float move = (float) Math.sqrt(b.vx * b.vx + b.vy * b.vy);
			// Rolling resistance moves speed from v into rv. Both branches keep vx+rvx and vy+rvy
			// unchanged, so this step never alters the slip handled above. Below roll*dt the ball
			// stops and its last velocity is folded into rv.
			if (move > roll * dt) {
				float scale = roll / move;
				float dx = b.vx * scale * dt;
				float dy = scale * b.vy * dt;
				b.vx -= dx;
				b.vy -= dy;
				b.rvx += dx;
				b.rvy += dy;
				ballsMoving = true;
			} else {
				b.rvx += b.vx;
				b.rvy += b.vy;
				b.vx = b.vy = 0;
			}

			// Renormalizing stops repeated multiplications from drifting the quaternion away from
			// unit length.
			b.quat.nor();
		}
	}

	// ================= Collision Math =================

	private float timeToCircleHit(float dx, float dy, float vx, float vy, float r) {
		// Solves |d + v*t| = r for the earliest t, where d is the relative position and v the
		// relative velocity. Here b is minus the usual linear coefficient, so (b -
		// sqrt(disc))/(2a) is the smaller root. Example: dx 10, vx -2 and r 4 give a 4, b 40, c
		// 84, disc 256 and t = (40-16)/8 = 3, when the gap is exactly 4. 3600 is the no-hit value
		// that callers compare against.
		float a = vx * vx + vy * vy;
		float b = -2f * (vx * dx + vy * dy);
		float c = dx * dx + dy * dy - r * r;

		// Nearly zero relative speed yields no hit.
		if (a < 1e-4f)
			return 3600f;

		float d = b * b - 4f * a * c;
		// A discriminant at or near zero means the paths miss or only graze.
		if (d <= 1e-3f)
			return 3600f;

		// Already touching and closing in (b > 0 means v·d < 0) counts as an immediate hit.
		if (c <= 1e-3f && b > 0)
			return 0;

		float t = (b - (float) Math.sqrt(d)) / (2f * a);
		// A negative earliest root puts the contact in the past, and any later root is not
		// considered.
		return t < 0 ? 3600f : t;
	}

	/**
	 * Finds when a point leaving the origin with velocity (vx,vy) crosses a segment that starts at
	 * (rx,ry) relative to it, with unit direction (ux,uy) and length len. It solves v*t - u*k = r
	 * with cross products. Example: r (-3,5), u (1,0), v (0,1) and len 10 give det -1, t 5 and k
	 * 3, which lies inside [0,10], so 5 is returned.
	 */
	private float timeToSegmentHit(float rx, float ry, float ux, float uy, float vx, float vy, float len) {
		float det = uy * vx - ux * vy;
		float t = rx * uy - ry * ux;

		// Motion nearly parallel to the segment is treated as no hit.
		if (Math.abs(det) < 1e-3)
			return 3600f;

		t /= det;
		if (t <= 0)
			return 3600f;

		// k is the distance along the segment to the crossing point; only crossings between the
		// endpoints count.
		float k = (-rx + vx * t) * ux + (-ry + vy * t) * uy;
		if (0 <= k && k <= len)
			return t;

		return 3600f;
	}

	/**
	 * For a ball already in its own hole, the event time is its fall timer vis. moveBalls lowers
	 * vis by each elapsed dt, so the sink event fires when vis reaches zero.
	 */
	private float fallTimeOf(PoolBall b, PoolHole h) {
		return b.vis / 1f;
	}

	// ================= Reflection =================

	private void reflectAimRay(Vector2 start, Vector2 end, float extend) {
		// e is start pushed extend units toward end. From traceAimPath with extend 94.3, twice the
		// 47.15 radius, it lands on the struck ball's centre. end is then pulled back to the
		// nearest obstacle seen from e, and each shortened end also shortens the segment tested
		// against later obstacles.
		Vector2 e = new Vector2(end).sub(start).setLength(extend).add(start);
		float bestDist = Float.MAX_VALUE;

		// Hole collision
		for (int i = 0; i < holes.size; i++) {
			PoolHole h = holes.get(i);
			Vector2 tempStart = new Vector2(), tempEnd = new Vector2(), p1 = new Vector2(h.x, h.y);
			int n = intersectCircle(e, end, p1, h.rad * h.rad, tempStart, tempEnd);
			if (n >= 1) {
				// intersectCircle returns absolute points, so the offset from e is measured and e
				// is added back before storing.
				float d = tempStart.sub(e).len2();
				if (d < bestDist) {
					bestDist = d;
					end.set(tempStart.add(e));
				}
			}
			if (n >= 2) {
				float d = tempEnd.sub(e).len2();
				if (d < bestDist) {
					bestDist = d;
					end.set(tempEnd.add(e));
				}
			}
		}

		// Rail collision
		for (PoolBlocker r : blockers) {
			Vector2 i = new Vector2();

			Vector2 o1 = new Vector2(), o2 = new Vector2();
			Vector2 a = new Vector2(r.x0, r.y0);

			Vector2 a1 = new Vector2(r.x1, r.y1);
			// A normal to the rail at ball-radius length; the two parallel lines it offsets mark
			// where a ball centre touches either face of the rail.
			Vector2 n = new Vector2(a).sub(a1).rotateDeg(90f).setLength(47.15f);
			if (Geometry.intersectVectors(e, end, new Vector2(a).add(n), new Vector2(a1).add(n), i)) {
				float d = i.sub(e).len2();
				if (d < bestDist) {
					end.set(i.add(e));
					bestDist = d;
				}
			}
			if (Geometry.intersectVectors(e, end, new Vector2(a).sub(n), new Vector2(a1).sub(n), i)) {
				float d = i.sub(e).len2();
				if (d < bestDist) {
					end.set(i.add(e));
					bestDist = d;
				}
			}
			// Circles of ball radius around each rail end catch a centre touching the rail's
			// corner.
			int n1 = intersectCircle(e, end, new Vector2(r.x0, r.y0), 47.15f * 47.15f, o1, o2);
			if (n1 >= 1) {
				float d = o1.sub(e).len2();
				if (d < bestDist) {
					end.set(o1.add(e));
					bestDist = d;
				}
			}
			if (n1 >= 2) {
				float d = o2.sub(e).len2();
				if (d < bestDist) {
					end.set(o2.add(e));
					bestDist = d;
				}
			}
			n1 = intersectCircle(e, end, new Vector2(r.x1, r.y1), 47.15f * 47.15f, o1, o2);
			if (n1 >= 1) {
				float d = o1.sub(e).len2();
				if (d < bestDist) {
					end.set(o1.add(e));
					bestDist = d;
				}
			}
			if (n1 >= 2) {
				float d = o2.sub(e).len2();
				if (d < bestDist) {
					end.set(o2.add(e));
					bestDist = d;
				}
			}
		}
	}

	// ================= Collision Resolve =================

	private void pushBallFromPoint(PoolBall b) {
		// The normal runs from bounceX/bounceY, the contact point chosen by findNextEventTime,
		// toward the ball centre.
		float dx = b.x - bounceX;
		float dy = b.y - bounceY;
		float len = (float) Math.sqrt(dx * dx + dy * dy);

		float nx = dx / len;
		float ny = dy / len;

		Vector2 hitV = new Vector2(b.vx, b.vy);
		float dot = nx * b.vx + ny * b.vy;
		// Only a ball moving into the contact point is reflected, by flipping the normal part of
		// its velocity: n (1,0) and v (-10,3) give dot 20 after scaling, so v becomes (10,3).
		// Strong side spin then adds a sideways kick along the rail and changes w by
		// blockerForce*rollK/47.15, before speed is scaled by blockHitLost and spin is halved.
		if (dot < 0) {
			dot *= -2f;
			b.vx += nx * dot;
			b.vy += ny * dot;
			PhysicsConfig.PhysicsParams params = PhysicsConfig.selectParams(ballEntities.get(b).getComponent(WhiteComponent.class) != null);
			if (Math.abs(b.w * 47.15f) >= params.blockerForce) {
				b.vx -= params.blockerForce * ny * (b.w >= 0 ? -1 : 1);
				b.vy += params.blockerForce * nx * (b.w >= 0 ? -1 : 1);
				b.w -= params.blockerForce * params.rollK * (b.w >= 0 ? -1 : 1) / 47.15f;
			}
			b.vx *= params.blockHitLost;
			b.vy *= params.blockHitLost;
			b.w /= 2f;
			b.rvx = (b.rvx - b.vx) / 2;
			b.rvy = (b.rvy - b.vy) / 2;
		}
		// Sound volume follows the change in velocity, so a change of 1000 plays at 0.5 and a ball
		// moving away plays at zero volume.
		hitV.sub(b.vx, b.vy);
		AudioManager.instance.playWithVolume(SoundPaths.ballBumpTableSound, hitV.len() / 2000f);
	}

	private void collideBalls(PoolBall a, PoolBall b) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		float dist2 = dx * dx + dy * dy;

		// Because atan2 takes vx first, (su, cu) equals a's unit velocity direction, so any
		// overlap is undone by backing a along its own path.
		double angle = (float) Math.atan2(a.vx, a.vy);
		float su = (float) Math.sin(angle);
		float cu = (float) Math.cos(angle);

		// Pre penetration fix
		float overlap = (a.rad * 2f) - (float) Math.sqrt(dist2);
		// The contact distance is twice a's radius, so both balls are taken to share one radius.
		if (overlap > 0) {
			a.x -= overlap * su;
			a.y -= overlap * cu;
			dx = b.x - a.x;
			dy = b.y - a.y;
			dist2 = dx * dx + dy * dy;
		}

		float d = (float) Math.sqrt(dist2);
		float nx = dx / d;
		float ny = dy / d;

		// rel is the closing speed along the centre line. Trading it moves the whole normal
		// component from a to b, as for equal masses: a moving (10,0) into a resting b with n
		// (1,0) gives rel 10, so a stops and b moves at (10,0).
		float rel = a.vx * nx + a.vy * ny - (b.vx * nx + b.vy * ny);

		AudioManager.instance.playWithVolume(SoundPaths.ballBumpSound, new Vector2(rel * nx, rel * ny).len() / 2000f);
		a.vx -= rel * nx;
		a.vy -= rel * ny;
		b.vx += rel * nx;
		b.vy += rel * ny;

		// When a has ballchoose -1, b is logged; otherwise a is logged. firstHitBall keeps only the
		// first such ball until something clears it.
		if (a.ballchoose == -1) {
			GameState.instance.scoreHistory.add(b.ballchoose);
			if (GameState.instance.firstHitBall == null) {
				GameState.instance.firstHitBall = ballEntities.get(b);
			}
		} else {
			GameState.instance.scoreHistory.add(a.ballchoose);
			if (GameState.instance.firstHitBall == null) {
				GameState.instance.firstHitBall = ballEntities.get(a);
			}
		}
	}

	// ================= Hole Reaction =================

	private void pocketBall(PoolBall b, PoolHole h) {
		// inHole switches the ball to falling behaviour in moveBalls and to the sink event in
		// findNextEventTime. ivx/ivy keep the entry velocity, which sets the volume of the pocket
		// sound when the ball sinks.
		b.inHole = h;
		b.ivx = b.vx;
		b.ivy = b.vy;
		// ShotController takes precedence. app.game3.ShotController gets the contact only when there is
		// no ShotController.
		ShotController sc = getEngine().getSystem(ShotController.class);
		app.game3.ShotController scd = getEngine().getSystem(app.game3.ShotController.class);
		if (sc == null) {
			if (scd != null) {
				scd.onContactBegin(ballEntities.get(b), holeEntities.get(h));
			}
			return;
		}
		// In SCORE mode the hole awards score and in SELECTHIT the ball fades out; onItemDropped
		// follows in every mode.
		if (GameState.instance.mode == GameState.Mode.SCORE)
			sc.awardHoleScore(ballEntities.get(b), holeEntities.get(h));
		else if (GameState.instance.mode == GameState.Mode.SELECTHIT) {
			sc.fadeOutBall(ballEntities.get(b));
		}
		sc.onItemDropped(ballEntities.get(b), holeEntities.get(h));
	}

	// ================= Position Update =================

	private void moveBalls(float dt) {
		// Balls with isAvailable false are skipped; every other ball is integrated with an
		// explicit Euler step, x += v*dt.
		for (int i = 0; i < balls.size; i++) {
			PoolBall b = balls.get(i);
			if (!b.isAvailable)
				continue;

			PoolHole h = b.inHole;
			if (h != null) {
				// On the first falling frame, (ix, iy) is fixed on the far side of the ball from
				// the hole centre, at three times its current distance. A ball 10 units right of
				// the hole gives a point 30 units right of it, and the later phase steers toward
				// that point.
				if (!b.iset) {
					b.iset = true;
					b.ix = b.x + (b.x - h.x) * 2f;
					b.iy = b.y + (b.y - h.y) * 2f;
				}

				// vis counts the fall down. At 0.5 or above the ball is pulled into the pocket;
				// below it the second phase runs.
				b.vis -= dt;
				if (b.vis >= 0.5f) {
					float dx = h.x - b.x;
					float dy = h.y - b.y;

					Vector2 l = new Vector2(h.x, h.y), p = new Vector2(b.x, b.y), l1 = new Vector2(b.x, b.y).sub(h.x, h.y);
					Vector2 p1 = new Vector2(b.vx, b.vy);
					// Beyond 20 units (400 squared) from the centre, an outward velocity is
					// reflected by removing 2(v·û)û, with û pointing away from the hole, and the
					// speed is multiplied by blockHitLost squared. A ball slower than 100 also
					// gets the offset to the centre added to its velocity. Within 20 units, a ball
					// slower than 100 jumps straight to the second phase.
					if (p.dst2(l) > 400f) {
						float d = p1.dot(l1);
						if (d > 0) {
							// ---- 法向分量 ----
							Vector2 scale = l1.setLength(d / l1.len() * 2f);

							p1.sub(scale);
							PhysicsConfig.PhysicsParams params = PhysicsConfig.selectParams(ballEntities.get(b).getComponent(WhiteComponent.class) != null);
							float lost = params.blockHitLost * params.blockHitLost;
							p1.setLength2(p1.len2() * lost * lost);
							b.vx = p1.x;
							b.vy = p1.y;
						}
						if (b.vx * b.vx + b.vy * b.vy < 100 * 100) {
							b.vx += dx;
							b.vy += dy;
						}
					} else if (b.vx * b.vx + b.vy * b.vy < 100 * 100)
						b.vis = 0.5f;
				} else {
					// Second phase: the ball accelerates toward (ix, iy) at 5000 units per second
					// squared (500 scaled by 10*dt), with speed capped at 300.
					float dx = b.ix - b.x;
					float dy = b.iy - b.y;
					Vector2 p = new Vector2(dx, dy);
					p.setLength(500);
					Vector2 p1 = new Vector2(b.vx, b.vy);
					p1.add(p.scl(10 * dt));
					if (p1.len2() > 300 * 300) {
						p1.setLength(300);
					}
					b.vx = p1.x;
					b.vy = p1.y;
				}
			}

			b.x += b.vx * dt;
			b.y += b.vy * dt;

			// While vis is at least 0.5, the ball is kept inside a radius of vis*70 around the
			// hole, but never less than 30 (900 squared). For example, vis 1 allows 70 and vis 0.6
			// allows 42.
			if (b.inHole != null) {
				Vector2 p = new Vector2(b.x, b.y);
				Vector2 l = new Vector2(b.inHole.x, b.inHole.y);
				if (b.vis >= 0.5f) {
					float z = p.sub(l).len2();
					float mx = b.vis * 70 * b.vis * 70;
					if (mx < 900) {
						mx = 900;
					}
					if (z > mx) {
						p.setLength2(mx);
						p.add(l);
						b.x = p.x;
						b.y = p.y;
					}
				}
			}
		}
	}

	// ================= Event System =================

	private float findNextEventTime() {
		// 3600 doubles as the no-event value; if nothing beats it, advanceTime moves the whole
		// frame without resolving. Only a strictly smaller time replaces best, so on a tie the
		// first pair found wins.
		float best = 3600f;

		for (int i = 0; i < balls.size; i++) {
			// Each unordered ball pair is checked once, with j < i.
			for (int j = 0; j < i; j++) {
				float t = ballBallTime(balls.get(i), balls.get(j));
				lastEventTime = t;
				if (t < best) {
					best = t;
					eventType = 0;
					eventBallIndex = i;
					eventTargetIndex = j;
				}
			}

			for (int j = 0; j < blockers.size; j++) {
				float t = ballBlockerTime(balls.get(i), blockers.get(j));
				lastEventTime = t;
				if (t < best) {
					best = t;
					eventType = 1;
					eventBallIndex = i;
					eventTargetIndex = j;
					bounceX = hitX;
					bounceY = hitY;
				}
			}

			// A ball already falling skips the hole-entry checks; only its own hole's fall is
			// checked, as event 3.
			if (balls.get(i).inHole != null) {
				float t = ballHoleTime(balls.get(i), balls.get(i).inHole);
				lastEventTime = t;
				if (t < best) {
					best = t;
					eventType = 3;
					eventBallIndex = i;
					eventTargetIndex = 0;
				}
				continue;
			}

			for (int j = 0; j < holes.size; j++) {
				float t = ballHoleTime(balls.get(i), holes.get(j));
				lastEventTime = t;
				if (t < best) {
					best = t;
					eventType = 2;
					eventBallIndex = i;
					eventTargetIndex = j;
				}
			}
		}
		return best;
	}

	/**
	 * A falling ball takes no part in ball-ball contacts, and contact happens at the sum of the
	 * radii.
	 */
	private float ballBallTime(PoolBall a, PoolBall b) {
		if (a.inHole != null || b.inHole != null)
			return 3600f;
		return timeToCircleHit(a.x - b.x, a.y - b.y, a.vx - b.vx, a.vy - b.vy, a.rad + b.rad);
	}

	/**
	 * Finds the earliest contact with a rail. It checks the circles of ball radius around both
	 * endpoints, then the segment itself, and leaves the matching contact point in hitX/hitY.
	 */
	private float ballBlockerTime(PoolBall b, PoolBlocker r) {
		float x0 = r.x0, y0 = r.y0;
		float x1 = r.x1, y1 = r.y1;

		float t = timeToCircleHit(b.x - x0, b.y - y0, b.vx, b.vy, b.rad);
		hitX = x0;
		hitY = y0;

		float t1 = timeToCircleHit(b.x - x1, b.y - y1, b.vx, b.vy, b.rad);
		if (t1 < t) {
			t = t1;
			hitX = x1;
			hitY = y1;
		}

		float ux = x1 - x0, uy = y1 - y0;
		float len = (float) Math.sqrt(ux * ux + uy * uy);
		ux /= len;
		uy /= len;

		// The radius vector perpendicular to the rail is flipped to face the direction of motion.
		// That makes (tx, ty) the ball's leading point, and its crossing of the rail segment is
		// the face contact.
		float nx = uy * b.rad;
		float ny = -ux * b.rad;

		if ((nx * b.vx + ny * b.vy) < 0) {
			nx = -nx;
			ny = -ny;
		}

		float tx = b.x + nx;
		float ty = b.y + ny;

		float tSeg = timeToSegmentHit(x0 - tx, y0 - ty, ux, uy, b.vx, b.vy, len);
		// A face hit is used only when it comes strictly before the endpoint hit; its contact
		// point is where the leading point meets the rail.
		if (tSeg >= t)
			return t;

		hitX = tx + b.vx * tSeg;
		hitY = ty + b.vy * tSeg;
		return tSeg;
	}

	/**
	 * For the ball's own hole this returns its fall timer; for any other hole, the time when the
	 * centre enters the hole's radius.
	 */
	private float ballHoleTime(PoolBall b, PoolHole h) {
		float dx = b.x - h.x;
		float dy = b.y - h.y;
		float vx = b.vx, vy = b.vy;
		float r = h.rad;

		if (h == b.inHole)
			return fallTimeOf(b, h);
		return timeToCircleHit(dx, dy, vx, vy, r);
	}

	// ================= Helpers =================

	private boolean isFasterThan(PoolBall a, PoolBall b) {
		// Compares speeds; SCORE mode uses it to decide which ball of a collision counts as the
		// striker.
		return Math.sqrt(a.vx * a.vx + a.vy * a.vy) > Math.sqrt(b.vy * b.vy + b.vx * b.vx);
	}

	private void sinkBall(PoolBall b, PoolHole h) {
		// Snaps the ball to the hole centre and takes it out of play. Ashley delays removals
		// requested during an engine update, so ballEntities still maps b for the controller calls
		// below, and balls keeps its indices for the rest of advanceTime.
		b.x = h.x;
		b.y = h.y;
		b.isAvailable = false;
		b.reset();
		Entity e = ballEntities.get(b);
		getEngine().removeEntity(e);
		// Pocketing a white ball turns on slow motion; any other ball outside SELECTHIT mode is
		// dropped from pocketedBalls by identity.
		if (e.getComponent(WhiteComponent.class) != null) {
			GameState.instance.isSlowMotion = true;
		} else if (GameState.instance.mode != GameState.Mode.SELECTHIT) {
			GameState.instance.pocketedBalls.removeValue(e, true);
		}

		ShotController sc = getEngine().getSystem(ShotController.class);
		app.game3.ShotController scd = getEngine().getSystem(app.game3.ShotController.class);
		// Same precedence as pocketBall: ShotController, if present, records the pocket; otherwise
		// the app.game3 controller gets onContactEnd.
		if (sc != null) {
			sc.recordPocket(ballEntities.get(b), holeEntities.get(h));
		} else if (scd != null) {
			scd.onContactEnd(ballEntities.get(b), holeEntities.get(h));
		}
	}

	// ================= Event Resolver =================

	private void resolveEvent() {
		// The unbraced if governs the whole first switch, and the else takes the second. Outside
		// SCORE mode events are applied directly; SCORE mode records collision bookkeeping before
		// applying them.
		if (GameState.instance.mode != GameState.Mode.SCORE)
		switch (eventType) {
		case 0:
			collideBalls(balls.get(eventBallIndex), balls.get(eventTargetIndex));
			break;
		case 1:
			pushBallFromPoint(balls.get(eventBallIndex));
			break;
		case 2:
			pocketBall(balls.get(eventBallIndex), holes.get(eventTargetIndex));
			break;
		case 3:
			sinkBall(balls.get(eventBallIndex), balls.get(eventBallIndex).inHole);
			// The ball equal to targetBall gets its own sound. Others play ballInSound at entry
			// speed over 2000, so a speed of 1000 plays at 0.5.
			if (ballEntities.get(balls.get(eventBallIndex)) == GameState.instance.targetBall) {
				AudioManager.instance.play(SoundPaths.cueBallInSound);
			} else {
				AudioManager.instance.playWithVolume(SoundPaths.ballInSound, new Vector2(balls.get(eventBallIndex).ivx, balls.get(eventBallIndex).ivy).len() / 2000f);
			}
			break;
		case 4:
			pushBallFromPoint(balls.get(eventBallIndex));
			break;
		}
		else
			switch (eventType) {
		case 0:
			// The faster ball counts as the striker. When the striker has ballchoose -1, every
			// blocker recorded so far in GameState.blockers is appended to the struck ball's list.
			// ballPairs keeps only the first striker seen for each struck ball.
			if (isFasterThan(balls.get(eventBallIndex), balls.get(eventTargetIndex))) {
				Array<PoolBlocker> m;
				if (balls.get(eventBallIndex).ballchoose == -1) {
					if (!GameState.instance.ballBlockers.containsKey(balls.get(eventTargetIndex))) {
						GameState.instance.ballBlockers.put(balls.get(eventTargetIndex), new Array<PoolBlocker>());
					}
					m = GameState.instance.ballBlockers.get(balls.get(eventTargetIndex));
					for (PoolBlocker b : GameState.instance.blockers) {
						m.add(b);
					}
				}
				if (!GameState.instance.ballPairs.containsKey(balls.get(eventTargetIndex))) {
					GameState.instance.ballPairs.put(balls.get(eventTargetIndex), balls.get(eventBallIndex));
				}
			} else {
				Array<PoolBlocker> m;
				if (balls.get(eventTargetIndex).ballchoose == -1) {
					if (!GameState.instance.ballBlockers.containsKey(balls.get(eventBallIndex))) {
						GameState.instance.ballBlockers.put(balls.get(eventBallIndex), new Array<PoolBlocker>());
					}
					m = GameState.instance.ballBlockers.get(balls.get(eventBallIndex));
					for (PoolBlocker b : GameState.instance.blockers) {
						m.add(b);
					}
				}
				if (!GameState.instance.ballPairs.containsKey(balls.get(eventBallIndex))) {
					GameState.instance.ballPairs.put(balls.get(eventBallIndex), balls.get(eventTargetIndex));
				}
			}

			collideBalls(balls.get(eventBallIndex), balls.get(eventTargetIndex));
			break;
		case 1:
			// Blockers at indices 0 to 3 of the blockers array are never recorded. The rest go to
			// GameState.blockers for a ballchoose -1 ball, and to the ball's own list otherwise.
			if (eventTargetIndex > 3) {
				Array<PoolBlocker> m;
				if (balls.get(eventBallIndex).ballchoose == -1) {
					GameState.instance.blockers.add(blockers.get(eventTargetIndex));
				} else {
					if (!GameState.instance.ballBlockers.containsKey(balls.get(eventBallIndex))) {
						GameState.instance.ballBlockers.put(balls.get(eventBallIndex), new Array<PoolBlocker>());
					}
					m = GameState.instance.ballBlockers.get(balls.get(eventBallIndex));
					m.add(blockers.get(eventTargetIndex));
				}
			}
			pushBallFromPoint(balls.get(eventBallIndex));
			break;
		case 2:
			pocketBall(balls.get(eventBallIndex), holes.get(eventTargetIndex));
			break;
		case 3:
			sinkBall(balls.get(eventBallIndex), balls.get(eventBallIndex).inHole);
			// Same sound choice as in the non-SCORE branch.
			if (ballEntities.get(balls.get(eventBallIndex)) == GameState.instance.targetBall) {
				AudioManager.instance.play(SoundPaths.cueBallInSound);
			} else {
				AudioManager.instance.playWithVolume(SoundPaths.ballInSound, new Vector2(balls.get(eventBallIndex).ivx, balls.get(eventBallIndex).ivy).len() / 2000f);
			}
			break;
		case 4:
			pushBallFromPoint(balls.get(eventBallIndex));
			break;
		}
	}

	// ================= Time Advance =================

	private void advanceTime(float dt) {
		// Starts with no event. Each pass moves the balls to the next event and resolves it, until
		// the next event lies beyond the remaining time. With dt 0.016 and a hit at 0.010, balls
		// move 0.010, the hit is applied, and the remaining 0.006 is searched again.
		eventType = -1;
		while (true) {
			float t = findNextEventTime();
			if (t >= dt) {
				moveBalls(dt);
				break;
			}
			// Events closer than EPS are resolved without moving, so contacts at the same instant
			// are handled one after another.
			if (t >= EPS) {
				dt -= t;
				moveBalls(t);
			}
			resolveEvent();
		}
	}

	public PoolPhysics() {
		eventQueue = new Queue();
		// The same 47.15 appears as a literal in the rail, aim and placement code, with 94.3 and
		// 23.575 as twice and half of it.
		cueBall = new PoolBall(0, 0, 47.15f, -1);
	}

	@Override
	public void update(float delta) {
		// Outside PoolGame the simulation uses a fixed 1/60 s step, whatever the frame time.
		if (!(PoolGameBase.getGame() instanceof PoolGame)) {
			delta = 1f / 60f;
		}
		if (GameState.instance.phase == GameState.Phase.SHOOTING) {
			updateMotion(delta);
		}
		if (GameState.instance.isRecorded) {
			if (GameState.instance.isSpinUsed) {
				// 计算当前方向与初始方向的夹角
				float currentAngle = GameState.instance.xAxis.angle(GameState.instance.initialDirection);
				// Turns the aim toward initialDirection by at most turnLimit*delta degrees a
				// frame, 6 degrees at 1/60 s. Once it is within one step, the aim snaps into place
				// and both flags are cleared.
				if (Math.abs(currentAngle) < turnLimit * delta) {
					// 已经接近目标，直接对齐
					GameState.instance.xAxis.set(GameState.instance.initialDirection);
					GameState.instance.isSpinUsed = false;
					GameState.instance.isRecorded = false;
				} else {
					if (currentAngle > 0) {
						GameState.instance.xAxis.rotateDeg(turnLimit * delta);
					} else {
						GameState.instance.xAxis.rotateDeg(-turnLimit * delta);
					}
				}
			} else {
				GameState.instance.isRecorded = false;
			}
			// The aim guide is retraced every frame while isRecorded is set, including the frame
			// in which it is cleared.
			updateAimGuide();
		}
		if (GameState.instance.isLoaded) {
			// The flag is cleared before placement is tried, so a rejected position is not retried
			// on later frames.
			GameState.instance.isLoaded = false;
			tryPlaceCueBall(GameState.instance.targetPoint);
		}

	}

	// 注册实体监听：a 为移除回调，b 为添加回调
	@Override
	public void addedToEngine(Engine engine) {
		// Each listener adds the component on entityAdded and removes it by identity on
		// entityRemoved, keeping the arrays and maps aligned with the engine.
		engine.addEntityListener(Family.all(PoolBlocker.class).get(), new EntityListener() {

			@Override
			public void entityRemoved(Entity entity) {
				blockers.removeValue(entity.getComponent(PoolBlocker.class), true);
			}

			@Override
			public void entityAdded(Entity entity) {
				blockers.add(entity.getComponent(PoolBlocker.class));
			}
		});
		engine.addEntityListener(Family.all(PoolBall.class).get(), new EntityListener() {

			@Override
			public void entityRemoved(Entity entity) {
				PoolBall p = entity.getComponent(PoolBall.class);
				balls.removeValue(p, true);
				ballEntities.removeKey(p);
			}

			@Override
			public void entityAdded(Entity entity) {
				PoolBall p = entity.getComponent(PoolBall.class);
				balls.add(p);
				ballEntities.put(p, entity);
			}
		});
		engine.addEntityListener(Family.all(PoolHole.class).get(), new EntityListener() {

			@Override
			public void entityRemoved(Entity entity) {
				PoolHole p = entity.getComponent(PoolHole.class);
				holes.removeValue(p, true);
				holeEntities.removeKey(p);
			}

			@Override
			public void entityAdded(Entity entity) {
				PoolHole p = entity.getComponent(PoolHole.class);
				holes.add(p);
				holeEntities.put(p, entity);
			}
		});
	}

	/**
	 * Intersects segment s0→s1 with a circle of squared radius R2 around O. t is O's projection
	 * along the unit direction and delta is R2 minus the squared perpendicular distance, so hits
	 * lie at t ± sqrt(delta). Hits inside the segment, with 1e-6 slack, are written as absolute
	 * points, the nearer one into out1. Example: s0 (0,0), s1 (10,0), O (5,3) and R2 25 give t 5,
	 * delta 16, and hits (1,0) and (9,0).
	 */
	protected int intersectCircle(Vector2 s0, Vector2 s1, Vector2 O, double R2, Vector2 out1, Vector2 out2) {
		float vx = s1.x - s0.x;
		float vy = s1.y - s0.y;
		float len = (float) Math.sqrt(vx * vx + vy * vy);

		// 单位方向
		Vector2 p;
		Vector2 v;
		v = new Vector2();

		v.x = (s1.x - s0.x) / len;
		v.y = (s1.y - s0.y) / len;

		p = new Vector2();
		p.x = O.x - s0.x;
		p.y = O.y - s0.y;

		// 投影
		float t = v.x * p.x + v.y * p.y;

		// 圆心到起点距离平方
		double d2 = p.x * p.x + p.y * p.y;

		double delta = R2 - d2 + t * t;
		int count = 0;

		if (delta < 0)
			return 0; // 无交点

		float sqrt = (float) Math.sqrt(delta);

		float t1 = t - sqrt;
		if ((double) t1 - 0.0 > -1e-6f && t1 - len < 1e-6f) {
			out1.x = s0.x + v.x * t1;
			out1.y = s0.y + v.y * t1;
			count++;
		}

		float t2 = t + sqrt;
		if (!((double) t2 - 0.0 <= -1e-6f) && !(t2 - len >= 1e-6f)) {
			// If the nearer root fell outside the segment, the farther one goes into out1, so out1
			// is valid whenever the count is at least 1.
			if (count == 0) {
				out1.x = s0.x + v.x * t2;
				out1.y = s0.y + v.y * t2;
			} else {
				out2.x = s0.x + v.x * t2;
				out2.y = s0.y + v.y * t2;
			}
			count++;
		}

		return count;
	}
	/**
	 * Once ballsMoving turns false, no step is simulated until it is set true again.
	 */
	public void updateMotion(float delta) {
	        if (ballsMoving) {
	            updateBallMotion(delta);
	        }
	}
	/**
	 * Returns a point on the ray from cue through ghost, at most 500 from cue, stopped at the
	 * first obstacle. Obstacles are a non-white ball's 2r contact circle, a hole widened by 47.15,
	 * and a blocker line. best keeps its direction and only its length shrinks.
	 */
	public Vector2 computeCueTarget(Vector2 cue, Vector2 ghost) {
	    // 1. 默认延长线的终点
	    Vector2 best = new Vector2(ghost).sub(cue).setLength(500f);
	    Vector2 end = new Vector2(best).add(ghost);
	    // 2. 遍历球
	    for (PoolBall b : balls) {
	        if (ballEntities.get(b).getComponent(WhiteComponent.class) != null) continue;
	        // Balls within 23.575 of cue are skipped, so a ball sitting at cue itself does not
	        // block.
	        if (cue.dst(b.x, b.y) < 23.575f) continue;
	        Vector2 p1 = new Vector2(), p2 = new Vector2();
	        int n = intersectCircle(cue, end, new Vector2(b.x, b.y), 4 * b.rad * b.rad, p1, p2);
	        if (n >= 1) {
	            float d = p1.sub(cue).len2();
	            if (d < best.len2()) {
	                best.setLength2(d);
	            }
	        }
	        if (n >= 2) {
	            float d = p2.sub(cue).len2();
	            if (d < best.len2()) {
	                best.setLength2(d);
	            }
	        }
	    }
	    // 3. 遍历洞
	    for (PoolHole h : holes) {
	    	Vector2 tempStart = new Vector2(), tempEnd = new Vector2(), p1 = new Vector2(h.x, h.y);
			int n = intersectCircle(cue, end, p1, (h.rad + 47.15f) * (h.rad + 47.15f), tempStart, tempEnd);
	        if (n >= 1) {
	            float d = tempStart.sub(cue).len2();
	            if (d < best.len2()) {
	                best.setLength2(d);
	            }
	        }
	        if (n >= 2) {
	            float d = tempEnd.sub(cue).len2();
	            if (d < best.len2()) {
	                best.setLength2(d);
	            }
	        }
	    }
	    // 4. 遍历边
	    for (PoolBlocker blocker : blockers) {
	    	Vector2 temp = new Vector2();
	        if (Geometry.intersectVectors(cue, end, new Vector2(blocker.x0, blocker.y0), new Vector2(blocker.x1, blocker.y1), temp)) {
	            float d = temp.sub(cue).len2();
	            if (d < best.len2()) {
	                // A blocker hit is pulled back by 3600 on the squared distance: a distance of
	                // 200 becomes sqrt(36400), about 190.8.
	                best.setLength2(d - 3600f);
	            }
	        }
	    }

	    return new Vector2(best).add(cue);
	}
	public void planShot() {
	        // Candidates pair each interPointers point of every hitBalls entity's PoolHole
	        // component with every pocketed ball. radius is the squared distance between the ball
	        // and that point, and contactPoint is the hole's first pointer.
	        Array<Contact> contacts = new Array<>();
	        for (Entity e : GameState.instance.hitBalls) {
	            PoolHole e1 = e.getComponent(PoolHole.class);
	            for (Vector2 p : e1.interPointers) {
	            	for (Entity e2 : GameState.instance.pocketedBalls) {
	            		Vector2 p1 = BallUtils.getBallPosition(e2);
	            		Vector2 originalContact = p1;
	            		Contact c = new Contact();
	            		c.normal = p;
	            		c.center = p1;
	            		c.contactPoint = e1.interPointers[0];
	            		c.radius = new Vector2(originalContact).sub(p).len2();
	            		contacts.add(c);
	            	}
	            }
	        }
	        // Sorted by ascending radius, so the closest ball-to-point pairs are tried first.
	        contacts.sort(new Comparator<Contact>() {

				@Override
				public int compare(Contact o1, Contact o2) {
					float value1 = o1.radius;
					float value2 = o2.radius;
					float result = value1 - value2;
					if (result < 0) {
						return -1;
					} else if (result > 0) {
						return 1;
					} else {
						return 0;
					}
				}
			});
	        boolean isSuccess = false;
	        // 第一轮排除被阻挡的击球线路，第二轮不再检查阻挡
	        for (int i = 0; i < 2; i++) {
	            for (int j = 0; j < contacts.size; j++) {
	                Contact contact = contacts.get(j);
	            	if (i == 0) {
	            		// The third argument evaluates to a copy of contact.normal.
	            		boolean blocked = isShotBlocked(contact.center, contact.contactPoint, new Vector2(contact.normal).sub(contact.center).add(contact.center));
		                if (blocked) {
		                    continue;
		                }
	            	}
	                // The ghost is the normal point mirrored through the ball centre, so the cue
	                // target lies on the far side of the ball from that point, up to 500 away.
	                Vector2 target = computeCueTarget(contact.center, new Vector2(contact.center).sub(contact.normal).add(contact.center));
	                if (target == null) {
	                    continue;
	                }
	                boolean skip = false;
	                // A target is rejected when it lies within 94.3 of a non-white ball, within
	                // 47.15 of a blocker, or outside the boardLayout polygon; the first target
	                // accepted becomes cueBallStart.
	                for (PoolBall ball : balls) {
						if (ballEntities.get(ball).getComponent(WhiteComponent.class) != null) continue;
						if (ball.getPosition().dst(target) < 94.3f) {
							skip = true;
						}
					}
	                if (skip) {
	                    continue;
	                }
	                for (PoolBlocker blocker : blockers) {
	                    if (Geometry.distanceToSegment(target.x, target.y, blocker.x0, blocker.y0, blocker.x1, blocker.y1) < 47.15f) {
	                        skip = true;
	                    }
					}
	                if (skip) {
	                	continue;
	                }
	                if (!PolygonUtils.isPointInPolygon(GameState.instance.boardLayout.points, target)) {
	                	continue;
	                }
	                GameState.instance.cueBallStart.set(target);
	                isSuccess = true;
	                break;
	            }
	            if (isSuccess) {
	                break;
	            }

	        }
	        // If no candidate passes, cueBallStart keeps its earlier value and the cue ball is still
	        // created there.
	        GameState.instance.targetBall = BoardBuilder.createCueBall(getEngine(), GameState.instance.cueBallStart);
	        ShotController shotController = getEngine().getSystem(ShotController.class);
            if (shotController != null) {
                shotController.aimAtTarget();
            }
	        // isRecorded makes update realign the aim and retrace the guide on the following
	        // frames.
	        GameState.instance.isRecorded = true;
	    }

	// 沿击球线路追踪，终点离目标点过远则视为被阻挡
	public boolean isShotBlocked(Vector2 cuePos, Vector2 ghostBallPos, Vector2 endPoint) {
		// The probe runs 500 past endPoint, and 164.3 is the allowed distance between p2 and
		// ghostBallPos.
		Vector2 p = new Vector2(endPoint).sub(cuePos).setLength(500f);
		p.add(endPoint);
		Vector2 p1 = new Vector2(), p2 = new Vector2();
		PoolCollisionSolver.computeCueBounce(ballEntities, balls, blockers, holes, cuePos, p, p1, new Vector2(), p2);
	    return (ghostBallPos.dst(p2) > 164.3f);
	}

	/**
	 * 反射射线最终点
	 * @param end
	 */
	public void traceAimPath(Vector2 start, Vector2 end, Vector2 t1, Vector2 t2, Vector2 t3) {
	    // Traces the aim ray from start to 4000 beyond end and keeps the nearest hit among
	    // non-white balls (2r contact circles), holes and rails (offset lines and end circles at
	    // 47.15). t1 becomes the cue-ball centre at contact, t2 the struck ball's path or t1, and
	    // t3 the follow-on point. Each nearer hit rewrites all three flags so they describe the
	    // winning kind.
	    PoolBlocker blocker = null;
		Vector2 e = new Vector2(end).sub(start).setLength(4000f);
		e.add(end);

	    float bestDist = Float.MAX_VALUE;
	    for (int i = 0; i < balls.size; i++) {
	    	PoolBall ball = balls.get(i);
	        if (ballEntities.get(ball).getComponent(WhiteComponent.class) != null) continue;
	        Vector2 p1 = new Vector2(), p2 = new Vector2();
	        Vector2 ballPos = new Vector2(ball.x, ball.y);
	        int n = intersectCircle(start, e, ballPos, 4 * ball.rad * ball.rad, p1, p2);
	        if (n >= 1) {
	            float d = p1.sub(start).len2();
	            if (d < bestDist) {
	                p1.add(start);
	                t1.set(p1);
	                // ballPos becomes a point 4000 beyond the contact along the line of centres,
	                // the direction the struck ball will take.
	                ballPos.sub(p1).setLength(4000f).add(p1);
	                t2.set(ballPos);
	                GameState.instance.isCollided = true;
	                GameState.instance.isPocketing = false;
	                GameState.instance.aimHitsBlocker = false;
	                GameState.instance.aimedBallNumber = ball.ballchoose;
	                GameState.instance.selectedBall = ballEntities.get(ball);
	                bestDist = d;
	            }
	        }
	        if (n >= 2) {
	            float d = p2.sub(start).len2();
	            if (d < bestDist) {
	                p2.add(start);
	                t1.set(p2);
	                ballPos.sub(p2).setLength(4000f).add(p2);
	                t2.set(ballPos);
	                GameState.instance.isCollided = true;
	                GameState.instance.isPocketing = false;
	                GameState.instance.aimHitsBlocker = false;
	                GameState.instance.aimedBallNumber = ball.ballchoose;
	                GameState.instance.selectedBall = ballEntities.get(ball);
	                bestDist = d;
	            }
	        }
	    }
	    for (PoolHole h : holes) {
	        Vector2 p1 = new Vector2(), p2 = new Vector2();
	    	int n = intersectCircle(start, e, new Vector2(h.x, h.y), h.rad * h.rad, p1, p2);
	    	if (n >= 1) {
	    		float d = p1.sub(start).len2();
	    		if (d < bestDist) {
	    			bestDist = d;
	    			t1.set(p1.add(start));
	    			t2.set(t1);
	    			t3.set(t1);
	    			GameState.instance.isCollided = false;
	    			GameState.instance.isPocketing = true;
	    			GameState.instance.aimHitsBlocker = false;
	    			GameState.instance.selectedHole = h;
	    		}
	        }
	        if (n >= 2) {
	        	float d = p2.sub(start).len2();
	        	if (d < bestDist) {
	        		bestDist = d;
	        		t1.set(p2.add(start));
	        		t2.set(t1);

	        		GameState.instance.isCollided = false;
	        		GameState.instance.isPocketing = true;
	        		GameState.instance.aimHitsBlocker = false;
	        		GameState.instance.selectedHole = h;
	        	}
	        }
	    }
	    for (PoolBlocker b : blockers) {
	    	Vector2 z = new Vector2(), v0 = new Vector2(b.x0, b.y0), v1 = new Vector2(b.x1, b.y1);
	    	Vector2 o1 = new Vector2(), o2 = new Vector2();
			Vector2 a = new Vector2(b.x0, b.y0);
			Vector2 a1 = new Vector2(b.x1, b.y1);
			Vector2 n = new Vector2(a).sub(a1).rotateDeg(90f).setLength(47.15f);
	    	if (Geometry.intersectVectors(start, e, new Vector2(v0).add(n), new Vector2(v1).add(n), z)) {
	    		float d = z.sub(start).len2();
	    		if (d < bestDist) {
	    			bestDist = d;
	    			t1.set(z.add(start));
	    			t2.set(t1);
	    			blocker = b;
	    			GameState.instance.isCollided = false;
	    			GameState.instance.isPocketing = false;
	    			GameState.instance.aimHitsBlocker = true;
	    			GameState.instance.selectedBlocker = blocker;
	    		}
	        }
	    	if (Geometry.intersectVectors(start, e, new Vector2(v0).sub(n), new Vector2(v1).sub(n), z)) {
	    		float d = z.sub(start).len2();
	    		if (d < bestDist) {
	    			bestDist = d;
	    			t1.set(z.add(start));
	    			t2.set(t1);
	    			blocker = b;
	    			GameState.instance.isCollided = false;
	    			GameState.instance.isPocketing = false;
	    			GameState.instance.aimHitsBlocker = true;
	    			GameState.instance.selectedBlocker = blocker;
	    		}
	        }
	        int hits = intersectCircle(start, e, new Vector2(b.x0, b.y0), 47.15f * 47.15f, o1, o2);
	        if (hits >= 1) {
	        	float d = o1.sub(start).len2();
	        	if (d < bestDist) {
	        		bestDist = d;
	        		t1.set(o1.add(start));
	        		t2.set(t1);
	        		blocker = b;
	        		GameState.instance.isCollided = false;
	        		GameState.instance.isPocketing = false;
	        		GameState.instance.aimHitsBlocker = true;
	        		GameState.instance.selectedBlocker = blocker;
	        	}
	        }
	        if (hits >= 2) {
	        	float d = o2.sub(start).len2();
	        	if (d < bestDist) {
	        		bestDist = d;
	        		t1.set(o2.add(start));
	        		t2.set(t1);
	        		blocker = b;
	        		GameState.instance.isCollided = false;
	        		GameState.instance.isPocketing = false;
	        		GameState.instance.aimHitsBlocker = true;
	        		GameState.instance.selectedBlocker = blocker;
	        	}
	        }
	        hits = intersectCircle(start, e, new Vector2(b.x1, b.y1), 47.15f * 47.15f, o1, o2);
	        if (hits >= 1) {
	        	float d = o1.sub(start).len2();
	        	if (d < bestDist) {
	        		bestDist = d;
	        		t1.set(o1.add(start));
	        		t2.set(t1);
	        		blocker = b;
	        		GameState.instance.isCollided = false;
	        		GameState.instance.isPocketing = false;
	        		GameState.instance.aimHitsBlocker = true;
	        		GameState.instance.selectedBlocker = blocker;
	        	}
	        }
	        if (hits >= 2) {
	        	float d = o2.sub(start).len2();
	        	if (d < bestDist) {
	        		bestDist = d;
	        		t1.set(o2.add(start));
	        		t2.set(t1);
	        		blocker = b;
	        		GameState.instance.isCollided = false;
	        		GameState.instance.isPocketing = false;
	        		GameState.instance.aimHitsBlocker = true;
	        		GameState.instance.selectedBlocker = blocker;
	        	}
	        }
	    }


	    if (GameState.instance.isCollided) {
	    	// Finds the cue ball's path after contact. When the incoming and centre-line
	    	// directions coincide, the ray simply continues from start. Otherwise the projection
	    	// of l1 on l2 (l1·l2/400 long) is removed, leaving the tangent component along which
	    	// the cue ball glances off.
	    	Vector2 l1 = new Vector2(t1).sub(start).setLength(400f);
	    	Vector2 l2 = new Vector2(t2).sub(t1).setLength(400f);
	    	float af = l1.angle(l2);
	    	if (Math.abs(af) <= 0.001f) {
	    		l1.nor().setLength(4000f).add(start);
	    	} else {
	    		l2.setLength(l1.dot(l2) / 400f);
	    		l1.sub(l2);
	    		l1.nor().setLength(4000f).add(t1);
			}
	    	// Then t2 is clipped to the struck ball's first obstacle, and computeAimPoints fills
	    	// t3.
	    	reflectAimRay(t1, t2, 94.3f);
	        PoolCollisionSolver.computeAimPoints(blocker, blockers, holes, t1, l1, t3);
	    } else if (GameState.instance.aimHitsBlocker) {
	    	// Mirrors the incoming ray across the rail: l1 runs along the rail, l3 points back
	    	// toward start, and the turn angle comes from their angle. Example: a rail along +x
	    	// and l3 at 30° give 60 after doubling and a turn of 120°, so l3 ends at 150°, the
	    	// mirror of the 210° travel direction.
	    	Vector2 l1 = new Vector2(blocker.x0, blocker.y0);
			Vector2 l2 = new Vector2(blocker.x1, blocker.y1);
			Vector2 l3 = new Vector2(start);
			l1.sub(l2);
			l3.sub(t1);
			// 使用两个向量进行反射,向量方向是从反射线起点方向向量,向量长度是起点到反弹点距离.
			float angle = l1.angle(l3);
			float signDir = 1;
			if (angle > 90f) {
				signDir = -signDir;
				angle = (180 - angle);
			}
			angle *= 2;
			angle = signDir * (180 - angle);

	        l3.rotateDeg(angle);
			l1 = new Vector2();
			l3.nor().setLength(4000f).add(t1);

			PoolCollisionSolver.computeAimPoints(blocker, blockers, holes, t1, l3, l1);
			t3.set(l1);
	    } else {
	    	t3.set(t1);
		}

	}

	// 根据当前瞄准方向刷新瞄准辅助线
	private void updateAimGuide() {
		// The guide starts at targetBall's position and runs 4000 along xAxis. normal and
		// reflection are seeded first, then traceAimPath overwrites reflection, offset and impulse
		// as t1, t2 and t3; with no hit, reflection stays at aimEnd.
		Vector2 cuePos = BallUtils.getBallPosition(GameState.instance.targetBall);
		Vector2 aimEnd = new Vector2(GameState.instance.xAxis);
		aimEnd.setLength(4000f);
		aimEnd.add(cuePos);
		GameState.instance.normal.set(cuePos);
		GameState.instance.reflection.set(aimEnd);
		traceAimPath(cuePos, aimEnd, GameState.instance.reflection, GameState.instance.offset, GameState.instance.impulse);
	}

	// 位置不与其它球、球袋、库边重叠且在可摆放区域内时才更新母球位置
	private void tryPlaceCueBall(Vector2 position) {
		// Any rejection leaves cueBallPlacement at its previous value; 94.3 keeps the centres two
		// 47.15 radii apart.
		for (PoolBall ball : balls) {
			if (ballEntities.get(ball).getComponent(WhiteComponent.class) == null && ball.getPosition().dst(position) < 94.3f) {
				return;
			}
		}
		for (PoolHole hole : holes) {
			if (hole.getPosition().dst(position) < hole.rad) {
				return;
			}
		}
		for (PoolBlocker blocker : blockers) {
			if (Geometry.distanceToSegment(position.x, position.y, blocker.x0, blocker.y0, blocker.x1, blocker.y1) < 47.15f) {
				return;
			}
		}
		if (PolygonUtils.isPointInPolygon(GameState.instance.boardLayout.points, position)) {
			GameState.instance.cueBallPlacement.set(position);
		}
	}
}
