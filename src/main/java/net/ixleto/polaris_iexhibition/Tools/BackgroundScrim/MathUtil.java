/*
 * Float clamp: constrain(0, 1, 1.5f) gives 1, constrain(0, 1, -2f) gives 0, and constrain(0, 1,
 * 0.3f) gives 0.3.
 */
package net.ixleto.polaris_iexhibition.Tools.BackgroundScrim;

public class MathUtil {

    /** v held within [min, max]. */
    public static float constrain(float min, float max, float v) {
        return Math.max(min, Math.min(max, v));
    }
}
