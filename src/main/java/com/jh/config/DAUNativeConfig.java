package com.jh.config;

/**
 * Adds no fields, so its toString is the base one under this class name.
 */
public class DAUNativeConfig extends DAUAdzBaseConfig {
}
