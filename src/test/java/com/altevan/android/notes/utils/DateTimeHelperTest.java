/*
 * Checks that DateTimeHelper treats 12:30:00 on today's dd-MM-yyyy date as after noon, by setting
 * a default zone in which it is 06:00 now and restoring the previous zone afterwards.
 */
package com.altevan.android.notes.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateTimeHelperTest {

    @Test
    public void aTimeInTheNoonHourIsReadAsNoonNotMidnight() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone whose clock reads 06:00 now, so 12:30 today is six and a half hours ahead.
            int sinceMidnight = (int) (System.currentTimeMillis() % (24 * 3600000L));
            // The offset is 6 hours minus the time since UTC midnight: at 21:00 UTC it is −15
            // hours, so the local clock reads 06:00.
            TimeZone.setDefault(new SimpleTimeZone(6 * 3600000 - sinceMidnight, "six"));
            String noon = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()) + " 12:30:00";
            assertFalse(DateTimeHelper.isPast(noon));
            assertTrue(DateTimeHelper.isTodayBefore(noon, 3));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
