/*
 * Scene2d actor that shows a VideoPlayer's frames. act() calls the player's update() once per
 * stage tick, and draw() paints the player's current texture over the actor's bounds, tinted by
 * the actor's colour. The player is required at construction.
 */
package com.badlogic.gdx.video.scenes.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.video.VideoPlayer;

public class VideoActor extends Actor {

	private final VideoPlayer player;

	public VideoActor(final VideoPlayer player) {
		super();
		if(player == null)
			throw new GdxRuntimeException("VideoActor: player must not be null!");

		this.player = player;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		player.update();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		final Texture texture = player.getTexture();
		// While the player has no texture, the actor draws nothing.
		if(texture == null)
			return;

		final Color color = getColor();
		// Alpha is multiplied by parentAlpha so that a fading group fades the video too; for
		// example, a=1 inside a parent at 0.5 draws at 0.5.
		batch.setColor(color.r, color.g, color.b, color.a*parentAlpha);
		// The source region is the video's width and height from the texture origin, and it is
		// stretched to the actor's width and height.
		batch.draw(texture, getX(), getY(), getWidth(), getHeight(), 0, 0, player.getVideoWidth(), player.getVideoHeight(), false, false);
	}

	public VideoPlayer getVideoPlayer() {
		return player;
	}
}
