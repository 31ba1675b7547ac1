/*
 * Enumerates the sign-in providers and maps their lowercase names to constants; get rejects any
 * other name, including null or differently cased ones, with a RuntimeException.
 */
package com.nortevan.android.apps.nortevan.model;

import com.google.common.collect.Maps;

import java.util.Map;

public enum LoginProvider {
    /**
     * User parcels this enum by ordinal, so reordering constants changes decoded values.
     */
    NORTEVAN, GOOGLE, FACEBOOK;

    private static final Map<String, LoginProvider> sMapper = Maps.newHashMap();

    static {
        sMapper.put("nortevan", NORTEVAN);
        sMapper.put("google", GOOGLE);
        sMapper.put("facebook", FACEBOOK);
    }

    public static LoginProvider get(String name) {
        LoginProvider loginProvider = sMapper.get(name);
        if (loginProvider == null) {
            throw new RuntimeException("Incorrect login provider");
        }
        return loginProvider;
    }
}
