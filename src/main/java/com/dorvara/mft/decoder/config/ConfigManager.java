/*
 * Process-wide holder, built when the class loads, that hands out one shared CustomConfig, so a
 * change made through it is seen by every later caller.
 */
package com.dorvara.mft.decoder.config;

public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final CustomConfig customConfig = new CustomConfig();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public CustomConfig getCustomConfig() {
        return customConfig;
    }
}
