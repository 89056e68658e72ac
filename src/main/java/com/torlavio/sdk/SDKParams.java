/*
 * Reads string settings from a map by key, with getInt parsing the stored text as a decimal
 * number.
 */
package com.torlavio.sdk;

import java.util.Map;

/**
 * The game's settings, by key.
 */
public class SDKParams {
    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = params;
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public String getString(String key) {
        return params.get(key);
    }

    public int getInt(String key) {
        // A missing key passes null to Integer.parseInt, which throws NumberFormatException, as
        // does non-numeric text.
        return Integer.parseInt(params.get(key));
    }
}
