package com.easefun.polyvsdk.marquee;

/**
 * Stand-in for the Polyv VOD SDK marquee settings (com.easefun.polyvsdk.marquee.PolyvMarqueeItem).
 * PolyvMarqueeView draws the text with its size, colour and alpha; it moves the text to a new
 * place every interval + lifeTime ms. The other settings are kept as given.
 */
public class PolyvMarqueeItem {
    String text = "";
    int size = 14;
    int color = 0xFFFFFFFF;
    int textAlpha = 100;
    int interval = 1000;
    int lifeTime = 1000;
    int style;
    int duration;
    int tweenTime;
    int reappearTime;
    boolean hasStroke;
    boolean blurStroke;
    int strokeWidth;
    int strokeColor;
    int strokeAlpha;

    public PolyvMarqueeItem setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    /** Text size in sp. */
    public PolyvMarqueeItem setSize(int size) {
        this.size = size;
        return this;
    }

    public PolyvMarqueeItem setColor(int color) {
        this.color = color;
        return this;
    }

    /** Alpha of the text, 0..100. */
    public PolyvMarqueeItem setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
        return this;
    }

    public PolyvMarqueeItem setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public PolyvMarqueeItem setLifeTime(int lifeTime) {
        this.lifeTime = lifeTime;
        return this;
    }

    public PolyvMarqueeItem setStyle(int style) {
        this.style = style;
        return this;
    }

    public PolyvMarqueeItem setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public PolyvMarqueeItem setTweenTime(int tweenTime) {
        this.tweenTime = tweenTime;
        return this;
    }

    public PolyvMarqueeItem setReappearTime(int reappearTime) {
        this.reappearTime = reappearTime;
        return this;
    }

    public PolyvMarqueeItem setHasStroke(boolean hasStroke) {
        this.hasStroke = hasStroke;
        return this;
    }

    public PolyvMarqueeItem setBlurStroke(boolean blurStroke) {
        this.blurStroke = blurStroke;
        return this;
    }

    public PolyvMarqueeItem setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public PolyvMarqueeItem setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public PolyvMarqueeItem setStrokeAlpha(int strokeAlpha) {
        this.strokeAlpha = strokeAlpha;
        return this;
    }
}
