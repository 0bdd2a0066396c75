package com.easefun.polyv.livecommon.module.config;

import android.app.Application;

/** Stand-in for the Polyv live demo's SDK setup (com.easefun.polyv.livecommon.module.config.PLVLiveSDKConfig): keeps the parameters. */
public class PLVLiveSDKConfig {
    private static Parameter parameter;

    public static void init(Parameter parameter) {
        PLVLiveSDKConfig.parameter = parameter;
    }

    public static class Parameter {
        final Application application;
        boolean openDebugLog;
        boolean enableHttpDns;

        public Parameter(Application application) {
            this.application = application;
        }

        public Parameter isOpenDebugLog(boolean open) {
            openDebugLog = open;
            return this;
        }

        public Parameter isEnableHttpDns(boolean enable) {
            enableHttpDns = enable;
            return this;
        }
    }
}
