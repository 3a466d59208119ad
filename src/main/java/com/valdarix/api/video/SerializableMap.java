package com.valdarix.api.video;

import java.io.Serializable;
import java.util.Map;

/**
 * 让Map经Bundle传给VideoAct
 */
public class SerializableMap implements Serializable {
    /**
     * Every value must be Serializable too, or writing the Bundle fails.
     */
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
