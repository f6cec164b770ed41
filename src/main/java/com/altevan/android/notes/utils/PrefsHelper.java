/*
 * Reads and writes the app's settings in the default SharedPreferences for the given context, with
 * one static getter and setter pair per value. Every method looks the store up again, so callers
 * keep no state and any Context of the app reaches the same file. String getters return null and
 * boolean getters return false until a setter has run, and every setter writes through apply.
 */
package com.altevan.android.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

public class PrefsHelper {

    /**
     * These public keys name preferences that other code reads or writes directly; this class has
     * no accessors for them.
     */
    public static final String KEY_BACKUP_NOW = "pref_backup_now";
    public static final String KEY_ENABLE_BACKUP = "pref_enable_backup";
    public static final String KEY_DRIVE_BACKUP = "pref_drive_backup";
    public static final String KEY_LAST_BACKUP = "pref_last_backup";
    public static final String KEY_RESTORE = "pref_restore";

    /**
     * These private keys are reached only through the methods below, and renaming one loses any
     * value saved under the old name.
     */
    private static final String KEY_LOCK_PATTERN = "lock_pattern";
    private static final String KEY_LOCK_PATTERN_QUESTION = "lock_pattern_security_question";
    private static final String KEY_LOCK_PATTERN_ANSWER = "lock_pattern_security_answer";
    private static final String KEY_IS_CONNECTED_TO_DRIVE = "is_connected_to_drive";
    private static final String KEY_REMINDER_TONE_NAME = "reminder_tone_name";
    private static final String KEY_REMINDER_TONE_URI = "reminder_tone_uri";
    private static final String KEY_IS_REMINDER_VIBRATE_ENABLED = "is_reminder_vibrate_enabled";

    public static String getLockPattern(Context from) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        // Null means nothing is stored; passing null to setLockPattern removes the entry, which
        // reads back the same way.
        return prefs.getString(KEY_LOCK_PATTERN, null);
    }

    public static void setLockPattern(Context from, String lockingPattern) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        // apply returns before the disk write finishes, but a later get in this process still sees
        // the new value because the in-memory map changes first.
        prefs.edit().putString(KEY_LOCK_PATTERN, lockingPattern).apply();
    }

    public static String getLockPatternSecurityQuestion(Context from) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        return prefs.getString(KEY_LOCK_PATTERN_QUESTION, null);
    }

    public static void setLockPatternSecurityQuestion(Context from, String lockingPatternQuestion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        prefs.edit().putString(KEY_LOCK_PATTERN_QUESTION, lockingPatternQuestion).apply();
    }

    public static String getLockPatternSecurityAnswer(Context from) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        return prefs.getString(KEY_LOCK_PATTERN_ANSWER, null);
    }

    public static void setLockPatternSecurityAnswer(Context from, String lockingPatternAnswer) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        prefs.edit().putString(KEY_LOCK_PATTERN_ANSWER, lockingPatternAnswer).apply();
    }

    public static boolean isConnectedToGoogleDrive(Context from) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        // False until setIsConnectedToGoogleDrive stores a value, so a fresh install reads as not
        // connected.
        return prefs.getBoolean(KEY_IS_CONNECTED_TO_DRIVE, false);
    }

    public static void setIsConnectedToGoogleDrive(Context from, boolean isConnectedToDrive) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        prefs.edit().putBoolean(KEY_IS_CONNECTED_TO_DRIVE, isConnectedToDrive).apply();
    }

    public static String getReminderToneName(Context from) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        return prefs.getString(KEY_REMINDER_TONE_NAME, null);
    }

    public static void setReminderToneName(Context from, String reminderToneName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        prefs.edit().putString(KEY_REMINDER_TONE_NAME, reminderToneName).apply();
    }

    public static String getReminderToneUri(Context from) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        // The URI is kept as plain text, and null means none has been saved.
        return prefs.getString(KEY_REMINDER_TONE_URI, null);
    }

    public static void setReminderToneUri(Context from, String reminderToneUri) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        prefs.edit().putString(KEY_REMINDER_TONE_URI, reminderToneUri).apply();
    }

    public static boolean isReminderVibrateEnabled(Context from) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        // Defaults to false, so vibration is off until setReminderVibrateEnabled(true) runs.
        return prefs.getBoolean(KEY_IS_REMINDER_VIBRATE_ENABLED, false);
    }

    public static void setReminderVibrateEnabled(Context from, boolean isReminderVibrateEnabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(from);
        prefs.edit().putBoolean(KEY_IS_REMINDER_VIBRATE_ENABLED, isReminderVibrateEnabled).apply();
    }

}
