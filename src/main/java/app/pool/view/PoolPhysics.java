package app.pool.view;

import com.garrevio.club.pool.component.PoolBall;
import com.garrevio.club.pool.component.PoolBlocker;
import com.garrevio.club.pool.component.PoolHole;
import com.garrevio.club.pool.component.WhiteComponent;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.p_2;
import com.garrevio.club.pool.PhysicsConfig;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;

import audio.AudioManager;
import practice.PracticeController;
import app.game2.SoundPaths;

import java.util.Comparator;

public class PoolPhysics extends M.h_2 {
	// ================= Constants =================

	/** 最小时间精度 */
	private static final double EPS = 1e-05;

	// ================= Static/Temp ===============

	private static j0.k_2 tmpQuat = new j0.k_2();

	// 事件记录
	static int eventType, eventBallIndex, eventTargetIndex;
	/**
	 * hitX and hitY are scratch output of ballBlockerTime. bounceX and bounceY keep the winning
	 * contact point.
	 */
	static float bounceX, bounceY, hitX, hitY;
	public static float lastEventTime;

	// ================= Members ===================

	public Array<PoolBall> balls = new Array<>();
	public Array<PoolBlocker> blockers = new Array<>();
	public Array<PoolHole> holes = new Array<>();

	public boolean ballsMoving = false; // 是否有球在运动

	/**
	 * Every ball in balls needs an entry here, because most paths look up its entity without a
	 * null check.
	 */
	ArrayMap<PoolBall, M.e_2> ballEntities = new ArrayMap<>();
	ArrayMap<PoolHole, M.e_2> holeEntities = new ArrayMap<>();

	PoolBall cueBall;

	float turnLimit = 360;
	p_2 eventQueue;
	// ================= Motion Update =================

