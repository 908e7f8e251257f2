package com.selrotor.booster;

/**
 * Reads values from configuration dictionaries.
 */
public interface ConfigReader2 {

    /**
     * @param configName the module name in the configuration dictionary
     * @return the FileSource object
     */
    FileSource getConfigObject(String configName);
    /**
     * @param key key string used as the key for a value
     * @param def default value
     */
    String getString(String key, String def);

    /**
     * @param key key string used as the key for a value
     * @param def default value
     */
    boolean getBoolean(String key, boolean def);

    /**
     * @param key key string used as the key for a value
     * @param def default value
     */
    double getDouble(String key, double def);

}
