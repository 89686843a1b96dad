// Stand-in for gdx-video's Android player (not served anywhere): it decodes no picture; it opens the MP4 file,
// reads the clip's size and length from its header, reports the size, counts time while playing and reports the end.
package com.badlogic.gdx.video;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

public class VideoPlayerAndroid extends AbstractVideoPlayer {
    private FileHandle file;
    private int width, height;
    private long durationMs, positionMs;
    private boolean playing, ended;
    private CompletionListener completionListener;
    private VideoSizeListener sizeListener;

    @Override
    public boolean load(FileHandle file) throws FileNotFoundException {
        if (!file.exists()) throw new FileNotFoundException(file.path());
        ByteBuffer data = ByteBuffer.wrap(file.readBytes());
        if (!readBoxes(data, data.limit())) return false;
        this.file = file;
        positionMs = 0;
        ended = false;
        if (sizeListener != null) sizeListener.onVideoSize(width, height);
        return true;
    }

    /** Walks the MP4 boxes: mvhd gives the length, the first tkhd with a size gives the picture size. */
    private boolean readBoxes(ByteBuffer data, int end) {
        while (data.position() + 8 <= end) {
            int start = data.position();
            int size = data.getInt();
            String type = new String(new byte[]{data.get(), data.get(), data.get(), data.get()});
            if (size < 8 || start + size > end) return false;
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(data, start + size);
            } else if (type.equals("mvhd")) {
                int version = data.get();
                data.position(data.position() + 3 + (version == 1 ? 16 : 8));
                long timescale = data.getInt() & 0xffffffffL;
                long duration = version == 1 ? data.getLong() : data.getInt() & 0xffffffffL;
                durationMs = timescale == 0 ? 0 : duration * 1000 / timescale;
            } else if (type.equals("tkhd") && width == 0) {
                data.position(start + size - 8);
                width = data.getInt() >> 16;
                height = data.getInt() >> 16;
            }
            data.position(start + size);
        }
        return durationMs > 0;
    }

    @Override
    public void play() {
        if (file != null && !ended) playing = true;
    }

    /**
     * Here update only advances a clock by the frame's delta time and returns true on every call
     * while playing, whereas gdx-video's player decodes frames.
     */
    @Override
    public boolean update() {
        if (!playing) return false;
        positionMs += (long) (Gdx.graphics.getDeltaTime() * 1000);
        if (positionMs >= durationMs) {
            positionMs = durationMs;
            playing = false;
            ended = true;
            if (completionListener != null) completionListener.onCompletionListener(file);
        }
        return true;
    }

    /**
     * In this stub the texture is always null, while gdx-video's player returns the texture that
     * video frames are drawn into.
     */
    @Override
    public Texture getTexture() {
        return null;
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    @Override
    public int getCurrentTimestamp() {
        return (int) positionMs;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void resume() {
        play();
    }

    @Override
    public void stop() {
        playing = false;
        positionMs = 0;
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnVideoSizeListener(VideoSizeListener listener) {
        sizeListener = listener;
    }

    @Override
    public void dispose() {
        playing = false;
        file = null;
    }
}
