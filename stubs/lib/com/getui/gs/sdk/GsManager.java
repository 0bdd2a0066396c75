package com.getui.gs.sdk;

import android.content.Context;

/**
 * Stand-in for Getui GS (statistics). Nothing is collected or sent.
 */
public class GsManager {
    private static final GsManager INSTANCE = new GsManager();

    public static GsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
