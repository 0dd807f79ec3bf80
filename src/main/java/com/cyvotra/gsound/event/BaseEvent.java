/*
 * Event base that stores named values in a map; put replaces any earlier value for a key.
 */
package com.cyvotra.gsound.event;

import java.util.HashMap;
import java.util.Map;

public class BaseEvent {
    protected Map<String, Object> params = new HashMap<>();

    public void put(String key, Object value) {
        params.put(key, value);
    }
}
