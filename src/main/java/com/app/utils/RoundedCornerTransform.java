/*
 * Glide transformation that centre-crops a bitmap to the target's aspect ratio and paints it with
 * rounded corners. The constructor takes the pool and a base radius, and setCorners picks which
 * corners stay round. transform computes the crop size and draws the source through a translated
 * BitmapShader into a pooled bitmap. It then squares off the corners that were not chosen.
 */
package com.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundedCornerTransform  implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private float radius; // 圆角弧度
    private boolean rightTopCorner;
    private boolean leftBottomCorner;
    private boolean rightBottomCorner;
    /**
     * All four flags default to false, so until setCorners is called every corner is painted
     * square.
     */
    private boolean leftTopCorner;

    /**
     * 设置圆角半径
     */
    public RoundedCornerTransform(Context context, float radius) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    /**
     * 选择性设置某个方向的圆角
     */
    public void setCorners(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.leftTopCorner = leftTop;
        this.rightTopCorner = rightTop;
        this.leftBottomCorner = leftBottom;
        this.rightBottomCorner = rightBottom;
    }



    @NonNull
    @Override
    public Resource<Bitmap> transform(
            @NonNull Context context,
            @NonNull Resource<Bitmap> resource,
            int outWidth,
            int outHeight
    ) {

        Bitmap source = resource.get();

        int finalWidth, finalHeight;

        // Example: a 1000x800 source and a 200x100 target give scale 0.5, width 1000 and height
        // 500. A 1000x400 source would overflow that height, so the height becomes 400 and the
        // width 400*2 = 800.
        if (outWidth > outHeight) {
            float scale = (float) outHeight / (float) outWidth;
            finalWidth = source.getWidth();
            finalHeight = (int) (source.getWidth() * scale);
            if (finalHeight > source.getHeight()) {
                finalHeight = source.getHeight();
                finalWidth = (int) (source.getHeight() * ((float) outWidth / (float) outHeight));
            }
        } else if (outWidth < outHeight) {
            // 图片高比较大，要按 height 为基准适配
            float scale = (float) outWidth / (float) outHeight;
            finalWidth = (int) (source.getHeight() * scale);
            finalHeight = source.getHeight();
            if (finalWidth > source.getWidth()) {
                finalWidth = source.getWidth();
                finalHeight = (int) (source.getWidth() * ((float) outHeight / (float) outWidth));
            }
        } else {
            // 等宽等高
            finalWidth = Math.min(source.getWidth(), source.getHeight());
            finalHeight = finalWidth;
        }

        // The stored field itself is multiplied, e.g. a finalHeight of 400 over an outHeight of
        // 100 makes the radius four times larger.
        radius *= (float) finalHeight / outHeight;// 按裁剪后的像素尺寸缩放圆角半径

        // 2. 从池中获取一个 Bitmap（复用内存）
        Bitmap output = bitmapPool.get(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        // Either way the bitmap is exactly finalWidth by finalHeight in ARGB_8888, so the canvas
        // below has the size of the crop.
        if (output == null) {
            // 池里没有匹配尺寸的 Bitmap，只能新建
            output = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // CLAMP repeats edge pixels if drawing reaches past the source; the centred crop keeps
        // drawing inside it.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Subtracting half the trimmed size on each side centres the crop. For the 1000x400 source
        // cropped to 800 wide, dx = 100 and the shader shifts left by 100.
        int dx = (source.getWidth() - finalWidth) / 2;
        int dy = (source.getHeight() - finalHeight) / 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(
                rectF,
                radius,
                radius,
                paint
        );

        // Each disabled corner is refilled with a radius-by-radius square drawn with the same
        // shader paint, which paints the image pixels back over the cut-away corner.
        if(!leftTopCorner){
            // 左上绘制矩形覆盖圆角
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if(!rightTopCorner){
            // 右上绘制矩形覆盖圆角
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }
        if(!leftBottomCorner){
            // 左下绘制矩形覆盖圆角
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        if(!rightBottomCorner){
            // 右下绘制矩形覆盖圆角
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }
        // 5. 用 BitmapResource 包装，和 Glide 池配合
        return BitmapResource.obtain(output, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // 不写入缓存 Key
    }
}
