/*
 * Keeps the test-selection and display settings that live in static fields of
 * ScrollingActivityStart, fills them from hard-coded presets, and persists them in the private
 * "appsettings" SharedPreferences. Loading and saving run either directly or on a fresh thread
 * through the SettingsLoader and SettingsSaver runnables. The IfAllowed variants do this only when
 * ScrollingActivityStart.isAndInfo() is true. The keys written by saveSettings match the keys read
 * by loadSettings: runTest_size, runTest_<i>, celcius, duration, detailed and detailed_adv.
 */
package com.velrilia.andTest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stores application state: tests to run, result formatting, etc...
 * Saving/loading can be run in a separate thread.
 */
public class AppSettings {

    /**
     * Set by the first loadSettings call that gets past the preference read without an exception,
     * whether or not anything was stored. Nothing here resets it, so every later load returns true
     * without touching the fields.
     */
    private static boolean settingsLoaded = false;

    public static void setDefaultTests() {
        //default settings
        ScrollingActivityStart.initialItem = 1;
        // Clears the first 32 slots, so testEnabled must hold at least 32 entries or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 32; i++) {
            ScrollingActivityStart.testEnabled[i] = false;
        }

        // After these assignments slots 0 to 10 and 12 to 16 are on, while 11 and 17 to 31 stay
        // off.
        ScrollingActivityStart.testEnabled[0] = true;
        ScrollingActivityStart.testEnabled[1] = true;
        ScrollingActivityStart.testEnabled[2] = true;
        ScrollingActivityStart.testEnabled[10] = true;
        ScrollingActivityStart.testEnabled[11] = false;
        ScrollingActivityStart.testEnabled[6] = true;
        ScrollingActivityStart.testEnabled[7] = true;
        ScrollingActivityStart.testEnabled[4] = true;
        ScrollingActivityStart.testEnabled[5] = true;
        ScrollingActivityStart.testEnabled[3] = true;
        ScrollingActivityStart.testEnabled[8] = true;
        ScrollingActivityStart.testEnabled[9] = true;
        ScrollingActivityStart.testEnabled[12] = true;
        ScrollingActivityStart.testEnabled[13] = true;
        ScrollingActivityStart.testEnabled[14] = true;
        ScrollingActivityStart.testEnabled[15] = true;
        ScrollingActivityStart.testEnabled[16] = true;

