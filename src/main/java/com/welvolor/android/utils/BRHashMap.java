/*
 * Holds request parameters for chaining: put returns the map itself rather than the replaced
 * value, so calls can be strung together.
 */
package com.welvolor.android.utils;

import java.util.HashMap;

/**
 * 请求参数，put 可以连写
 */
public class BRHashMap extends HashMap<String, Object> {
    @Override
    public BRHashMap put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
