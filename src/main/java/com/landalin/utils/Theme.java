/*
 * Holds five constant colour arrays of three entries each, reached by theme name through static
 * fields, so no instance is ever needed.
 */
package com.landalin.utils;

/**
 * Colour sets of the themes, packed ARGB ints as in the engine, handed to its lightColors.
 */
public final class Theme {
    public static final int[] Orange = { 0xFFFF8000, 0xFFFFA500, 0xFFFFD700 };
    public static final int[] Blue = { 0xFF1E90FF, 0xFF00BFFF, 0xFF87CEFA };
    public static final int[] Green = { 0xFF32CD32, 0xFF7CFC00, 0xFFADFF2F };
    public static final int[] Red = { 0xFFFF0000, 0xFFFF4500, 0xFFDC143C };
    public static final int[] Violet = { 0xFF8A2BE2, 0xFF9400D3, 0xFFEE82EE };
}
