/*
 * Maps lowercase provider names to the three login providers.
 */
package com.nortevan.android.commons.model;

import com.google.common.collect.Maps;

import java.util.Map;

public enum LoginProvider {
    NORTEVAN, GOOGLE, FACEBOOK;

    private static final Map<String, LoginProvider> sMapper = Maps.newHashMap();

    static {
        sMapper.put("nortevan", NORTEVAN);
        sMapper.put("google", GOOGLE);
        sMapper.put("facebook", FACEBOOK);
    }

    /**
     * Matches exactly, so "Google", an unknown name or null throws RuntimeException instead of
     * returning a default.
     */
    public static LoginProvider get(String name) {
        LoginProvider loginProvider = sMapper.get(name);

        if (loginProvider == null) {
            throw new RuntimeException("Incorrect login provider");
        }

        return loginProvider;
    }
}
