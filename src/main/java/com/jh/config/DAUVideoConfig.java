package com.jh.config;

/**
 * Video slot config; toString adds closeBtn after the base output.
 */
public class DAUVideoConfig extends DAUAdzBaseConfig {
    public int closeBtn;

    @Override
    public String toString() {
        return super.toString() + " closeBtn=" + closeBtn;
    }
}
