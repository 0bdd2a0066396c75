package com.igexin.sdk;

/**
 * Stand-in for Getui's configuration error.
 */
public class GetuiPushException extends Exception {
    public GetuiPushException(String message) {
        super(message);
    }
}
