// Stand-in for libVLC's player event dispatcher (org.videolan.libvlc); no player here sends events.
package org.videolan.libvlc;

import android.os.Handler;

public class EventHandler {
    private static EventHandler instance = null;

    public static synchronized EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    /**
     * Nothing registers handlers in this stand-in, so there is none to drop.
     */
    public void removeHandler(Handler handler) {
    }
}
