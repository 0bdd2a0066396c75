package com.zzhoujay.richtext;

/**
 * Replacement for RichText's ImageHolder: only the image scale types.
 */
public class ImageHolder {
    /** fit_xy stretches an image over its box; fit_start keeps its ratio at the box's start. */
    public enum ScaleType {
        fit_xy, fit_start
    }
}
