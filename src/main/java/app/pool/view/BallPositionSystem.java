/*
 * Each update, for every entity holding both PoolBall and BallComponent, centres the ball's actor
 * on the ball's x and y and loads the actor's transform matrix from the ball's quaternion with y
 * negated, so the drawn balls follow the simulated ones.
 */
package app.pool.view;

import com.badlogic.gdx.utils.Align;
import com.garrevio.club.pool.component.BallComponent;
import com.garrevio.club.pool.component.PoolBall;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.math.Vector2;

public class BallPositionSystem extends EntitySystem{

	@Override
	public void update (float deltaTime) {
		
		for (Entity entity : getEngine().getEntitiesFor(Family.all(PoolBall.class, BallComponent.class).get())){
			PoolBall ball = entity.getComponent(PoolBall.class);
			BallComponent actor = entity.getComponent(BallComponent.class);
			Vector2 position = new Vector2(ball.x ,ball.y );
			actor.actor.setPosition(position.x, position.y, Align.center);
			actor.actor.transform.matrix.set(ball.quat.x, -ball.quat.y, ball.quat.z, ball.quat.w);
		}
				
	}
	

	
}
