/*
 * Checks the static date helpers. These cover day differences between dates packed as yyyyMMdd
 * ints, hour-minute-second duration strings, the locale-driven full-day label, and the
 * recording-list date. That date shows only a time for today and year/month/day for another year.
 */
package com.lge.cc.dit.toneNtalk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

public class DateFormatterTest {

    @Test
    public void daysBetweenPackedDatesCrossMonthsYearsAndLeapDays() {
        // A leap February adds a day, so the first pair spans two days and the same pair in a
        // common year spans one. The result is negative when the second date is earlier.
        assertEquals(2, DateFormatter.diffDays(20240228, 20240301));
        assertEquals(1, DateFormatter.diffDays(20230228, 20230301));
        assertEquals(1, DateFormatter.diffDays(20231231, 20240101));
        assertEquals(-31, DateFormatter.diffDays(20240201, 20240101));
    }

    @Test
    public void durationsSplitIntoHoursMinutesAndSeconds() {
        // 3725999 ms is 3725 whole seconds, or 1 h 2 min 5 s, so the leftover 999 ms is dropped
        // rather than rounded. The memo variant leaves out the hour field under an hour and does
        // not pad the leading field.
        assertEquals("01:02:05", DateFormatter.getDurationTimeFormat(3725999));
        assertEquals("1:05", DateFormatter.getDurationTimeFormatForVoiceMemo(65000));
        assertEquals("1:02:05", DateFormatter.getDurationTimeFormatForVoiceMemo(3725000));
    }

    @Test
    public void fullDayUsesTheLocalesPattern() {
        // The default locale is process-wide, so the previous one is put back in finally even when
        // an assertion fails.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // Both month and weekday names come from the default locale, so the same pattern
            // yields different text per locale.
            assertEquals("Feb 29(Thu), 2024", DateFormatter.getFullDay(20240229));
            Locale.setDefault(new Locale("es", "ES"));
            assertEquals("Mayo 03(Vie), 2024", DateFormatter.getFullDay(20240503));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void recordingDatesShowTimeTodayDayThisYearAndYearOtherwise() {
        Calendar date = Calendar.getInstance();
        // Five past midnight of the current day is never in the future or on another day, so only
        // the time is shown.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 5);
        assertEquals("00:05", DateFormatter.getDateTimeFormatForRecording(date.getTime()));
        // Going back a year guarantees a date outside the current year, which is shown with its
        // year, month and day.
        date.add(Calendar.YEAR, -1);
        date.set(Calendar.MONTH, Calendar.MARCH);
        date.set(Calendar.DAY_OF_MONTH, 4);
        assertEquals(date.get(Calendar.YEAR) + "/03/04", DateFormatter.getDateTimeFormatForRecording(date.getTime()));
    }
}
