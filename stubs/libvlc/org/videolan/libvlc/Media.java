/*
 * Stand-in for libVLC's Media: it keeps the address and the options it is given; getUri() and
 * getOptions() tell what the player was asked to play, and from where.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {
    private final Uri uri;
    private final List<String> options = new ArrayList<>();

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public void release() {
    }

    public Uri getUri() {
        return uri;
    }

    public List<String> getOptions() {
        return options;
    }
}
