package com.easefun.polyvsdk;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Polyv VOD SDK client (com.easefun.polyvsdk.PolyvSDKClient): holds the account
 * settings, the viewer id and the folder downloads are written to. Nothing is sent anywhere.
 */
public class PolyvSDKClient {
    private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();

    private String viewerId = "";
    private Context appContext;
    private boolean multiDownloadAccount;
    private File downloadDir;

    public static PolyvSDKClient getInstance() {
        return INSTANCE;
    }

    /** The account settings; the stand-in serves no account-bound data, so they are not kept. */
    public void settingsWithConfigString(String config, String userId, String secret) {
    }

    public void initSetting(Context context) {
        appContext = context.getApplicationContext();
    }

    public String getViewerId() {
        return viewerId;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId == null ? "" : viewerId;
    }

    public void openMultiDownloadAccount(boolean open) {
        multiDownloadAccount = open;
    }

    public boolean isMultiDownloadAccount() {
        return multiDownloadAccount;
    }

    /** Sets the folder downloads are written to, and makes it. */
    public void setDownloadDir(File dir) {
        downloadDir = dir;
        if (dir != null) dir.mkdirs();
    }

    /** The set folder, else "easefundownload" in the app's external (or internal) files folder; null before any context is known. */
    public File getDownloadDir() {
        if (downloadDir != null || appContext == null) {
            return downloadDir;
        }
        File base = appContext.getExternalFilesDir(null);
        return new File(base != null ? base : appContext.getFilesDir(), "easefundownload");
    }

    void rememberContext(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }
}
