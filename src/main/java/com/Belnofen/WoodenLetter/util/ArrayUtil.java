package com.Belnofen.WoodenLetter.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class ArrayUtil {

    /**
     * One item a line, as "copy all" puts them on the clipboard.
     */
    public static String join(List list) {
        return TextUtils.join("\n", list);
    }

    public static String join(String[] array) {
        return TextUtils.join("\n", array);
    }

    public static String[] toArray(List<String> list) {
        return list.toArray(new String[0]);
    }

    /**
     * -1 when the value is not in the array.
     */
    public static int indexOf(String[] array, String value) {
        return Arrays.asList(array).indexOf(value);
    }
}
