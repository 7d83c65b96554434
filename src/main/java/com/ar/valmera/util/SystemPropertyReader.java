/*
 * Wraps android.os.SystemProperties.get, found by reflection because that class is not in the
 * public SDK.
 */
package com.ar.valmera.util;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties.
 */
public class SystemPropertyReader {

    /**
     * The property's value; null when it is not set or can't be read.
     */
    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // An empty result also becomes null, so callers test for null only.
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
