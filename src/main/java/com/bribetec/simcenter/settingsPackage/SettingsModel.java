/*
 * Gson writes and reads it by the field names key and value, so renaming a field changes the JSON
 * that the server stores and returns.
 */
package com.bribetec.simcenter.settingsPackage;

/**
 * One key/value pair of the synced settings.
 */
public class SettingsModel {
    private String key;
    private String value;

    public SettingsModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
