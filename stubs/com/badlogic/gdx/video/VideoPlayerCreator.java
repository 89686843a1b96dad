// Stand-in for gdx-video's VideoPlayerCreator: on Android it hands out the stand-in player below.
package com.badlogic.gdx.video;

public final class VideoPlayerCreator {
    private VideoPlayerCreator() {
    }

    public static VideoPlayer createVideoPlayer() {
        return new VideoPlayerAndroid();
    }
}
