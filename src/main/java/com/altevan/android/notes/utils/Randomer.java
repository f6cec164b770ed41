/*
 * Returns a random version 4 UUID as its 36-character hyphenated string.
 */
package com.altevan.android.notes.utils;

import java.util.UUID;

public class Randomer {
    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }
}
