/*
 * Base for video players that keeps one texture filter pair, starting both min and mag at Linear,
 * and pushes it to the current texture when it changes. The deprecated play(FileHandle) chains
 * load() and then play().
 */
package com.badlogic.gdx.video;

import com.badlogic.gdx.files.FileHandle;

import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Texture;

import java.io.FileNotFoundException;

public abstract class AbstractVideoPlayer implements VideoPlayer {
	protected Texture.TextureFilter minFilter;
	protected Texture.TextureFilter magFilter = minFilter = Texture.TextureFilter.Linear;
	
	@Deprecated
	@Override
	public final boolean play(FileHandle file) throws FileNotFoundException {
		// play() runs only when load reports success, and that result is returned so the caller
		// can tell a failed load.
		boolean success = load(file);
		if(success){
			play();
		}		
		return success;
	}

	@Override
	public void setFilter(final Texture.TextureFilter minFilter, final Texture.TextureFilter magFilter) {
		// Only a real change touches the texture; while getTexture() is null the new filters are
		// just stored.
		if(this.minFilter != minFilter || this.magFilter != magFilter){
			this.minFilter = minFilter;
			this.magFilter = magFilter;
			
			final GLTexture texture = getTexture();
			if(texture!=null){
				texture.setFilter(minFilter, magFilter);
			}
		}
	}
}
