/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc), whose native libraries cannot load on this
 * host: a plain handle that the players are created with; it decodes nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
