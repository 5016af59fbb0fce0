/*
 * Stand-in for libVLC's MediaPlayer: it decodes nothing; it holds the media it is given and its
 * play, pause and stop state, and attaches its video output to the views it is handed.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    private final VideoOutput vout = new VideoOutput();
    private Media media;
    private boolean playing;
    private float position;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
        position = 0;
    }

    public Media getMedia() {
        return media;
    }

    /**
     * play only records a flag, set to true when a media is set; libVLC would start playback.
     */
    public void play() {
        playing = media != null;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        position = 0;
    }

    public void release() {
        stop();
        vout.detachViews();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Nothing is decoded, so the length is unknown: 0 ms. */
    public long getLength() {
        return 0;
    }

    /**
     * The position stays where it was set and is reset to 0 by setMedia and stop, unlike libVLC,
     * where it moves on while media plays.
     */
    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public void detachViews() {
        vout.detachViews();
    }

    private static class VideoOutput implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        private SurfaceView view;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoView) {
            view = videoView;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews() {
            if (view != null && !attached) {
                attached = true;
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onSurfacesCreated(this);
                }
            }
        }

        @Override
        public void detachViews() {
            if (attached) {
                attached = false;
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onSurfacesDestroyed(this);
                }
            }
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }
}
