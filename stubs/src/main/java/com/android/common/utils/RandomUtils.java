// Stand-in for com.android.common.utils.RandomUtils: only the members this app calls.
package com.android.common.utils;

import java.util.Random;

public class RandomUtils {
    private static final Random RANDOM = new Random();

    public static int getRandom(int min, int max) { return min + RANDOM.nextInt(max - min + 1); }
}
