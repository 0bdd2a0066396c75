package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

/**
 * Stand-in for Getui's push manager. There is no push server: initialize gives this install a
 * client id (kept in preferences), push can be switched off (then GTIntentService drops
 * messages) and on again, and feedback is not sent.
 * Messages reach the app through {@link GTIntentService}.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final String PREFS = "getui";

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("cid", null) == null) {
            // The id is made on the device at once, so getClientid never returns null after
            // initialize, unlike Getui, whose client id comes from its server after registration.
            prefs.edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** Fails unless the manifest declares a PushService and a GTIntentService subclass. */
    public void checkManifest(Context context) throws GetuiPushException {
        boolean push = false;
        boolean intent = false;
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo info : services) {
                    Class<?> type = Class.forName(info.name);
                    push |= PushService.class.isAssignableFrom(type);
                    intent |= GTIntentService.class.isAssignableFrom(type);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new GetuiPushException(e.toString());
        }
        if (!push || !intent) {
            throw new GetuiPushException("PushService or GTIntentService missing in the manifest");
        }
    }

    public String getClientid(Context context) {
        return prefs(context).getString("cid", null);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", true);
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        // Always false here and nothing is sent, unlike Getui, which reports the action to its
        // server.
        return false;
    }
}
