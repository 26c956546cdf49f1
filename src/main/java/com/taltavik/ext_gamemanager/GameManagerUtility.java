/*
 * Static helpers shared by the engine: degree-based trigonometry and 2D point rotation, float
 * interpolation and clamping, a lazily created shared random source, string splitting and
 * name-range expansion, and array growth by copying. Most methods stand alone. decay builds on
 * lerpFloat, the two range parsers build on stripTrailingDigits, and the random helpers share one
 * Random held in a static field. The last four methods are alternate names that pass straight
 * through to others.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.platform.SpriteFrame;

import java.util.Random;

public class GameManagerUtility {
    /**
     * The one generator behind randomDouble and randomInt. It is created on first use, so
     * assigning a seeded Random before then makes the sequence repeatable.
     */
    public static Random random;

    public static boolean containsIgnoreCase(String[] array, String str) {
        for (int i = 0; i < array.length; i++) {
            // Matches substrings, not whole entries, ignoring case: "sword" is found in
            // {"Longsword"}.
            if (array[i].toLowerCase().contains(str.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static float cosDeg(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    /**
     * Scales the offset from the pivot by scaleX and scaleY, then rotates it by angle degrees;
     * rotateY gives the matching y. With pivot (0,0), point (1,0), angle 90 and scale 1 the result
     * is (0, -1): x = 1·cos90 = 0 and y = -(1·sin90) = -1.
     */
    public static float rotateX(float pivotX, float pivotY, float x, float y, float angle, float scaleX, float scaleY) {
        return pivotX + (((x - pivotX) * scaleX) * cosDeg(angle)) + (((y - pivotY) * scaleY) * sinDeg(angle));
    }

    public static float rotateY(float pivotX, float pivotY, float x, float y, float angle, float scaleX, float scaleY) {
        return (pivotY - (((x - pivotX) * scaleX) * sinDeg(angle))) + ((y - pivotY) * scaleY * cosDeg(angle));
    }

    public static float sinDeg(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    /**
     * Moves value toward zero by the fraction t, giving value·(1 - t): value 10 with t 0.25 gives
     * 7.5.
     */
    public static float decay(float value, float t) {
        return lerpFloat(value, 0.0f, t);
    }

    public static double randomDouble() {
        if (random == null) {
            random = new Random();
        }
        return random.nextDouble();
    }

    public static int randomInt(int bound) {
        if (random == null) {
            random = new Random();
        }
        return random.nextInt(bound);
    }

    public static int randomIntRange(int min, int max) {
        // min is inclusive and max exclusive, and max must exceed min because Random.nextInt
        // rejects a bound of zero or less. randomIntRange(3, 6) yields 3, 4 or 5.
        return randomInt(max - min) + min;
    }

    /**
     * Cuts the run of ASCII digits at the end, so "frame12" gives "frame". A string with no
     * trailing digit comes back whole, because the loop never runs and the substring spans the
     * full length.
     */
    public static String stripTrailingDigits(String str) {
        int index = str.length() - 1;
        char ch = str.charAt(index);
        while (ch >= '0' && ch <= '9') {
            index--;
            ch = str.charAt(index);
        }
        return str.substring(0, index + 1);
    }

    public static String[] splitBy(String str, String regex) {
        // The delimiter is a regular expression, and trailing empty parts are dropped, unlike
        // splitByDelimiter.
        return str.split(regex);
    }

    // "name1-name5" expands to name1..name5, otherwise the comma separated list is returned
    public static String[] parseDashRange(String str) {
        ArrayList list = new ArrayList();
        if (str.contains("-")) {
            String[] parts = str.split("-");
            String first = parts[0];
            String last = parts[1];
            String prefix = stripTrailingDigits(first);
            // The numbers after the shared prefix give an inclusive range: "item3-item5" has
            // prefix "item", start 3 and end 5, producing item3, item4 and item5. The last part is
            // cut at the first part's prefix length, so both names need a prefix of the same
            // length. Only the first two dash-separated parts are read.
            int start = Integer.parseInt(first.substring(prefix.length()));
            int end = Integer.parseInt(last.substring(prefix.length()));
            while (start <= end) {
                list.add(prefix + start);
                start++;
            }
        } else {
            // Without a dash the text is a plain comma list, so "a,b" gives {"a", "b"}.
            String[] items = str.split(",");
            for (int i = 0; i < items.length; i++) {
                list.add(items[i]);
            }
        }
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) list.get(i);
        }
        return result;
    }

    // "name1;name5" expands to name1..name5, otherwise the comma separated list is returned
    public static String[] parseSemicolonRange(String str) {
        ArrayList list = new ArrayList();
        if (str.contains(";")) {
            String[] parts = str.split(";");
            String first = parts[0];
            String last = parts[1];
            String prefix = stripTrailingDigits(first);
            // Same expansion as parseDashRange but with ';' between the two ends: "slot1;slot3"
            // gives slot1, slot2 and slot3.
            int start = Integer.parseInt(first.substring(prefix.length()));
            int end = Integer.parseInt(last.substring(prefix.length()));
            while (start <= end) {
                list.add(prefix + start);
                start++;
            }
        } else {
            String[] items = str.split(",");
            for (int i = 0; i < items.length; i++) {
                list.add(items[i]);
            }
        }
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) list.get(i);
        }
        return result;
    }

    /**
     * Splits on the literal delimiter and keeps empty parts: "a;;b" on ";" gives {"a", "", "b"},
     * and null or "" gives {""}. Each pass takes the text before the next match and continues
     * after it. Whatever remains after the last match is always added as the final part.
     */
    public static String[] splitByDelimiter(String str, String delimiter) {
        ArrayList list = new ArrayList();
        if (str == null) {
            str = "";
        }
        while (true) {
            int index = str.indexOf(delimiter);
            if (index == -1) {
                break;
            }
            list.add(str.substring(0, index));
            str = str.substring(index + delimiter.length());
        }
        list.add(str);
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = (String) list.get(i);
        }
        return result;
    }

    /**
     * New slots past the old length are null. The matrix versions copy only row references, so the
     * rows stay shared with the old array.
     */
    public static Object[] growObjectArray(Object[] array, int extra) {
        Object[] grown = new Object[array.length + extra];
        System.arraycopy(array, 0, grown, 0, array.length);
        return grown;
    }

    public static String[] growStringArray(String[] array, int extra) {
        String[] grown = new String[array.length + extra];
        System.arraycopy(array, 0, grown, 0, array.length);
        return grown;
    }

    public static int[][] growIntMatrix(int[][] array, int extra) {
        int[][] grown = new int[array.length + extra][];
        System.arraycopy(array, 0, grown, 0, array.length);
        return grown;
    }

    public static SpriteFrame[][] growSpriteFrameMatrix(SpriteFrame[][] frames, int extra) {
        SpriteFrame[][] grown = new SpriteFrame[frames.length + extra][];
        System.arraycopy(frames, 0, grown, 0, frames.length);
        return grown;
    }

    /**
     * The bounds come first and the value last: clamp(0, 1, 1.5f) gives 1.
     */
    public static float clamp(float min, float max, float value) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    /**
     * Zero gives 0, and so does -0.0f, since it is neither below nor above 0.0f.
     */
    public static int sign(float value) {
        if (value < 0.0f) {
            return -1;
        }
        return value > 0.0f ? 1 : 0;
    }

    /**
     * Same formula as lerpFloat. A t outside 0..1 extrapolates beyond the two ends.
     */
    public static float lerp(float from, float to, float t) {
        return from + ((to - from) * t);
    }

    public static float lerpFloat(float from, float to, float t) {
        return from + (t * (to - from));
    }

    /**
     * Passes to containsIgnoreCase, so it also matches substrings.
     */
    public static boolean contains(String[] array, String str) {
        return containsIgnoreCase(array, str);
    }

    public static String[] split(String str, String regex) {
        return splitBy(str, regex);
    }

    public static String[] expandArray(String[] array, int extra) {
        return growStringArray(array, extra);
    }

    public static String[] splitByToken(String str, String delimiter) {
        return splitByDelimiter(str, delimiter);
    }
}
