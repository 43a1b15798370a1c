package com.soltelor.app.ui.adapter;

/**
 * Settings of the swipe list of the task screen, one instance for the process.
 */
public class SettingsManager {

    private static SettingsManager instance;

    private SettingsManager() {
    }

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }
}
