package com.dorriren.BluPoint.Utilities;

import java.util.concurrent.ThreadLocalRandom;

public class MathUtils {

    /** A random whole number from min to max, both included. */
    public static long randomNumber(long min, long max) {
        return ThreadLocalRandom.current().nextLong(min, max + 1);
    }
}
