package com.zzhoujay.richtext;

import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnImageClickListener;

/**
 * Replacement for RichText's settings: the builder that {@link RichText#from} returns.
 */
public final class RichTextConfig {
    private RichTextConfig() {
    }

    public static final class RichTextConfigBuild {
        final String source;
        boolean autoFix = true;
        boolean resetSize;
        Boolean clickable;
        boolean singleLoad = true;
        boolean showBorder;
        CacheType cacheType = CacheType.all;
        ImageHolder.ScaleType scaleType = ImageHolder.ScaleType.fit_xy;
        int width = Integer.MIN_VALUE;
        int height = Integer.MIN_VALUE;
        OnImageClickListener imageClickListener;

        RichTextConfigBuild(String source) {
            this.source = source == null ? "" : source;
        }

        /** Shrinks images wider than the TextView to its width. Default true. */
        public RichTextConfigBuild autoFix(boolean autoFix) {
            this.autoFix = autoFix;
            return this;
        }

        /** Ignores the width and height attributes of the img tags. Default false. */
        public RichTextConfigBuild resetSize(boolean resetSize) {
            this.resetSize = resetSize;
            return this;
        }

        /** Whether images react to taps; by default they do when an image click listener is set. */
        public RichTextConfigBuild clickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        /** true: images load one after another; false: all at once. Default true. */
        public RichTextConfigBuild singleLoad(boolean singleLoad) {
            this.singleLoad = singleLoad;
            return this;
        }

        /** Draws a thin frame around each image. Default false. */
        public RichTextConfigBuild showBorder(boolean showBorder) {
            this.showBorder = showBorder;
            return this;
        }

        public RichTextConfigBuild cache(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public RichTextConfigBuild scaleType(ImageHolder.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /** Image box: Integer.MAX_VALUE fills the TextView width, Integer.MIN_VALUE wraps the image. */
        public RichTextConfigBuild size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public RichTextConfigBuild imageClick(OnImageClickListener listener) {
            this.imageClickListener = listener;
            return this;
        }

        /** Shows the HTML in the TextView and starts loading its images. */
        public RichText into(TextView textView) {
            RichText richText = new RichText(this, textView);
            richText.show();
            return richText;
        }
    }
}
