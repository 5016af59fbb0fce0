/*
 * Stand-in for libVLC's Media: it keeps the address and the options it is given; getUri() tells
 * what the player was asked to play.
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
}
