package com.ut.device;

import android.content.Context;

/**
 * Replacement for the com.ut.device entry of the UTDID SDK; the same id as
 * com.ta.utdid2.device.UTDevice.
 */
public class UTDevice {
    public static String getUtdid(Context context) {
        return com.ta.utdid2.device.UTDevice.getUtdid(context);
    }
}
