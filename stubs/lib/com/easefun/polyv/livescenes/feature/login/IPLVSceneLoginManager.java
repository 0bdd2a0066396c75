package com.easefun.polyv.livescenes.feature.login;

/** Stand-in for the Polyv live SDK login manager interface (com.easefun.polyv.livescenes.feature.login.IPLVSceneLoginManager). */
public interface IPLVSceneLoginManager {
    void loginLive(String appId, String appSecret, String userId, String channelId, OnLoginListener<PolyvLiveLoginResult> listener);

    void destroy();

    interface OnLoginListener<T> {
        void onLoginSuccess(T result);

        void onLoginFailed(String msg, Throwable throwable);
    }
}
