package com.tortedor.emobility.rxutil;

/**
 * Predicates for Rx operators.
 */
public class RxUtil {

    private RxUtil() {
    }

    public static <T> Boolean filterNulls(T t) {
        return t != null;
    }
}