        ScrollingActivityStart.useCelsius = true;
    }

    /**
     * Each call starts a new thread that is never joined, so code reading ScrollingActivityStart
     * right after this may still see the old values.
     */
    public static void loadSettingsAsync(Context context) {
        SettingsLoader settingsLoader = new SettingsLoader(context);
        Thread tr = new Thread(settingsLoader);
        tr.start();
    }

    /**
     * Selects first preset
     **/
    public static void setPresetOne() {
        // The preset runs resetState first, then overwrites initialItem, the test flags and
        // useCelsius.
        ScrollingActivityStart.resetState();
        ScrollingActivityStart.initialItem = 1;
        for (int i = 0; i < 32; i++) {
            ScrollingActivityStart.testEnabled[i] = false;
        }

        // These false assignments repeat what the loop already did; only 12 to 16 end up enabled.
        ScrollingActivityStart.testEnabled[0] = false;
        ScrollingActivityStart.testEnabled[1] = false;
        ScrollingActivityStart.testEnabled[2] = false;
        ScrollingActivityStart.testEnabled[10] = false;
        ScrollingActivityStart.testEnabled[11] = false;

        ScrollingActivityStart.testEnabled[6] = false;
        ScrollingActivityStart.testEnabled[7] = false;
        ScrollingActivityStart.testEnabled[4] = false;
        ScrollingActivityStart.testEnabled[5] = false;

        ScrollingActivityStart.testEnabled[3] = false;
        ScrollingActivityStart.testEnabled[8] = false;
        ScrollingActivityStart.testEnabled[9] = false;

        ScrollingActivityStart.testEnabled[12] = true;
        ScrollingActivityStart.testEnabled[13] = true;
        ScrollingActivityStart.testEnabled[14] = true;
        ScrollingActivityStart.testEnabled[15] = true;
        ScrollingActivityStart.testEnabled[16] = true;


        ScrollingActivityStart.useCelsius = true;
    }

    /**
     * Same as loadSettingsAsync, but returns without starting a thread unless isAndInfo() is true.
     */
    public static void loadSettingsIfAllowed(Context context) {
        if (!ScrollingActivityStart.isAndInfo())
            return;
        SettingsLoader settingsLoader = new SettingsLoader(context);
        Thread tr = new Thread(settingsLoader);
        tr.start();
    }

    /**
     * Selects second preset
     **/
    public static void setPresetTwo() {
        ScrollingActivityStart.resetState();
        // Differs from setPresetOne only in selecting initialItem 2.
        ScrollingActivityStart.initialItem = 2;
        for (int i = 0; i < 32; i++) {
            ScrollingActivityStart.testEnabled[i] = false;
        }

        ScrollingActivityStart.testEnabled[0] = false;
        ScrollingActivityStart.testEnabled[1] = false;
        ScrollingActivityStart.testEnabled[2] = false;
        ScrollingActivityStart.testEnabled[10] = false;
        ScrollingActivityStart.testEnabled[11] = false;

        ScrollingActivityStart.testEnabled[6] = false;
        ScrollingActivityStart.testEnabled[7] = false;
        ScrollingActivityStart.testEnabled[4] = false;
        ScrollingActivityStart.testEnabled[5] = false;

        ScrollingActivityStart.testEnabled[3] = false;
        ScrollingActivityStart.testEnabled[8] = false;
        ScrollingActivityStart.testEnabled[9] = false;

        ScrollingActivityStart.testEnabled[12] = true;
        ScrollingActivityStart.testEnabled[13] = true;
        ScrollingActivityStart.testEnabled[14] = true;
        ScrollingActivityStart.testEnabled[15] = true;
        ScrollingActivityStart.testEnabled[16] = true;


        ScrollingActivityStart.useCelsius = true;
    }

    /**
     * Loads settings (tests, units, etc...) from SharedPreferences.
     * Returns false if nothing was stored yet.
     **/
    public static boolean loadSettings(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences("appsettings", Context.MODE_PRIVATE);
            if (settingsLoaded) {
                return true;
            }
            // A missing runTest_size gives 0, meaning nothing was saved; the branch is skipped,
            // the flag is still set and false is returned.
            int count = pref.getInt("runTest_size", 0);
            if (count > 0) {
                int maxsize = ScrollingActivityStart.testEnabled.length;
                // Reads min(count, array length) entries. A saved size of 40 with a 32-slot array
                // reads slots 0 to 31, while a saved size of 17 leaves slots 17 to 31 as they
                // were.
                for (int i = 0; i < count && i < maxsize; i++) {
                    ScrollingActivityStart.testEnabled[i] = pref.getBoolean("runTest_" + i, false);
                }
                //other settings
                ScrollingActivityStart.useCelsius = pref.getBoolean("celcius", true);

                int duration = pref.getInt("duration", 1);
                // The stored initialItem is accepted only in the range 0 to 2, so a stored 5 is
                // ignored and the current initialItem is kept.
                if (duration >= 0 && duration <= 2) {
                    ScrollingActivityStart.initialItem = duration;
                }

                ScrollingActivityStart.detailed = pref.getBoolean("detailed", true);
                ScrollingActivityStart.detailedAdvanced = pref.getBoolean("detailed_adv", false);
                // A stored true for detailed_adv also forces debugBuild on, but a stored false
                // never clears it.
                if (ScrollingActivityStart.detailedAdvanced) {
                    ScrollingActivityStart.debugBuild = true;
                }
                settingsLoaded = true;
                return true;
            }
            settingsLoaded = true;
        } catch (Exception err) {
        }
        // Reached when nothing was stored or an exception was thrown. In the exception case
        // settingsLoaded may still be false, so the next call reads the preferences again.
        return false;
    }

    //Saves settings in a separate thread
    public static void saveSettingsAsync(Context context) {
        // The static fields are read when the new thread runs saveSettings, not when this method
        // is called.
        SettingsSaver settingsSaver = new SettingsSaver(context);
        Thread tr = new Thread(settingsSaver);
        tr.start();
    }

    public static void saveSettingsIfAllowed(Context context) {
        if (!ScrollingActivityStart.isAndInfo())
            return;
        SettingsSaver settingsSaver = new SettingsSaver(context);
        Thread tr = new Thread(settingsSaver);
        tr.start();
    }

    /**
     * Saves settings (tests, units, etc...) to SharedPreferences
     **/
    private static boolean saveSettings(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences("appsettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            //one key per test
            editor.putInt("runTest_size", ScrollingActivityStart.testEnabled.length);
            // Writes every slot, so runTest_size equals the array length and loadSettings can read
            // all of them back.
            int len = ScrollingActivityStart.testEnabled.length;
            for (int i = 0; i < len; i++) {
                editor.putBoolean("runTest_" + i, ScrollingActivityStart.testEnabled[i]);
            }

            //other settings
            editor.putBoolean("celcius", ScrollingActivityStart.useCelsius);
            // initialItem is stored under the "duration" key, which loadSettings range-checks on
            // the way back in.
            editor.putInt("duration", ScrollingActivityStart.initialItem);
            editor.putBoolean("detailed", ScrollingActivityStart.detailed);
            editor.putBoolean("detailed_adv", ScrollingActivityStart.detailedAdvanced);

            // commit() writes synchronously and returns whether it succeeded. On the async paths
            // this blocks only the worker thread, and SettingsSaver discards the result.
            return editor.commit();
        } catch (Exception err) {
        }
        return false;
    }

    /**
     * Holds the Context for one save. It swallows exceptions silently and ignores the boolean from
     * saveSettings.
     */
    private static class SettingsSaver implements Runnable {
        Context context;

        public SettingsSaver(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                saveSettings(context);
            } catch (Exception err) {
            }
        }
    }

    /**
     * Holds the Context for one load and ignores the boolean from loadSettings. Unlike
     * SettingsSaver, it logs any exception's stack trace at debug level under the tag
     * "AppSettings".
     */
    private static class SettingsLoader implements Runnable {
        Context context;

        public SettingsLoader(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                loadSettings(context);
            } catch (Exception err) {
                Log.d("AppSettings", Log.getStackTraceString(err));
            }
        }
    }
}
