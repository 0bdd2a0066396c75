package com.easefun.polyv.livescenes.feature.login;

import android.os.Handler;
import android.os.Looper;

import com.easefun.polyv.livescenes.config.PolyvLiveChannelType;

/**
 * Stand-in for the Polyv live SDK login (com.easefun.polyv.livescenes.feature.login.PLVSceneLoginManager).
 * The live service can't be reached: on the next main-loop turn a login with an account and a
 * channel id succeeds as a cloud-class channel, one with an empty value fails.
 */
public class PLVSceneLoginManager implements IPLVSceneLoginManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void loginLive(String appId, String appSecret, String userId, String channelId, OnLoginListener<PolyvLiveLoginResult> listener) {
        handler.post(() -> {
            if (isEmpty(appId) || isEmpty(appSecret) || isEmpty(userId) || isEmpty(channelId)) {
                listener.onLoginFailed("登录失败：账号或频道号为空", new IllegalArgumentException("empty login value"));
            } else {
                listener.onLoginSuccess(new PolyvLiveLoginResult(PolyvLiveChannelType.CLOUD_CLASS));
            }
        });
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
