/*
 * Static helpers that turn millisecond timestamps, Calendar and Date values and yyyyMMdd-packed
 * integers into display strings, and compare dates. The packed integer form is year*10000 +
 * month*100 + day: getTodayInt produces it, and getYearInt, getMonthInt and getDayInt split it
 * back for diffDays. getFullDay parses the same form as text instead. No state is shared between
 * calls; each method builds its own formatter, so the methods can run from any thread.
 */
package com.lge.cc.dit.toneNtalk.utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class DateFormatter {

	/**
	 * Uses the device's default locale for month and weekday names and logs the pattern first; a
	 * malformed pattern throws from the SimpleDateFormat constructor.
	 */
	public static String format(long time, String pattern) {
		Logging.d("pattern=" + pattern);
		java.text.SimpleDateFormat mFormat = new java.text.SimpleDateFormat(pattern, Locale.getDefault());
		return mFormat.format(time);
	}

	public static String format(Calendar cal, String pattern) {
		return format(cal.getTimeInMillis(), pattern);
	}

	/**
	 * Today's date packed as an eight-digit number, which fits easily in an int; it relies on
	 * getTodayString producing digits only.
	 */
	public static int getTodayInt() {
		return Integer.valueOf(getTodayString());
	}
	public static String getTodayString() {
		// No locale is passed, so the default locale and default time zone decide which day counts
		// as today.
		return new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
	}

	/**
	 * Signed whole days from from to to: negative when to is earlier, zero for the same day. Joda
	 * rejects an impossible month or day (such as a month part of 13) with an exception.
	 */
	public static int diffDays(int from, int to) {
		LocalDate mFrom = new LocalDate(getYearInt(from), getMonthInt(from), getDayInt(from));
		LocalDate mTo = new LocalDate(getYearInt(to), getMonthInt(to), getDayInt(to));
		return Days.daysBetween(mFrom, mTo).getDays();
	}

	public static int getYearInt(int date) { return date / 10000; }
	/**
	 * Dividing by 100 drops the two day digits, and % 100 keeps the month digits.
	 */
	public static int getMonthInt(int date) { return date / 100 % 100; }
	public static int getDayInt(int date) {
		return date % 100;
	}

	/**
	 * The language and country of the default locale pick the layout, and the year is appended in
	 * every branch. Spanish and Chinese (Taiwan or China) replace the short names with hard-coded
	 * arrays. Korean uses its own order. Any other language falls through to the final Joda
	 * pattern, and so does Chinese with any other country.
	 */
	public static String getFullDay(int date) {
		// A value that is not a valid yyyyMMdd date makes parseDateTime throw.
		DateTime mDateTime = DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(String.valueOf(date));
		String mLanguage = Locale.getDefault().getLanguage();
        String mCountry = Locale.getDefault().getCountry();


		String mPattern = "MMM dd(EEE)";
		if(mLanguage.equalsIgnoreCase("ko")) {
			return mDateTime.toString(DateTimeFormat.forPattern("MMM dd일(EEE), yyyy"));
		}else {
			if(mLanguage.equalsIgnoreCase("es")) {
				DateFormatSymbols mFormatSymbols = DateFormatSymbols.getInstance(new Locale("es"));
				mFormatSymbols.setShortMonths(new String[]{"Ene", "Feb", "Mar", "Abr", "Mayo", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"});
				mFormatSymbols.setShortWeekdays(new String[]{"", "Dom", "Lun", "Mar", "Mié", "Jue", "Vie", "Sáb"});
				SimpleDateFormat mHCMFormatter = new SimpleDateFormat(mPattern + ", yyyy", mFormatSymbols);
				// The Joda value is converted to a java.util.Date because SimpleDateFormat, and
				// not Joda, is what accepts the custom symbols.
				return mHCMFormatter.format(mDateTime.toDate()).toString();
			}else if(mLanguage.equalsIgnoreCase("zh")) {
				// Index 0 is unused; Calendar weekdays start at SUNDAY = 1.
				if(mCountry.equalsIgnoreCase("tw")) {
					DateFormatSymbols mTWFormatSymbols = DateFormatSymbols.getInstance(new Locale("zh", "tw"));
					mTWFormatSymbols.setShortWeekdays(new String[]{"", "週日", "週一", "週二", "週三", "週四", "週五", "週六"});
					SimpleDateFormat mTWFormatter = new SimpleDateFormat(mPattern + ", yyyy", mTWFormatSymbols);
					return mTWFormatter.format(mDateTime.toDate()).toString();
				} else if(mCountry.equalsIgnoreCase("cn")) {
					DateFormatSymbols mCHFormatSymbols = DateFormatSymbols.getInstance(new Locale("zh", "cn"));
					mCHFormatSymbols.setShortWeekdays(new String[]{"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"});
					SimpleDateFormat mCHFormatter = new SimpleDateFormat(mPattern + ", yyyy", mCHFormatSymbols);
					return mCHFormatter.format(mDateTime.toDate()).toString();
				}
			}
		}
        // Joda formats with its own default locale, so month and weekday names come from the
        // platform.
        return mDateTime.toString(DateTimeFormat.forPattern(mPattern + ", yyyy"));
	}

	/**
	 * Breaks a millisecond count into zero-padded hours, minutes and seconds and drops the
	 * leftover milliseconds. For example, 3,725,000 gives 1 hour, then 125,000 left gives 2
	 * minutes, then 5,000 gives 5 seconds: "01:02:05". Hours are not wrapped at 24.
	 */
	public static String getDurationTimeFormat(int timeMillis) {
		int hours = timeMillis / 3600000;
		timeMillis -= hours * 3600000;
		int minutes = timeMillis / 60000;
		timeMillis -= minutes * 60000;
		int seconds = timeMillis / 1000;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	public static String getDurationTimeFormatForVoiceMemo(int timeMillis) {
		int hours = timeMillis / 3600000;
		timeMillis -= hours * 3600000;
		int minutes = timeMillis / 60000;
		timeMillis -= minutes * 60000;
		int seconds = timeMillis / 1000;
		// The hour field is omitted when it is zero and minutes are unpadded: 65,000 ms gives
		// "1:05", while 3,725,000 gives "1:02:05".
		return hours == 0 ? String.format("%d:%02d", minutes, seconds) : String.format("%d:%02d:%02d", hours, minutes, seconds);
	}

	public static String getDateTimeFormat(Date date) {
		SimpleDateFormat mFormat = null;
		// Korean places the AM/PM marker before the 12-hour time; other languages spell out the
		// month name and put the marker last.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
			mFormat = new SimpleDateFormat("yyyy.MM.dd aa h:mm");
		}else {
			mFormat = new SimpleDateFormat("MMMM dd, yyyy h:mm aa");
		}
		return mFormat.format(date);
	}

	public static String getDateTimeFormatForGPS(Date date) {
		SimpleDateFormat mFormat = null;
		// Same layout for every locale, with hh giving a zero-padded 12-hour value.
		mFormat = new SimpleDateFormat("yyyy.MM.dd aa hh:mm");
		return mFormat.format(date);
	}

	/**
	 * Shows only HH:mm when DateUtils.isSameDay(now, date) is true. Otherwise it shows month and day for dates
	 * in the current year, and adds the year for any other year.
	 */
	public static String getDateTimeFormatForRecording(Date date) {
		Date mCurrentDate = new Date();
		SimpleDateFormat mFormat = null;
		// DateUtils.isSameDay throws IllegalArgumentException when date is null, so a null never
		// reaches the formatter. HH below is the 24-hour clock.
		if (DateUtils.isSameDay(mCurrentDate, date)) {
			mFormat = new SimpleDateFormat("HH:mm");
		} else {
			if (isSameYear(mCurrentDate, date)) {
				mFormat = new SimpleDateFormat("MM/dd");
			} else {
				mFormat = new SimpleDateFormat("yyyy/MM/dd");
			}
		}
		return mFormat.format(date);
	}

    /**
     * Compares only the YEAR field, so the era and each calendar's time zone are not considered.
     */
    public static boolean isSameYear(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
    }

    public static boolean isSameYear(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        // Both dates go into default-zone Calendars, so a time near midnight on New Year's Eve can
        // fall in different years depending on the device zone.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return DateFormatter.isSameYear(cal1, cal2);
    }

}
