// Stand-in for LiteCommon's (litesuits android-common) utils.RandomUtil, which no registry serves.
package com.litesuits.common.utils;

import java.util.Random;

public class RandomUtil {

    private static final Random RANDOM = new Random();

    /** A random int from min (inclusive) to max (exclusive). */
    public static int getRandom(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }
}
