/*
 * Scene2d Group that plays a video through a gdx-video VideoPlayer and draws each decoded frame
 * scaled to cover the whole screen at the video's aspect ratio. Any overflow is split evenly
 * between both sides. play loads the internal file kaichang.mp4. The player's size callback then
 * marks the actor as prepared and computes the scaled size and the offset that draw uses. draw has
 * to run every frame, because it also advances the player. Playback controls and the completion
 * listener pass straight through to the player, and dispose releases it.
 */
package com.garrevio.club.pool.video;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.files.FileHandle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.video.VideoPlayer;
import com.badlogic.gdx.video.VideoPlayerCreator;

import java.io.FileNotFoundException;

public class VideoActor extends Group {
    VideoPlayer videoPlayer;
    private float widthScl = 0, heightScl = 0, w = 0, h = 0, scl = 0, sclGdx = 0;
    public float fitScale = 0;
    private boolean frameDrawn = false, flag = false;
    boolean prepared;

    public VideoActor() {
        videoPlayer = VideoPlayerCreator.createVideoPlayer();
        videoPlayer.setOnCompletionListener(new VideoPlayer.CompletionListener() {
            @Override
            public void onCompletionListener(FileHandle file) {
                // Default listener only logs. setCompletionListener replaces it.
                Gdx.app.log("VideoTest", file.name() + " fully played.");
            }
        });

        videoPlayer.setOnVideoSizeListener(new VideoPlayer.VideoSizeListener() {
            @Override
            public void onVideoSize(float width, float height) {

                prepared = true;
                // Example: a 1920x1080 video on a 720x1280 screen gives scl 1.78 against sclGdx
                // 0.5625. The frame is fitted to the height with fitScale ≈ 1.185, so its width is
                // about 2276 and w is about -778, pushing equal parts past each side.
                scl = width / height;
                sclGdx = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
                if (sclGdx < scl) {
                    fitScale = (float) Gdx.graphics.getHeight() / height;
                    widthScl = fitScale * width;
                    w = ((float) Gdx.graphics.getWidth() - widthScl) / 2;
                    setSize(widthScl, Gdx.graphics.getHeight());
                } else {
                    fitScale = (float) Gdx.graphics.getWidth() / width;
                    heightScl = fitScale * height;
                    h = ((float) Gdx.graphics.getHeight() - heightScl) / 2;
                    setSize(Gdx.graphics.getWidth(), heightScl);
                }
                // 1: centre alignment
                setPosition(360, 640, 1);
            }
        });
    }

    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setCompletionListener(VideoPlayer.CompletionListener completeListener) {
        videoPlayer.setOnCompletionListener(completeListener);
    }

    public void dispose() {
        videoPlayer.dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // update advances decoding, so getTexture below returns the current frame.
        videoPlayer.update();
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // Flush commits sprites already batched so they are drawn before the video frame.
        batch.flush();
        batch.getShader().bind();

        if (videoPlayer.isPlaying()) {
            Texture tex = videoPlayer.getTexture();
            videoPlayer.getCurrentTimestamp();
            if (tex != null) {
                // Set once a frame is available and never cleared.
                frameDrawn = true;

                // Uses the same branch and values as the size callback. The frame is drawn in
                // screen coordinates, not at the actor's position.
                if (sclGdx < scl) {
                    batch.draw(tex, w, 0, widthScl, Gdx.graphics.getHeight());

                } else {
                    batch.draw(tex, 0, h, Gdx.graphics.getWidth(), heightScl);

                }
                // Flushes so the video frame is drawn before anything batched afterwards.
                batch.flush();
            }
        }
    }

    public int getCurrentVideoTime() {
        return videoPlayer.getCurrentTimestamp();
    }

    public boolean hasDrawnFrame() {
        return frameDrawn;
    }

    public void pause() {
        videoPlayer.pause();
    }

    public void play() {
        try {
            flag = true;
            videoPlayer.load(Gdx.files.internal("kaichang.mp4"));
        } catch (FileNotFoundException e) {
            // A missing file is only printed; prepared stays false because no size callback
            // arrives.
            e.printStackTrace();
        }
    }

    public void resume() {
        videoPlayer.resume();
    }

    public void start() {
        videoPlayer.play();
    }

}
