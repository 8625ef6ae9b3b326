package android.support.v4.view.animation;

import android.view.animation.Interpolator;

// Interpolates linearly between evenly spaced sample values.
abstract class LookupTableInterpolator implements Interpolator {
    /**
     * Clamped to length-2 so position+1 always exists; with 11 values and input 0.35, position is
     * 3 and the result lies halfway to mValues[4].
     */
    private final float[] mValues;
    private final float mStepSize;

    public LookupTableInterpolator(float[] values) {
        this.mValues = values;
        this.mStepSize = 1.0f / (values.length - 1.0f);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        int position = Math.min((int) ((this.mValues.length - 1) * input), this.mValues.length - 2);
        float quantized = position * this.mStepSize;
        return this.mValues[position] + (((input - quantized) / this.mStepSize) * (this.mValues[position + 1] - this.mValues[position]));
    }
}
