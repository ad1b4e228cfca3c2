/*
 * Builds a rectangular drawable filled with a linear gradient of one color. The gradient's alpha
 * rises along a cubic curve from zero up to the color's own alpha. The gravity bits decide which
 * edges the gradient runs between. The shader factory turns those unit-square endpoints into pixel
 * positions whenever the drawable is resized.
 */
package net.ixleto.polaris_iexhibition.Tools.BackgroundScrim;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

/**
 * scrim相关的工具代码。
 */
public class ScrimUtil {
    /**
     * 构造立方体比例的渐变scrim，修改提供的颜色来产生从完全不透明的到其完全透明的对应颜色的渐变。
     *
     * @param color       最大不透明度的颜色
     * @param numStops    渐变中的停止数量，最小为2
     * @param gravity     scrim由提供的{@link android.view.Gravity}的方向控制。当前不支持“填充”，不透明将始终起始于视图的边界。
     * @return            一个矩形{@link Drawable}包含指定的scrim
     */
    public static Drawable makeCubicGradientScrimDrawable(int color, int numStops, int gravity) {

        // 渐变起止位置
        float left = 0f;
        float right = 0f;
        float top = 0f;
        float bottom = 0f;

        // Raising numStops to at least 2 keeps the divisor numStops - 1 below from being zero.
        numStops = Math.max(numStops, 2);
        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        final int[] stopColors = new int[numStops];

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);

        for (int i = 0; i < numStops; i++) {
            // 不透明度沿渐变按立方曲线变化
            final float x = i * 1f / (numStops - 1);
            final float opacity = MathUtil.constrain(0, 1, (float) Math.pow(x, 3));
            stopColors[i] = Color.argb((int) (alpha * opacity), red, green, blue);
        }

        // The first stop is transparent and the last opaque, so LEFT puts the start at the right
        // edge and the end at the left, making the gravity side opaque; an axis with no matching
        // bit keeps 0 at both ends and the gradient has no extent along it.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                left = 1;
                right = 0;
                break;
            case Gravity.RIGHT:
                left = 0;
                right = 1;
                break;
        }

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                top = 1;
                bottom = 0;
                break;
            case Gravity.BOTTOM:
                top = 0;
                bottom = 1;
                break;
        }

        final float gradStartX = left;
        final float gradStartY = top;
        final float gradEndX = right;
        final float gradEndY = bottom;

        paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {

                // Null positions spread the stop colors evenly between the two endpoints, and
                // CLAMP holds the edge colors beyond them.
                return new LinearGradient(gradStartX * width, gradStartY * height, gradEndX
                        * width, gradEndY * height, stopColors, null, Shader.TileMode.CLAMP);
            }
        });

        return paintDrawable;

    }

    private ScrimUtil() {
        // 防止实例化
    }
}
