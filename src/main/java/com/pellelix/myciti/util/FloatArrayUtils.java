package com.pellelix.myciti.util;

public final class FloatArrayUtils {

    private FloatArrayUtils() {
    }

    public static float sumFloats(float... values) {
        float sum = 0;
        for (float value : values) {
            sum += value;
        }
        return sum;
    }
}
