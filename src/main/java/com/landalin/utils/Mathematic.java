/*
 * Draws random ints in an inclusive range from Math.random.
 */
package com.landalin.utils;

public class Mathematic {

    /**
     * A random int from min to max, both ends included, so rndRange(0, 0) is 0.
     */
    public int rndRange(int min, int max) {
        return min + (int) (Math.random() * (max - min + 1));
    }
}
