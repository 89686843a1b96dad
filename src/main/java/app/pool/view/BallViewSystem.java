/*
 * Keeps scene actors matched to engine entities and turns ball actors each frame. Both listeners
 * are registered only in addedToEngine, so a system built but never added to an engine attaches
 * and detaches nothing. One listener puts BallComponent actors on the stage and removes them; the
 * other places ActorComponent actors on the item layer or the stage. Each update then copies ball
 * rotations into actor transforms and sends balls whose vis is below 0.5 to the hidden layer.
 */
package app.pool.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.garrevio.club.pool.component.ActorComponent;
import com.garrevio.club.pool.component.BallComponent;
import com.garrevio.club.pool.component.ItemComponent;
import com.garrevio.club.pool.component.PoolBall;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntityListener;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.Family;

public class BallViewSystem extends EntitySystem{

	public BoardRenderer stage;

	private EntityListener ballListener, actorListener;

	private Group itemLayer;
	private Group hiddenLayer;
	
	public BallViewSystem(BoardRenderer stage, Group itemLayer, Group hiddenLayer){
		this.stage = stage;
		this.itemLayer = itemLayer;
		this.hiddenLayer = hiddenLayer;
	}
	
	@Override
	public void addedToEngine(final Engine engine){
		
		ballListener = new EntityListener(){
			@Override
			public void entityRemoved(Entity entity) {
				BallComponent ball = entity.getComponent(BallComponent.class);
				// Detaches the actor from whichever group holds it, so this works whether the ball
				// sits on the stage or on the hidden layer.
				ball.actor.remove();
			}

			@Override
			public void entityAdded(Entity entity) {
				BallComponent ball = entity.getComponent(BallComponent.class);
				stage.addActor(ball.actor);
			}
			
		};
		engine.addEntityListener(Family.all(BallComponent.class).get(), ballListener);
		
		actorListener = new EntityListener(){
			@Override
			public void entityRemoved(Entity entity) {
				ActorComponent a = entity.getComponent(ActorComponent.class);
				// When a removeAction is set, this code leaves the actor attached and hands its
				// removal over to that action.
				if(a.removeAction==null)a.actor.remove();
				else a.removeAction.run();
			}
			@Override
			public void entityAdded(Entity entity) {
				ActorComponent a = entity.getComponent(ActorComponent.class);
				// items go to their own layer, everything else to the stage
				if(entity.getComponent(ItemComponent.class)!=null)
					itemLayer.addActor(a.actor);
				else stage.addActor(a.actor);
			}
			
		};
		engine.addEntityListener(Family.all(ActorComponent.class).get(), actorListener);
	
	}
	
	@Override
	public void update (float deltaTime) {

		for (Entity entity : getEngine().getEntitiesFor(Family.all(PoolBall.class, BallComponent.class).get())){
			PoolBall ball = entity.getComponent(PoolBall.class);
			BallComponent actor = entity.getComponent(BallComponent.class);
			// Only the rotation is loaded here; the actor's position is not touched by this
			// system.
			actor.actor.transform.matrix.set(ball.quat.x, -ball.quat.y, ball.quat.z, ball.quat.w);
			// balls fading out are moved to the hidden layer
			if(ball.vis<.5f)
				hiddenLayer.addActor(actor.actor);
	
		}
			
	}			
	
}
