/*
 * Copies a list into a new String array returned as T[]. Each element must be a String or null,
 * otherwise arraycopy throws ArrayStoreException.
 */
package app.extensions.util;

import java.util.ArrayList;

public class ArrayUtils {
    public ArrayUtils() {
    }

    public static <T> T[] toStringArray(ArrayList<T> dataList) {
        Object[] objectArr = dataList.toArray();
        String[] arr = new String[objectArr.length];
        System.arraycopy(objectArr, 0, arr, 0, objectArr.length);
        return (T[]) arr;
    }


}