	private void updateBallMotion(float dt) {
		advanceTime(dt);
		// Cleared here and set again by any ball still sliding, spinning or falling. Once it stays
		// false, updateMotion stops calling in.
		ballsMoving = false;

		for (int i = 0; i < balls.size; i++) {
			PoolBall b = balls.get(i);
			if (!b.isAvailable)
				continue;

			PhysicsConfig.PhysicsParams c = PhysicsConfig.selectParams(ballEntities.get(b).d(WhiteComponent.class) != null);

			// 下落中
			if (b.inHole != null) {
				ballsMoving = true;
			}

			// Spin
			float spinMag = (float) Math.sqrt(b.rvx * b.rvx + b.rvy * b.rvy);
			// The axis (rvy, -rvx, 0) lies in the table plane at right angles to the rolling
			// direction, and the angle is spinMag·dt. Spins of 1 or less are skipped.
			if (spinMag > 1f) {
				tmpQuat.g(b.rvy, -b.rvx, 0f, spinMag * dt);
				tmpQuat.c(b.quat);
				b.quat.f(tmpQuat);
			}

			// Z 轴自旋
			tmpQuat.g(0f, 0f, 1f, -b.w * dt);
			tmpQuat.c(b.quat);
			b.quat.f(tmpQuat);

			// 速度（含滚动）
			float vxT = b.rvx + b.vx;
			float vyT = b.rvy + b.vy;
			float vel = (float) Math.sqrt(vxT * vxT + vyT * vyT);

			// Friction acts on the total velocity (rv plus v). Its length drops by force·dt per
			// step, and the rv part changes by rollK times that. Below the threshold, setting rv
			// to -v stops the total outright.
			float force = c.force;
			float roll = c.rollForce;

			// 靠近球袋时使用球袋附近的摩擦参数
			if (b.ballchoose == -1) {
				// Only a ball with ballchoose -1 gets the near-hole friction values. The first
				// hole within holeDistance decides.
				for (PoolHole h : holes) {
					if (new j0.n_2(h.x, h.y).o(b.x, b.y) <= c.holeDistance * c.holeDistance) {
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

			b.quat.d();
		}
	}

	// ================= Collision Math =================

	private float timeToCircleHit(float dx, float dy, float vx, float vy, float r) {
		// Solves |d + v·t| = r for the earliest t, where d is the offset and v the relative
		// velocity. 3600 means no hit. Example: d=(100,0), v=(-10,0), r=94.3 gives a=100, b=2000,
		// c≈1107.5 and t≈0.57, a 5.7 gap closed at 10 per second.
		float a = vx * vx + vy * vy;
		float b = -2f * (vx * dx + vy * dy);
		float c = dx * dx + dy * dy - r * r;

		if (a < 1e-4f)
			return 3600f;

		float d = b * b - 4f * a * c;
		if (d <= 1e-3f)
			return 3600f;

		// Already touching (c near 0) and still approaching (b>0) counts as an immediate hit.
		// Touching but separating falls through, and the negative root returns 3600, so a contact
		// already resolved is not found again.
		if (c <= 1e-3f && b > 0)
			return 0;

		float t = (b - (float) Math.sqrt(d)) / (2f * a);
		return t < 0 ? 3600f : t;
	}

	/**
	 * Solves start + v·t = segment start + u·k for a unit direction u. Only future crossings (t>0)
	 * with 0≤k≤len count. A near-parallel path returns 3600.
	 */
	private float timeToSegmentHit(float rx, float ry, float ux, float uy, float vx, float vy, float len) {
		float det = uy * vx - ux * vy;
		float t = rx * uy - ry * ux;

		if (Math.abs(det) < 1e-3)
			return 3600f;

		t /= det;
		if (t <= 0)
			return 3600f;

		float k = (-rx + vx * t) * ux + (-ry + vy * t) * uy;
		if (0 <= k && k <= len)
			return t;

		return 3600f;
	}

	private float fallTimeOf(PoolBall b, PoolHole h) {
		return b.vis / 1f;
	}

	// ================= Reflection =================

	private void reflectAimRay(j0.n_2 start, j0.n_2 end, float extend) {
		// Uses the same blocker shape as traceAimPath, but only cuts end back to the nearest hole
		// or blocker hit.
		j0.n_2 e = new j0.n_2(end).E(start).B(extend).d(start);
		float bestDist = Float.MAX_VALUE;

		// Hole collision
		for (int i = 0; i < holes.size; i++) {
			PoolHole h = holes.get(i);
			j0.n_2 tempStart = new j0.n_2(), tempEnd = new j0.n_2(), p1 = new j0.n_2(h.x, h.y);
			int n = intersectCircle(e, end, p1, h.rad * h.rad, tempStart, tempEnd);
			if (n >= 1) {
				float d = tempStart.E(e).s();
				if (d < bestDist) {
					bestDist = d;
					end.c(tempStart.d(e));
				}
			}
			if (n >= 2) {
				float d = tempEnd.E(e).s();
				if (d < bestDist) {
					bestDist = d;
					end.c(tempEnd.d(e));
				}
			}
		}

		// Rail collision
		for (PoolBlocker r : blockers) {
			j0.n_2 i = new j0.n_2();

			j0.n_2 o1 = new j0.n_2(), o2 = new j0.n_2();
			j0.n_2 a = new j0.n_2(r.x0, r.y0);

			j0.n_2 a1 = new j0.n_2(r.x1, r.y1);
			j0.n_2 n = new j0.n_2(a).E(a1).u(90f).B(47.15f);
			if (Geometry.intersectSegments(e, end, new j0.n_2(a).d(n), new j0.n_2(a1).d(n), i)) {
				float d = i.E(e).s();
				if (d < bestDist) {
					end.c(i.d(e));
					bestDist = d;
				}
			}
			if (Geometry.intersectSegments(e, end, new j0.n_2(a).E(n), new j0.n_2(a1).E(n), i)) {
				float d = i.E(e).s();
				if (d < bestDist) {
					end.c(i.d(e));
					bestDist = d;
				}
			}
			int n1 = intersectCircle(e, end, new j0.n_2(r.x0, r.y0), 47.15f * 47.15f, o1, o2);
			if (n1 >= 1) {
				float d = o1.E(e).s();
				if (d < bestDist) {
					end.c(o1.d(e));
					bestDist = d;
				}
			}
			if (n1 >= 2) {
				float d = o2.E(e).s();
				if (d < bestDist) {
					end.c(o2.d(e));
					bestDist = d;
				}
			}
			n1 = intersectCircle(e, end, new j0.n_2(r.x1, r.y1), 47.15f * 47.15f, o1, o2);
			if (n1 >= 1) {
				float d = o1.E(e).s();
				if (d < bestDist) {
					end.c(o1.d(e));
					bestDist = d;
				}
			}
			if (n1 >= 2) {
				float d = o2.E(e).s();
				if (d < bestDist) {
					end.c(o2.d(e));
					bestDist = d;
				}
			}
		}
	}

	// ================= Collision Resolve =================

	private void pushBallFromPoint(PoolBall b) {
		// Bounces off the point bounceX, bounceY. The normal runs from that point to the centre,
		// and only a ball moving into it (dot<0) has its normal part mirrored. Example: n=(1,0),
		// v=(-10,3) becomes (10,3) before blockHitLost.
		float dx = b.x - bounceX;
		float dy = b.y - bounceY;
		float len = (float) Math.sqrt(dx * dx + dy * dy);

		float nx = dx / len;
		float ny = dy / len;

		j0.n_2 hitV = new j0.n_2(b.vx, b.vy);
		float dot = nx * b.vx + ny * b.vy;
		if (dot < 0) {
			dot *= -2f;
			b.vx += nx * dot;
			b.vy += ny * dot;
			PhysicsConfig.PhysicsParams params = PhysicsConfig.selectParams(ballEntities.get(b).d(WhiteComponent.class) != null);
			// Side spin strong enough to reach blockerForce adds a sideways kick and gives up that
			// much spin.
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
		hitV.D(b.vx, b.vy);
		AudioManager.instance.playWithVolume(SoundPaths.ballBumpTableSound, hitV.q() / 2000f);
	}

	/**
	 * Equal-mass elastic contact. The normal parts of the two velocities are exchanged by moving
	 * rel between them, and the tangential parts stay. Example: a at (10,0) straight into a
	 * resting b leaves a at 0 and b at (10,0).
	 */
	private void collideBalls(PoolBall a, PoolBall b) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		float dist2 = dx * dx + dy * dy;

		// atan2 gets (vx, vy), so su and cu are the x and y of a's unit velocity, and the overlap
		// is undone by backing a along its path. With zero velocity atan2 gives 0, and a is moved
		// along -y.
		double angle = (float) Math.atan2(a.vx, a.vy);
		float su = (float) Math.sin(angle);
		float cu = (float) Math.cos(angle);

		// Pre penetration fix
		float overlap = (a.rad * 2f) - (float) Math.sqrt(dist2);
		// Uses a.rad twice, so both balls are taken to have the same radius.
		if (overlap > 0) {
			a.x -= overlap * su;
			a.y -= overlap * cu;
			dx = b.x - a.x;
			dy = b.y - a.y;
			dist2 = dx * dx + dy * dy;
		}

		// The centres must not coincide, since d is a divisor.
		float d = (float) Math.sqrt(dist2);
		float nx = dx / d;
		float ny = dy / d;

		float rel = a.vx * nx + a.vy * ny - (b.vx * nx + b.vy * ny);

		AudioManager.instance.playWithVolume(SoundPaths.ballBumpSound, new j0.n_2(rel * nx, rel * ny).q() / 2000f);
		a.vx -= rel * nx;
		a.vy -= rel * ny;
		b.vx += rel * nx;
		b.vy += rel * ny;

		// When a has ballchoose -1, b is logged; otherwise a is logged. ghostBall keeps only the
		// first such ball until something clears it.
		if (a.ballchoose == -1) {
			GameState.instance.scoreHistory.add(b.ballchoose);
			if (GameState.instance.ghostBall == null) {
				GameState.instance.ghostBall = ballEntities.get(b);
			}
		} else {
			GameState.instance.scoreHistory.add(a.ballchoose);
			if (GameState.instance.ghostBall == null) {
				GameState.instance.ghostBall = ballEntities.get(a);
			}
		}
	}

	// ================= Hole Reaction =================

	private void pocketBall(PoolBall b, PoolHole h) {
		// ivx and ivy keep the entry velocity. The sinking sound in resolveEvent takes its volume
		// from them.
		b.inHole = h;
		b.ivx = b.vx;
		b.ivy = b.vy;
		// ShotController takes precedence. PracticeController gets the contact only when there is
		// no ShotController.
		ShotController sc = d().i(ShotController.class);
		PracticeController scd = d().i(PracticeController.class);
		if (sc == null) {
			if (scd != null) {
				scd.onContactBegin(ballEntities.get(b), holeEntities.get(h));
			}
			return;
		}
		if (GameState.instance.mode == GameState.Mode.SCORE)
			sc.awardHoleScore(ballEntities.get(b), holeEntities.get(h));
		else if (GameState.instance.mode == GameState.Mode.SELECTHIT) {
			sc.fadeOutBall(ballEntities.get(b));
		}
		sc.onItemDropped(ballEntities.get(b), holeEntities.get(h));
	}

	// ================= Position Update =================

	private void moveBalls(float dt) {
		for (int i = 0; i < balls.size; i++) {
			PoolBall b = balls.get(i);
			if (!b.isAvailable)
				continue;

			PoolHole h = b.inHole;
			if (h != null) {
				// ix, iy is set once per fall, on the far side of the ball from the hole centre at
				// twice the offset. Example: hole (0,0) and ball (10,0) give (30,0).
				if (!b.iset) {
					b.iset = true;
					b.ix = b.x + (b.x - h.x) * 2f;
					b.iy = b.y + (b.y - h.y) * 2f;
				}

				// vis is the seconds left before sinkBall. ballHoleTime returns it for a falling
				// ball, so event 3 fires as it reaches 0. Above 0.5 the ball moves about inside
				// the hole; below 0.5 it heads for ix, iy.
				b.vis -= dt;
				if (b.vis >= 0.5f) {
					float dx = h.x - b.x;
					float dy = h.y - b.y;

					j0.n_2 l = new j0.n_2(h.x, h.y), p = new j0.n_2(b.x, b.y), l1 = new j0.n_2(b.x, b.y).D(h.x, h.y);
					j0.n_2 p1 = new j0.n_2(b.vx, b.vy);
					if (p.p(l) > 400f) {
						float d = p1.l(l1);
						if (d > 0) {
							// ---- 法向分量 ----
							j0.n_2 scale = l1.B(d / l1.q() * 2f);

							p1.E(scale);
							PhysicsConfig.PhysicsParams params = PhysicsConfig.selectParams(ballEntities.get(b).d(WhiteComponent.class) != null);
							float lost = params.blockHitLost * params.blockHitLost;
							p1.C(p1.s() * lost * lost);
							b.vx = p1.g;
							b.vy = p1.h;
						}
						// Balls slower than 100 units per second (compared squared) are pulled
						// toward the hole centre.
						if (b.vx * b.vx + b.vy * b.vy < 100 * 100) {
							b.vx += dx;
							b.vy += dy;
						}
					} else if (b.vx * b.vx + b.vy * b.vy < 100 * 100)
						b.vis = 0.5f;
				} else {
					float dx = b.ix - b.x;
					float dy = b.iy - b.y;
					j0.n_2 p = new j0.n_2(dx, dy);
					p.B(500);
					j0.n_2 p1 = new j0.n_2(b.vx, b.vy);
					p1.d(p.a(10 * dt));
					// Speed in the last phase is capped at 300, compared squared.
					if (p1.s() > 300 * 300) {
						p1.B(300);
					}
					b.vx = p1.g;
					b.vy = p1.h;
				}
			}

			b.x += b.vx * dt;
			b.y += b.vy * dt;

			if (b.inHole != null) {
				j0.n_2 p = new j0.n_2(b.x, b.y);
				j0.n_2 l = new j0.n_2(b.inHole.x, b.inHole.y);
				if (b.vis >= 0.5f) {
					float z = p.E(l).s();
					// mx is a squared radius, (vis·70)². For example, vis 1.0 allows 70 units
					// (4900). The ball is pulled back inside this radius as vis runs down.
					float mx = b.vis * 70 * b.vis * 70;
					if (mx < 900) {
						mx = 900;
					}
					if (z > mx) {
						p.C(mx);
						p.d(l);
						b.x = p.g;
						b.y = p.h;
					}
				}
			}
		}
	}

	// ================= Event System =================

	private float findNextEventTime() {
		// Scans every ball pair once (j<i), plus every blocker and hole per ball. Strict < keeps
		// the first one found on ties. Event codes: 0 ball-ball, 1 ball-blocker, 2 ball enters a
		// hole, 3 a falling ball finishes.
		float best = 3600f;

		for (int i = 0; i < balls.size; i++) {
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
					// Every ballBlockerTime call rewrites hitX and hitY, so they are copied only
					// when this blocker is the new best. pushBallFromPoint reads the copy.
					bounceX = hitX;
					bounceY = hitY;
				}
			}

			// A ball that is already falling is timed only against its own hole and skips the
			// others. ballBallTime already returns 3600 for it.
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

	private float ballBallTime(PoolBall a, PoolBall b) {
		if (a.inHole != null || b.inHole != null)
			return 3600f;
		return timeToCircleHit(a.x - b.x, a.y - b.y, a.vx - b.vx, a.vy - b.vy, a.rad + b.rad);
	}

	private float ballBlockerTime(PoolBall b, PoolBlocker r) {
		// The blocker is a segment with round ends. Each endpoint is hit as a point at ball
		// radius. The side is hit by the ball's surface point that leads along its velocity. hitX
		// and hitY end at the contact of whichever of the three comes first.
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
		// The endpoints must differ, since len is a divisor.
		float len = (float) Math.sqrt(ux * ux + uy * uy);
		ux /= len;
		uy /= len;

		float nx = uy * b.rad;
		float ny = -ux * b.rad;

		// Flips the offset so that tx, ty is the surface point leading in the direction of travel.
		if ((nx * b.vx + ny * b.vy) < 0) {
			nx = -nx;
			ny = -ny;
		}

		float tx = b.x + nx;
		float ty = b.y + ny;

		float tSeg = timeToSegmentHit(x0 - tx, y0 - ty, ux, uy, b.vx, b.vy, len);
		if (tSeg >= t)
			return t;

		hitX = tx + b.vx * tSeg;
		hitY = ty + b.vy * tSeg;
		return tSeg;
	}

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
		return Math.sqrt(a.vx * a.vx + a.vy * a.vy) > Math.sqrt(b.vy * b.vy + b.vx * b.vx);
	}

	private void sinkBall(PoolBall b, PoolHole h) {
		b.x = h.x;
		b.y = h.y;
		b.isAvailable = false;
		b.reset();
		M.e_2 e = ballEntities.get(b);
		d().j(e);
		if (e.d(WhiteComponent.class) != null) {
			GameState.instance.isSlowMotion = true;
		} else if (GameState.instance.mode != GameState.Mode.SELECTHIT) {
			GameState.instance.pocketedBalls.removeValue(e, true);
		}

		ShotController sc = d().i(ShotController.class);
		PracticeController scd = d().i(PracticeController.class);
		if (sc != null) {
			sc.recordPocket(ballEntities.get(b), holeEntities.get(h));
		} else if (scd != null) {
			scd.onContactEnd(ballEntities.get(b), holeEntities.get(h));
		}
	}

	// ================= Event Resolver =================

	private void resolveEvent() {
		// In SCORE mode, contacts are logged before being resolved. Other modes only resolve them.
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
			if (ballEntities.get(balls.get(eventBallIndex)) == GameState.instance.targetBall) {
				AudioManager.instance.play(SoundPaths.cueBallInSound);
			} else {
				AudioManager.instance.playWithVolume(SoundPaths.ballInSound, new j0.n_2(balls.get(eventBallIndex).ivx, balls.get(eventBallIndex).ivy).q() / 2000f);
			}
			break;
		case 4:
			pushBallFromPoint(balls.get(eventBallIndex));
			break;
		}
		else
			switch (eventType) {
		case 0:
			// The faster ball counts as the striker. If the striker has ballchoose -1, the struck
			// ball is credited with every blocker in GameState.blockers so far. ballPairs keeps
			// only the first striker of each ball.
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
			// Only blockers past index 3 are logged. A ball with ballchoose -1 adds to
			// GameState.blockers; any other ball adds to its own list in ballBlockers.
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
			if (ballEntities.get(balls.get(eventBallIndex)) == GameState.instance.targetBall) {
				AudioManager.instance.play(SoundPaths.cueBallInSound);
			} else {
				AudioManager.instance.playWithVolume(SoundPaths.ballInSound, new j0.n_2(balls.get(eventBallIndex).ivx, balls.get(eventBallIndex).ivy).q() / 2000f);
			}
			break;
		case 4:
			pushBallFromPoint(balls.get(eventBallIndex));
			break;
		}
	}

	// ================= Time Advance =================

	private void advanceTime(float dt) {
		// These event fields are static and shared by every instance. findNextEventTime writes
		// them, and resolveEvent reads them straight after. The loop steps from event to event
		// inside the frame, then moves through whatever time remains. Events closer than EPS are
		// resolved without moving and without using up dt.
		eventType = -1;
		while (true) {
			float t = findNextEventTime();
			// Any frame shorter than 3600 with nothing due takes a single move.
			if (t >= dt) {
				moveBalls(dt);
				break;
			}
			if (t >= EPS) {
				dt -= t;
				moveBalls(t);
			}
			resolveEvent();
		}
	}

	public PoolPhysics() {
		eventQueue = new p_2();
		cueBall = new PoolBall(0, 0, 47.15f, -1);
	}

	@Override
	public void g(float delta) {
		// Outside PoolGame the step is fixed at 1/60 s, whatever the frame time.
		if (!(PoolGameBase.getGame() instanceof PoolGame)) {
			delta = 1f / 60f;
		}
		if (GameState.instance.phase == GameState.Phase.SHOOTING) {
			updateMotion(delta);
		}
		if (GameState.instance.isRecorded) {
			if (GameState.instance.isSpinUsed) {
				// 计算当前方向与初始方向的夹角
				float currentAngle = GameState.instance.xAxis.h(GameState.instance.initialDirection);
				// Turns the aim by at most turnLimit·delta per frame (6 at 60 fps) and snaps once
				// closer than that, so it never swings back and forth.
				if (Math.abs(currentAngle) < turnLimit * delta) {
					// 已经接近目标，直接对齐
					GameState.instance.xAxis.c(GameState.instance.initialDirection);
					GameState.instance.isSpinUsed = false;
					GameState.instance.isRecorded = false;
				} else {
					if (currentAngle > 0) {
						GameState.instance.xAxis.u(turnLimit * delta);
					} else {
						GameState.instance.xAxis.u(-turnLimit * delta);
					}
				}
			} else {
				GameState.instance.isRecorded = false;
			}
			updateAimGuide();
		}
		// One-shot: isLoaded is cleared before the placement attempt, even though that attempt may
		// reject the point.
		if (GameState.instance.isLoaded) {
			GameState.instance.isLoaded = false;
			tryPlaceCueBall(GameState.instance.targetPoint);
		}

	}

	// 注册实体监听：a 为移除回调，b 为添加回调
	@Override
	public void a(M.d_2 engine) {
		engine.f(M.i_2.d(PoolBlocker.class).b(), new M.f_2() {

			@Override
			public void a(M.e_2 entity) {
				blockers.removeValue(entity.d(PoolBlocker.class), true);
			}

			@Override
			public void b(M.e_2 entity) {
				blockers.add(entity.d(PoolBlocker.class));
			}
		});
		engine.f(M.i_2.d(PoolBall.class).b(), new M.f_2() {

			@Override
			public void a(M.e_2 entity) {
				PoolBall p = entity.d(PoolBall.class);
				balls.removeValue(p, true);
				ballEntities.removeKey(p);
			}

			@Override
			public void b(M.e_2 entity) {
				PoolBall p = entity.d(PoolBall.class);
				balls.add(p);
				ballEntities.put(p, entity);
			}
		});
		engine.f(M.i_2.d(PoolHole.class).b(), new M.f_2() {

			@Override
			public void a(M.e_2 entity) {
				PoolHole p = entity.d(PoolHole.class);
				holes.removeValue(p, true);
				holeEntities.removeKey(p);
			}

			@Override
			public void b(M.e_2 entity) {
				PoolHole p = entity.d(PoolHole.class);
				holes.add(p);
				holeEntities.put(p, entity);
			}
		});
	}

	/**
	 * Finds where the segment s0→s1 crosses a circle of squared radius R2 and returns 0 to 2. out1
	 * always gets the point nearer s0; out2 is written only when both points lie on the segment.
	 * s0 and s1 must differ. Example: (0,0)→(10,0), O=(5,0), R2=4 gives (3,0) and (7,0).
	 */
	protected int intersectCircle(j0.n_2 s0, j0.n_2 s1, j0.n_2 O, double R2, j0.n_2 out1, j0.n_2 out2) {
		float vx = s1.g - s0.g;
		float vy = s1.h - s0.h;
		float len = (float) Math.sqrt(vx * vx + vy * vy);

		// 单位方向
		j0.n_2 p;
		j0.n_2 v;
		v = new j0.n_2();

		v.g = (s1.g - s0.g) / len;
		v.h = (s1.h - s0.h) / len;

		p = new j0.n_2();
		p.g = O.g - s0.g;
		p.h = O.h - s0.h;

		// 投影
		float t = v.g * p.g + v.h * p.h;

		// 圆心到起点距离平方
		double d2 = p.g * p.g + p.h * p.h;

		// delta is R2 minus the squared distance from O to the line (d2 - t²). A negative value
		// means the line misses.
		double delta = R2 - d2 + t * t;
		int count = 0;

		if (delta < 0)
			return 0; // 无交点

		float sqrt = (float) Math.sqrt(delta);

		float t1 = t - sqrt;
		if ((double) t1 - 0.0 > -1e-6f && t1 - len < 1e-6f) {
			out1.g = s0.g + v.g * t1;
			out1.h = s0.h + v.h * t1;
			count++;
		}

		float t2 = t + sqrt;
		if (!((double) t2 - 0.0 <= -1e-6f) && !(t2 - len >= 1e-6f)) {
			if (count == 0) {
				out1.g = s0.g + v.g * t2;
				out1.h = s0.h + v.h * t2;
			} else {
				out2.g = s0.g + v.g * t2;
				out2.h = s0.h + v.h * t2;
			}
			count++;
		}

		return count;
	}
	public void updateMotion(float delta) {
	        if (ballsMoving) {
	            updateBallMotion(delta);
	        }
	}
	/**
	 * Balls are widened to radius 2·rad, the centre distance of two touching balls. Holes are
	 * widened by 47.15.
	 */
	public j0.n_2 computeCueTarget(j0.n_2 cue, j0.n_2 ghost) {
	    // 1. 默认延长线的终点
	    j0.n_2 best = new j0.n_2(ghost).E(cue).B(500f);
	    j0.n_2 end = new j0.n_2(best).d(ghost);
	    // 2. 遍历球
	    for (PoolBall b : balls) {
	        if (ballEntities.get(b).d(WhiteComponent.class) != null) continue;
	        // 23.575 is half of 47.15, so a ball lying at cue itself is ignored.
	        if (cue.m(b.x, b.y) < 23.575f) continue;
	        j0.n_2 p1 = new j0.n_2(), p2 = new j0.n_2();
	        int n = intersectCircle(cue, end, new j0.n_2(b.x, b.y), 4 * b.rad * b.rad, p1, p2);
	        if (n >= 1) {
	            float d = p1.E(cue).s();
	            if (d < best.s()) {
	                best.C(d);
	            }
	        }
	        if (n >= 2) {
	            float d = app.util.E(cue).s();
	            if (d < best.s()) {
	                best.C(d);
	            }
	        }
	    }
	    // 3. 遍历洞
	    for (PoolHole h : holes) {
	    	j0.n_2 tempStart = new j0.n_2(), tempEnd = new j0.n_2(), p1 = new j0.n_2(h.x, h.y);
			int n = intersectCircle(cue, end, p1, (h.rad + 47.15f) * (h.rad + 47.15f), tempStart, tempEnd);
	        if (n >= 1) {
	            float d = tempStart.E(cue).s();
	            if (d < best.s()) {
	                best.C(d);
	            }
	        }
	        if (n >= 2) {
	            float d = tempEnd.E(cue).s();
	            if (d < best.s()) {
	                best.C(d);
	            }
	        }
	    }
	    // 4. 遍历边
	    for (PoolBlocker blocker : blockers) {
	    	j0.n_2 temp = new j0.n_2();
	        if (Geometry.intersectSegments(cue, end, new j0.n_2(blocker.x0, blocker.y0), new j0.n_2(blocker.x1, blocker.y1), temp)) {
	            float d = temp.E(cue).s();
	            if (d < best.s()) {
	                best.C(d - 3600f);
	            }
	        }
	    }

	    return new j0.n_2(best).d(cue);
	}
	/**
	 * Each interPointers entry of every hitBalls hole is paired with every pocketedBalls ball, and
	 * the pairs are tried nearest first.
	 */
	public void planShot() {
	        Array<Contact> contacts = new Array<>();
	        for (M.e_2 e : GameState.instance.hitBalls) {
	            PoolHole e1 = e.d(PoolHole.class);
	            for (j0.n_2 p : e1.interPointers) {
	            	for (M.e_2 e2 : GameState.instance.pocketedBalls) {
	            		j0.n_2 p1 = BallUtils.getBallPosition(e2);
	            		j0.n_2 originalContact = p1;
	            		Contact c = new Contact();
	            		c.normal = p;
	            		c.center = p1;
	            		c.contactPoint = e1.interPointers[0];
	            		c.radius = new j0.n_2(originalContact).E(p).s();
	            		contacts.add(c);
	            	}
	            }
	        }
	        // Returns the sign of the float difference instead of casting it, so gaps under 1
	        // still order correctly.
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
	            		boolean blocked = isShotBlocked(contact.center, contact.contactPoint, new j0.n_2(contact.normal).E(contact.center).d(contact.center));
		                if (blocked) {
		                    continue;
		                }
	            	}
	                j0.n_2 target = computeCueTarget(contact.center, new j0.n_2(contact.center).E(contact.normal).d(contact.center));
	                if (target == null) {
	                    continue;
	                }
	                boolean skip = false;
	                for (PoolBall ball : balls) {
						if (ballEntities.get(ball).d(WhiteComponent.class) != null) continue;
						// 94.3 is two radii of 47.15. A target must not overlap another ball, must
						// not come within one radius of a blocker, and must lie inside the
						// polygon.
						if (ball.getPosition().n(target) < 94.3f) {
							skip = true;
						}
					}
	                if (skip) {
	                    continue;
	                }
	                for (PoolBlocker blocker : blockers) {
	                    if (Geometry.pointSegmentDistance(target.g, target.h, blocker.x0, blocker.y0, blocker.x1, blocker.y1) < 47.15f) {
	                        skip = true;
	                    }
					}
	                if (skip) {
	                	continue;
	                }
	                if (!PolygonUtils.containsPoint(GameState.instance.playerName.vertices, target)) {
	                	continue;
	                }
	                GameState.instance.tableSize.c(target);
	                isSuccess = true;
	                break;
	            }
	            if (isSuccess) {
	                break;
	            }

	        }
	        // If no candidate passes, tableSize keeps its earlier value and the cue ball is still
	        // created there.
	        GameState.instance.targetBall = BoardBuilder.createCueBall(d(), GameState.instance.tableSize);
	        ShotController shotController = d().i(ShotController.class);
            if (shotController != null) {
                shotController.aimAtTarget();
            }
	        GameState.instance.isRecorded = true;
	    }

	// 沿击球线路追踪，终点离目标点过远则视为被阻挡
	public boolean isShotBlocked(j0.n_2 cuePos, j0.n_2 ghostBallPos, j0.n_2 endPoint) {
		j0.n_2 p = new j0.n_2(endPoint).E(cuePos).B(500f);
		p.d(endPoint);
		j0.n_2 p1 = new j0.n_2(), p2 = new j0.n_2();
		PoolCollisionSolver.traceShot(ballEntities, balls, blockers, holes, cuePos, p, p1, new j0.n_2(), p2);
	    return (ghostBallPos.n(p2) > 164.3f);
	}

	/**
	 * 反射射线最终点
	 * @param end
	 */
	public void traceAimPath(j0.n_2 start, j0.n_2 end, j0.n_2 t1, j0.n_2 t2, j0.n_2 t3) {
	    // Finds the nearest ball (radius 2·rad), hole or blocker along start→end stretched by
	    // 4000, and sets the GameState flags for that one only. With no hit the flags keep their
	    // earlier values.
	    PoolBlocker blocker = null;
		j0.n_2 e = new j0.n_2(end).E(start).B(4000f);
		e.d(end);

	    float bestDist = Float.MAX_VALUE;
	    for (int i = 0; i < balls.size; i++) {
	    	PoolBall ball = balls.get(i);
	        if (ballEntities.get(ball).d(WhiteComponent.class) != null) continue;
	        j0.n_2 p1 = new j0.n_2(), p2 = new j0.n_2();
	        j0.n_2 ballPos = new j0.n_2(ball.x, ball.y);
	        int n = intersectCircle(start, e, ballPos, 4 * ball.rad * ball.rad, p1, p2);
	        if (n >= 1) {
	            float d = p1.E(start).s();
	            if (d < bestDist) {
	                p1.d(start);
	                t1.c(p1);
	                ballPos.E(p1).B(4000f).d(p1);
	                t2.c(ballPos);
	                GameState.instance.isCollided = true;
	                GameState.instance.isPocketing = false;
	                GameState.instance.isBallInHand = false;
	                GameState.instance.pocketedCount = ball.ballchoose;
	                GameState.instance.selectedBall = ballEntities.get(ball);
	                bestDist = d;
	            }
	        }
	        if (n >= 2) {
	            float d = app.util.E(start).s();
	            if (d < bestDist) {
	                p2.d(start);
	                t1.c(p2);
	                ballPos.E(p2).B(4000f).d(p2);
	                t2.c(ballPos);
	                GameState.instance.isCollided = true;
	                GameState.instance.isPocketing = false;
	                GameState.instance.isBallInHand = false;
	                GameState.instance.pocketedCount = ball.ballchoose;
	                GameState.instance.selectedBall = ballEntities.get(ball);
	                bestDist = d;
	            }
	        }
	    }
	    for (PoolHole h : holes) {
	        j0.n_2 p1 = new j0.n_2(), p2 = new j0.n_2();
	    	int n = intersectCircle(start, e, new j0.n_2(h.x, h.y), h.rad * h.rad, p1, p2);
	    	if (n >= 1) {
	    		float d = p1.E(start).s();
	    		if (d < bestDist) {
	    			bestDist = d;
	    			t1.c(p1.d(start));
	    			t2.c(t1);
	    			t3.c(t1);
	    			GameState.instance.isCollided = false;
	    			GameState.instance.isPocketing = true;
	    			GameState.instance.isBallInHand = false;
	    			GameState.instance.selectedHole = h;
	    		}
	        }
	        if (n >= 2) {
	        	float d = app.util.E(start).s();
	        	if (d < bestDist) {
	        		bestDist = d;
	        		t1.c(p2.d(start));
	        		t2.c(t1);

	        		GameState.instance.isCollided = false;
	        		GameState.instance.isPocketing = true;
	        		GameState.instance.isBallInHand = false;
	        		GameState.instance.selectedHole = h;
	        	}
	        }
	    }
	    for (PoolBlocker b : blockers) {
	    	j0.n_2 z = new j0.n_2(), v0 = new j0.n_2(b.x0, b.y0), v1 = new j0.n_2(b.x1, b.y1);
	    	j0.n_2 o1 = new j0.n_2(), o2 = new j0.n_2();
			j0.n_2 a = new j0.n_2(b.x0, b.y0);
			j0.n_2 a1 = new j0.n_2(b.x1, b.y1);
			// Each blocker is tested as two lines shifted by ±n at 47.15, plus circles of 47.15
			// around both ends.
			j0.n_2 n = new j0.n_2(a).E(a1).u(90f).B(47.15f);
	    	if (Geometry.intersectSegments(start, e, new j0.n_2(v0).d(n), new j0.n_2(v1).d(n), z)) {
	    		float d = app.data.E(start).s();
	    		if (d < bestDist) {
	    			bestDist = d;
	    			t1.c(z.d(start));
	    			t2.c(t1);
	    			blocker = b;
	    			GameState.instance.isCollided = false;
	    			GameState.instance.isPocketing = false;
	    			GameState.instance.isBallInHand = true;
	    			GameState.instance.selectedBlocker = blocker;
	    		}
	        }
	    	if (Geometry.intersectSegments(start, e, new j0.n_2(v0).E(n), new j0.n_2(v1).E(n), z)) {
	    		float d = app.data.E(start).s();
	    		if (d < bestDist) {
	    			bestDist = d;
	    			t1.c(z.d(start));
	    			t2.c(t1);
	    			blocker = b;
	    			GameState.instance.isCollided = false;
	    			GameState.instance.isPocketing = false;
	    			GameState.instance.isBallInHand = true;
	    			GameState.instance.selectedBlocker = blocker;
	    		}
	        }
	        int hits = intersectCircle(start, e, new j0.n_2(b.x0, b.y0), 47.15f * 47.15f, o1, o2);
	        if (hits >= 1) {
	        	float d = o1.E(start).s();
	        	if (d < bestDist) {
	        		bestDist = d;
	        		t1.c(o1.d(start));
	        		t2.c(t1);
	        		blocker = b;
	        		GameState.instance.isCollided = false;
	        		GameState.instance.isPocketing = false;
	        		GameState.instance.isBallInHand = true;
	        		GameState.instance.selectedBlocker = blocker;
	        	}
	        }
	        if (hits >= 2) {
	        	float d = o2.E(start).s();
	        	if (d < bestDist) {
	        		bestDist = d;
	        		t1.c(o2.d(start));
	        		t2.c(t1);
	        		blocker = b;
	        		GameState.instance.isCollided = false;
	        		GameState.instance.isPocketing = false;
	        		GameState.instance.isBallInHand = true;
	        		GameState.instance.selectedBlocker = blocker;
	        	}
	        }
	        hits = intersectCircle(start, e, new j0.n_2(b.x1, b.y1), 47.15f * 47.15f, o1, o2);
	        if (hits >= 1) {
	        	float d = o1.E(start).s();
	        	if (d < bestDist) {
	        		bestDist = d;
	        		t1.c(o1.d(start));
	        		t2.c(t1);
	        		blocker = b;
	        		GameState.instance.isCollided = false;
	        		GameState.instance.isPocketing = false;
	        		GameState.instance.isBallInHand = true;
	        		GameState.instance.selectedBlocker = blocker;
	        	}
	        }
	        if (hits >= 2) {
	        	float d = o2.E(start).s();
	        	if (d < bestDist) {
	        		bestDist = d;
	        		t1.c(o2.d(start));
	        		t2.c(t1);
	        		blocker = b;
	        		GameState.instance.isCollided = false;
	        		GameState.instance.isPocketing = false;
	        		GameState.instance.isBallInHand = true;
	        		GameState.instance.selectedBlocker = blocker;
	        	}
	        }
	    }


	    if (GameState.instance.isCollided) {
	    	j0.n_2 l1 = new j0.n_2(t1).E(start).B(400f);
	    	j0.n_2 l2 = new j0.n_2(t2).E(t1).B(400f);
	    	float af = l1.h(l2);
	    	if (Math.abs(af) <= 0.001f) {
	    		l1.t().B(4000f).d(start);
	    	} else {
	    		l2.B(l1.l(l2) / 400f);
	    		l1.E(l2);
	    		l1.t().B(4000f).d(t1);
			}
	    	reflectAimRay(t1, t2, 94.3f);
	        PoolCollisionSolver.traceReflection(blocker, blockers, holes, t1, l1, t3);
	    } else if (GameState.instance.isBallInHand) {
	    	j0.n_2 l1 = new j0.n_2(blocker.x0, blocker.y0);
			j0.n_2 l2 = new j0.n_2(blocker.x1, blocker.y1);
			j0.n_2 l3 = new j0.n_2(start);
			l1.E(l2);
			l3.E(t1);
			// 使用两个向量进行反射,向量方向是从反射线起点方向向量,向量长度是起点到反弹点距离.
			float angle = l1.h(l3);
			float signDir = 1;
			// Angles over 90 are folded and the turn is reversed. The turn is then 180 minus twice
			// the angle, so 30 gives 120 and 150 gives -120.
			if (angle > 90f) {
				signDir = -signDir;
				angle = (180 - angle);
			}
			angle *= 2;
			angle = signDir * (180 - angle);

	        l3.u(angle);
			l1 = new j0.n_2();
			l3.t().B(4000f).d(t1);

			PoolCollisionSolver.traceReflection(blocker, blockers, holes, t1, l3, l1);
			t3.c(l1);
	    } else {
	    	t3.c(t1);
		}

	}

	// 根据当前瞄准方向刷新瞄准辅助线
	private void updateAimGuide() {
		j0.n_2 cuePos = BallUtils.getBallPosition(GameState.instance.targetBall);
		j0.n_2 aimEnd = new j0.n_2(GameState.instance.xAxis);
		aimEnd.B(4000f);
		aimEnd.d(cuePos);
		GameState.instance.aimStart.c(cuePos);
		GameState.instance.aimHitPoint.c(aimEnd);
		traceAimPath(cuePos, aimEnd, GameState.instance.aimHitPoint, GameState.instance.aimTargetPoint, GameState.instance.aimEndPoint);
	}

	// 位置不与其它球、球袋、库边重叠且在可摆放区域内时才更新母球位置
	private void tryPlaceCueBall(j0.n_2 position) {
		for (PoolBall ball : balls) {
			if (ballEntities.get(ball).d(WhiteComponent.class) == null && ball.getPosition().n(position) < 94.3f) {
				return;
			}
		}
		for (PoolHole hole : holes) {
			if (hole.getPosition().n(position) < hole.rad) {
				return;
			}
		}
		for (PoolBlocker blocker : blockers) {
			if (Geometry.pointSegmentDistance(position.g, position.h, blocker.x0, blocker.y0, blocker.x1, blocker.y1) < 47.15f) {
				return;
			}
		}
		if (PolygonUtils.containsPoint(GameState.instance.playerName.vertices, position)) {
			GameState.instance.cueBallPosition.c(position);
		}
	}
}
