// Stand-in for gdx-video's VideoPlayer API (no served build has this API): only the members the game and the copied gdx-video classes call.
package com.badlogic.gdx.video;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

import java.io.FileNotFoundException;

public interface VideoPlayer extends Disposable {
    interface CompletionListener {
        void onCompletionListener(FileHandle file);
    }

    interface VideoSizeListener {
        void onVideoSize(float width, float height);
    }

    boolean load(FileHandle file) throws FileNotFoundException;

    boolean play(FileHandle file) throws FileNotFoundException;

    void play();

    boolean update();

    Texture getTexture();

    void setFilter(Texture.TextureFilter minFilter, Texture.TextureFilter magFilter);

    int getVideoWidth();

    int getVideoHeight();

    int getCurrentTimestamp();

    boolean isPlaying();

    void pause();

    void resume();

    void stop();

    void setOnCompletionListener(CompletionListener listener);

    void setOnVideoSizeListener(VideoSizeListener listener);
}
