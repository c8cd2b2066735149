package com.ixnoria.firmware.framework.util;

public class CollectionUtil {

    private CollectionUtil() {
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
