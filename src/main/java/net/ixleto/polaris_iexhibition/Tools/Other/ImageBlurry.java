/*
 * Decodes a fixed drawable resource, blurs it with NativeStackBlur at radius 20 and sets the
 * result as the given view's background. The context passed in supplies the resources both for
 * decoding and for the BitmapDrawable.
 */
package net.ixleto.polaris_iexhibition.Tools.Other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.commit451.nativestackblur.NativeStackBlur;

import net.ixleto.polaris_iexhibition.R;

/**
 * 将指定图片模糊在指定组件上使用。
 */
public class ImageBlurry {
    private Context mContext;

    public ImageBlurry(Context context) {
        mContext = context;
    }

    /**
     * 将模糊后的导航栏头部背景图设为目标组件的背景。
     *
     * @param inView 目标的{@link View}组件。
     */
    public void blur(View inView) {
        float radius = 20;
        float scaleFactor = 8;

        Bitmap overlay;

        Bitmap sentBitmap=BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.navigation_view_header_background);
        // The view must already be measured, because a zero measured width or height makes
        // Bitmap.createBitmap throw.
        overlay = Bitmap.createBitmap(inView.getMeasuredWidth(),
                inView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-inView.getLeft(), -inView.getTop());
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sentBitmap, 0, 0, paint);

        // The background comes from blurring the full-size decoded resource, not from the scaled
        // overlay drawn above.
        overlay=NativeStackBlur.process(sentBitmap, (int) radius);

        BitmapDrawable bg = new BitmapDrawable(mContext.getResources(), overlay);
        inView.setBackground(bg);
    }
}
