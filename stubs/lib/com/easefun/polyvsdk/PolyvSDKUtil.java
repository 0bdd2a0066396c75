package com.easefun.polyvsdk;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stand-in for the Polyv VOD SDK utilities (com.easefun.polyvsdk.PolyvSDKUtil). */
public class PolyvSDKUtil {
    /** The metadata of a vid (see Video); an empty vid throws, as an unknown video would. */
    public static Video loadVideoJSON2Video(String vid) {
        if (vid == null || vid.trim().isEmpty()) {
            throw new IllegalArgumentException("vid is empty");
        }
        return new Video(vid.trim());
    }

    /** The stack trace of e followed by the code. */
    public static String getExceptionFullMessage(Throwable e, int code) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out + " (code " + code + ")";
    }
}
