package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for com.zzhoujay.richtext.RichText: shows HTML in a TextView (android.text.Html),
 * loads the images of its img tags with Glide into the text, and reports taps on an image to the
 * image click listener with all image URLs of the text.
 */
public class RichText {
    private static final Pattern IMG_TAG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Map<TextView, RichText> SHOWN = new WeakHashMap<>();
    private static Context appContext;
    private static boolean diskCache;

    private final RichTextConfig.RichTextConfigBuild config;
    private final WeakReference<TextView> textView;
    private final List<String> urls = new ArrayList<>();
    private final List<ImageDrawable> drawables = new ArrayList<>();
    private final Map<String, int[]> htmlSizes = new HashMap<>();
    private final List<CustomTarget<Bitmap>> targets = new ArrayList<>();
    private boolean recycled;

    RichText(RichTextConfig.RichTextConfigBuild config, TextView textView) {
        this.config = config;
        this.textView = new WeakReference<>(textView);
    }

    public static RichTextConfig.RichTextConfigBuild from(String source) {
        return new RichTextConfig.RichTextConfigBuild(source);
    }

    /** Lets loaded images be kept on disk; without it they are only kept in memory. */
    public static void initCacheDir(Context context) {
        appContext = context.getApplicationContext();
        diskCache = true;
    }

    /** Stops all image loads and drops the images held in memory. */
    public static void recycle() {
        for (RichText richText : new ArrayList<>(SHOWN.values())) {
            richText.cancel();
        }
        SHOWN.clear();
        if (appContext != null) {
            Glide.get(appContext).clearMemory();
        }
    }

    void show() {
        TextView tv = textView.get();
        if (appContext == null) appContext = tv.getContext().getApplicationContext();
        RichText previous = SHOWN.put(tv, this);
        if (previous != null) previous.cancel();
        readHtmlSizes();
        Spanned spanned = Html.fromHtml(config.source, Html.FROM_HTML_MODE_LEGACY, source -> {
            ImageDrawable drawable = new ImageDrawable();
            urls.add(source);
            drawables.add(drawable);
            return drawable;
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        boolean clickable = config.clickable != null ? config.clickable : config.imageClickListener != null;
        if (clickable) {
            List<String> imageUrls = Collections.unmodifiableList(urls);
            for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
                final int index = drawables.indexOf(span.getDrawable());
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (config.imageClickListener != null) config.imageClickListener.imageClicked(imageUrls, index);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }
                }, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        tv.setText(text);
        for (int i = 0; i < urls.size() && (i == 0 || !config.singleLoad); i++) {
            load(i);
        }
    }

    private void load(final int index) {
        if (recycled || index >= urls.size()) return;
        RequestBuilder<Bitmap> request = Glide.with(appContext).asBitmap().load(urls.get(index));
        if (config.cacheType == CacheType.none) request = request.skipMemoryCache(true);
        if (config.cacheType == CacheType.none || !diskCache) request = request.diskCacheStrategy(DiskCacheStrategy.NONE);
        targets.add(request.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                setImage(index, bitmap);
                if (config.singleLoad) load(index + 1);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (config.singleLoad) load(index + 1);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                drawables.get(index).image = null;
            }
        }));
    }

    private void setImage(int index, Bitmap bitmap) {
        TextView tv = textView.get();
        if (recycled || tv == null || SHOWN.get(tv) != this) return;
        float density = tv.getResources().getDisplayMetrics().density;
        int viewWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        if (viewWidth <= 0) viewWidth = tv.getResources().getDisplayMetrics().widthPixels;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] html = config.resetSize ? null : htmlSizes.get(urls.get(index));
        if (html != null) {
            w = html[0] * density;
            h = html[1] * density;
        }
        if (config.width > 0 && config.width != Integer.MAX_VALUE) w = config.width;
        if (config.height > 0 && config.height != Integer.MAX_VALUE) h = config.height;
        if (config.width == Integer.MAX_VALUE || (config.autoFix && w > viewWidth)) {
            h = h * viewWidth / w;
            w = viewWidth;
        }
        ImageDrawable drawable = drawables.get(index);
        BitmapDrawable image = new BitmapDrawable(tv.getResources(), bitmap);
        float fit = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
        if (config.scaleType == ImageHolder.ScaleType.fit_start) {
            image.setBounds(0, 0, Math.round(bitmap.getWidth() * fit), Math.round(bitmap.getHeight() * fit));
        } else {
            image.setBounds(0, 0, Math.round(w), Math.round(h));
        }
        drawable.image = image;
        drawable.border = config.showBorder;
        drawable.setBounds(0, 0, Math.round(w), Math.round(h));
        tv.setText(tv.getText());
    }

    private void cancel() {
        recycled = true;
        for (CustomTarget<Bitmap> target : targets) {
            Glide.with(appContext).clear(target);
        }
        targets.clear();
    }

    /** Reads width and height of each img tag, keyed by its src. */
    private void readHtmlSizes() {
        Matcher tag = IMG_TAG.matcher(config.source);
        while (tag.find()) {
            String src = attribute(tag.group(), "src", "[\"']([^\"']+)[\"']");
            String width = attribute(tag.group(), "width", "[\"']?(\\d+)");
            String height = attribute(tag.group(), "height", "[\"']?(\\d+)");
            if (src != null && width != null && height != null) {
                htmlSizes.put(src, new int[]{Integer.parseInt(width), Integer.parseInt(height)});
            }
        }
    }

    private static String attribute(String tag, String name, String value) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*" + value, Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /** The image of one img tag: empty until loaded. */
    private static final class ImageDrawable extends Drawable {
        private final Paint borderPaint = new Paint();
        /**
         * This is null until the bitmap arrives and again once Glide clears it, and nothing is
         * drawn while it is null, so a failed load stays empty; the library can instead show a
         * placeholder while loading and an error image on failure.
         */
        Drawable image;
        boolean border;

        ImageDrawable() {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(0xFFCCCCCC);
        }

        @Override
        public void draw(Canvas canvas) {
            if (image != null) image.draw(canvas);
            if (border) canvas.drawRect(getBounds(), borderPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
