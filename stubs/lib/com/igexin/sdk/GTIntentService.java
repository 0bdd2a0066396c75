package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for Getui's message receiver service (push). No push server exists; a pass-through
 * message is delivered by starting the app's subclass with an intent that carries a
 * {@link GTTransmitMessage} under {@link #EXTRA_MESSAGE}, e.g. from a test.
 */
public abstract class GTIntentService extends Service {
    public static final String EXTRA_MESSAGE = "com.igexin.sdk.message";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object message = intent == null ? null : intent.getSerializableExtra(EXTRA_MESSAGE);
        // Only pass-through messages are delivered here, and the other callbacks are never called,
        // whereas the Getui SDK also reports the client id, online state, command results and
        // notifications through them.
        if (message instanceof GTTransmitMessage && PushManager.getInstance().isPushTurnedOn(this)) {
            onReceiveMessageData(this, (GTTransmitMessage) message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
