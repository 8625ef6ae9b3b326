package android.support.v4.view.animation;

import android.view.animation.Interpolator;

// Interpolates linearly between evenly spaced sample values.
abstract class d implements Interpolator {
    /**
     * Clamped to length-2 so position+1 always exists; with 11 values and input 0.35, position is
     * 3 and the result lies halfway to a[4].
     */
    private final float[] a;
    private final float b;

    public d(float[] values) {
        this.a = values;
        this.b = 1.0f / (((float) values.length) - 1.0f);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        int position = Math.min((int) (((float) (this.a.length - 1)) * input), this.a.length - 2);
        float quantized = ((float) position) * this.b;
        return this.a[position] + (((input - quantized) / this.b) * (this.a[position + 1] - this.a[position]));
    }
}
