/*
 * Hash starts at 17 and multiplies by 31 for each one-character substring's hash, then makes a
 * negative result positive.
 */
package app.extensions.util;

public class StringHash {
    public StringHash() {}

    public static int hashString(String input) {
        int result = 17;
        for (int i = 0; i < input.length(); i++) {
            result = 31 * result + input.substring(i, i + 1).hashCode();
        }
        result = result < 0 ? -result : result;
        return result;
    }
}
