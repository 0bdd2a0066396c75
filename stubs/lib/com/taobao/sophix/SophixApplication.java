package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;

/**
 * Stand-in for Sophix's stub Application (hot-fix SDK, no patch ever loads). It creates the
 * Application named by the {@link SophixEntry} class nested in the subclass, gives it this
 * application's base context and runs its onCreate, so that class works as the real application.
 */
public class SophixApplication extends Application {
    private Application realApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            for (Class<?> nested : getClass().getDeclaredClasses()) {
                SophixEntry entry = nested.getAnnotation(SophixEntry.class);
                if (entry != null) {
                    realApplication = (Application) entry.value().getDeclaredConstructor().newInstance();
                    Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                    attach.setAccessible(true);
                    attach.invoke(realApplication, base);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the @SophixEntry application", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (realApplication != null) {
            realApplication.onCreate();
        }
    }
}
