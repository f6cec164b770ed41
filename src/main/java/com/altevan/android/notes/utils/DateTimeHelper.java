/*
 * Parses date and time strings in dd-MM-yyyy and HH:mm:ss form and formats them into English text.
 * It also works out ages, durations and comparisons with the current time. The splitting methods
 * share the day-suffix and month-name helpers, and malformed input to them throws. The methods
 * that parse with SimpleDateFormat print the stack trace on a ParseException and carry on with the
 * current time instead.
 */
package com.altevan.android.notes.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimeHelper {
  private static final String TAG = "DateTimeHelper";

  /**
   * Turns text such as '05-03-YYYY 10:30' into '5th Mar YYYY'. Any time part is dropped, the day
   * loses its leading zero, and the suffix and short month name are added.
   */
  public static String getFormattedDate(String rawDate) {
    // date is like dd-mm-yyyy
    if (rawDate.contains(" "))
      rawDate = rawDate.trim().split(" ")[0]; // split date and time and keep only date
    String day = rawDate.split("-")[0];
    String month = rawDate.split("-")[1];
    String year = rawDate.split("-")[2];

    // Only one leading zero is stripped, so '05' shows as '5'. The month keeps its zero because
    // getDateMonthName parses it as a number.
    if (day.charAt(0) == '0')
      day = day.substring(1);
    return day + getDateDaySuffix(Integer.valueOf(day)) + " " +
        getDateMonthName(month) + " " + year.trim();
  }

  /**
   * Follows the same steps as getFormattedDate, but adds the short weekday name in front and a
   * comma before the year, giving text like 'Tue, 5th Mar, YYYY'.
   */
  public static String getDayDateMonthYear(String rawDate) {
    if (rawDate.contains(" "))
      rawDate = rawDate.trim().split(" ")[0]; // split date and time and keep only date
    String day = rawDate.split("-")[0];
    String month = rawDate.split("-")[1];
    String year = rawDate.split("-")[2];

    if (day.charAt(0) == '0')
      day = day.substring(1);
    // rawDate has already lost any time part here, so getWeekdayName parses only the dd-MM-yyyy
    // date.
    return getWeekdayName(rawDate)+", " +day + getDateDaySuffix(Integer.valueOf(day)) + " " +
        getDateMonthName(month) + ", " + year.trim();
  }

  public static String getDateDaySuffix(int day) {
    String suffix;

    // Days 11 to 18 all take 'th', which covers 11th, 12th and 13th; these would otherwise end in
    // 'st', 'nd' and 'rd'. Day 19 gets 'th' from the switch anyway.
    if (day > 10 && day < 19)
      return "th";

    // Otherwise the last digit decides: 21 gives 'st', 22 'nd', 23 'rd' and 30 'th'.
    switch (day % 10) {
      case 1:
        suffix = "st";
        break;
      case 2:
        suffix = "nd";
        break;
      case 3:
        suffix = "rd";
        break;
      default:
        suffix = "th";
        break;
    }
    return suffix;
  }

  public static String getDateMonthName(String month) {
    int monthNum = Integer.parseInt(month);
    Calendar c = Calendar.getInstance();
    // Calendar months start at 0, so "03" gives index 2, which is March. The day is set to the
    // 1st first, so on the 31st a 30-day month does not roll over into the next month.
    c.set(Calendar.DAY_OF_MONTH, 1);
    c.set(Calendar.MONTH, monthNum - 1);
    return new SimpleDateFormat("MMM", Locale.US).format(c.getTime());
  }

  /**
   * Returns a three-letter English weekday. If the string fails to parse, the weekday of today is
   * returned.
   */
  public static String getWeekdayName(String rawDate) {
    Calendar c = Calendar.getInstance();
    try {
      c.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(rawDate));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return new SimpleDateFormat("EEE", Locale.US).format(c.getTime());
  }

  /**
   * delimiter is passed to String.split, which treats it as a regular expression, so a dot must be
   * escaped to split '13.05'. With ':', '13:05' gives '1:05 PM'.
   */
  public static String getFormattedTime(String rawTime, String delimiter) {
    // time in 24 hr format
    int hours = Integer.parseInt(rawTime.split(delimiter)[0]);
    int mins = Integer.parseInt(rawTime.split(delimiter)[1]);

    int hoursIn12 = hours;
    String timeSet;
    if (hours > 12) { // 13.00
      hoursIn12 -= 12; // 13 - 12 = 1
      timeSet = "PM";
    } else if (hours == 0) { // 00.00
      hoursIn12 += 12; // 0 + 12 = 12
      timeSet = "AM";
    } else if (hours == 12) { // 12.00
      timeSet = "PM";
    } else // eg 4.00
      timeSet = "AM";
    String minutes;
    if (mins < 10) // 1.05
      minutes = "0" + mins;
    else
      minutes = String.valueOf(mins);
    return String.valueOf(hoursIn12) + ':' + minutes + ' ' + timeSet;
  }

  /**
   * Returns an empty string for null or for text without a space. Otherwise the first two
   * space-separated parts are formatted as date and time, so '05-03-YYYY 13:05' with ':' gives
   * '5th Mar YYYY, at 1:05 PM'.
   */
  public static String getFormattedDateTime(String rawDateTime, String timeDelimiter) {
    String strDateTime = "";
    if (rawDateTime != null) {
      if (rawDateTime.contains(" ")) {
        String rawDate = rawDateTime.split(" ")[0];
        String rawTime = rawDateTime.split(" ")[1];
        strDateTime = getFormattedDate(rawDate) + ", at " + getFormattedTime(rawTime, timeDelimiter);
      }
    }
    return strDateTime;
  }

  /**
   * Returns the full English month name, so '03' gives 'March'. The day is pinned to the 1st, as
   * in getDateMonthName.
   */
  public static String getDateMonthFullName(String monthNumber) {
    int monthNum = Integer.parseInt(monthNumber);
    Calendar c = Calendar.getInstance();
    c.set(Calendar.DAY_OF_MONTH, 1);
    c.set(Calendar.MONTH, monthNum - 1);
    return new SimpleDateFormat("MMMM", Locale.US).format(c.getTime());
  }

  /**
   * birthMonth is zero-based like Calendar.MONTH. The year difference is reduced by one when
   * today's month and day fall before the birthday in the year. A birth date later than today
   * gives a negative age and throws.
   */
  public static int getAge(int birthYear, int birthMonth, int birthDay) {
    GregorianCalendar cal = new GregorianCalendar();
    int y, m, d;

    y = cal.get(Calendar.YEAR);
    m = cal.get(Calendar.MONTH);
    d = cal.get(Calendar.DAY_OF_MONTH);
    // The same calendar is reused for the birth date, but only after today's fields have been read
    // out of it.
    cal.set(birthYear, birthMonth, birthDay);
    int age = y - cal.get(Calendar.YEAR);

    if ((m < cal.get(Calendar.MONTH))
        || ((m == cal.get(Calendar.MONTH)) && (d < cal
        .get(Calendar.DAY_OF_MONTH)))) {
      --age;
    }

    if (age < 0)
      throw new IllegalArgumentException("Age < 0");
    return age;
  }

  /**
   * Returns -1 for null or empty input; otherwise '15-06-YYYY' calls getAge with month 5. A
   * malformed string throws.
   */
  public static int getAgeFromDobString(String dob) {
    // dob is dd-MM-yyyy; calendar months are zero-based
    return dob != null && !dob.isEmpty() ? getAge(Integer.parseInt(dob.split("-")[2]),
        Integer.parseInt(dob.split("-")[1]) - 1, Integer.parseInt(dob.split("-")[0])) : -1;
  }

  /**
   * HH is the 0 to 23 hour field, so "12" is noon. On a parse failure the start time is now. True
   * if now plus hourDiff hours is still before futureDate.
   */
  public static boolean isTodayBefore(String futureDate, int hourDiff) {
    Calendar nowCal = Calendar.getInstance();
    Calendar startDateCal = Calendar.getInstance();
    try {
      startDateCal.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(futureDate));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    Log.d(TAG, "canWithdrawFromEvent: startDateCal: " + startDateCal.toString());
    Log.d(TAG, "canWithdrawFromEvent: nowCal:       " + nowCal.toString());
    // The hour offset is added to now rather than taken off the target, so hourDiff 2 asks whether
    // futureDate is more than two hours away.
    nowCal.add(Calendar.HOUR_OF_DAY, hourDiff);

    // The logged difference is measured after the shift and cut to whole hours by integer
    // division.
    Log.d(TAG, "canWithdrawFromEvent: cal diff: " + ((startDateCal.getTimeInMillis() - nowCal.getTimeInMillis()) / (1000 * 60 * 60)));
    return nowCal.before(startDateCal);
  }

  /**
   * True when the parsed date-time lies before the current moment.
   */
  public static boolean isPast(String dateString) {
    Calendar nowCal = Calendar.getInstance();
    Calendar dateCal = Calendar.getInstance();
    try {
      dateCal.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(dateString));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    Log.d(TAG, "canWithdrawFromEvent: startDateCal: " + dateCal.toString());
    Log.d(TAG, "canWithdrawFromEvent: nowCal:       " + nowCal.toString());
    Log.d(TAG, "canWithdrawFromEvent: cal diff: " + (dateCal.getTimeInMillis() - nowCal.getTimeInMillis()) / (1000 * 60 * 60));
    return dateCal.before(nowCal);
  }

  /**
   * Both strings use dd-MM-yyyy HH:mm:ss. The difference is taken as an absolute value, so
   * argument order does not matter, and integer division keeps whole minutes. If the start fails
   * to parse, the end is not parsed either, and both calendars keep the time they were created
   * with.
   */
  public static int getDurationInMinutes(String rawStartDate, String rawEndDate) {
    Calendar startCal = Calendar.getInstance();
    Calendar endCal = Calendar.getInstance();
    try {
      startCal.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(rawStartDate));
      endCal.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse(rawEndDate));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return (int) ((Math.abs(endCal.getTimeInMillis() - startCal.getTimeInMillis()) / 1000) / 60);
  }

  /**
   * Picks the unit by size: under 60 minutes stays in minutes, under 1440 becomes hours plus
   * leftover minutes, and anything larger becomes whole days. 90 gives '1 hour 30 mins'. 3000
   * gives 3000/60 = 50 hours, then 50/24 = '2 days', and the rest is dropped.
   */
  public static String getDurationText(String startDate, String endDate) {
    String duration;
    int min = getDurationInMinutes(startDate, endDate);
    if (min < 60) {
      if (min > 1)
        duration = " mins";
      else
        duration = " min";
    } else if (min < 1440) {
      int minutes = min % 60;
      min /= 60;
      if (min > 1)
        duration = "hours";
      else
        duration = "hour";
      if (minutes > 0)
        duration += " " + minutes + (minutes > 1 ? " mins" : " min");
    } else { // 1440 = 60*24 mins = 1 day
      min = (min / 60) / 24;
      if (min > 1)
        duration = "days";
      else
        duration = "day";
    }
    return min + " " + duration;
  }

  /**
   * Any positive value under one second counts as one second, so it shows '00:01'. Zero or a
   * negative value shows '00:00'.
   */
  public static String getDurationText(int milliseconds) {
    String durationText;

    int duration = 0;
    if (milliseconds > 0) {
      duration = milliseconds > 999 ? milliseconds / 1000 : 1; // seconds
    }
    // Exactly 60 seconds gives "01:00", and 60 minutes "01:00:00". 3725 s gives "01:02:05".
    if (duration >= 60) { // one minute or more
      int minute = duration / 60;
      duration = duration % 60;
      if (minute >= 60) { // one hour or more
        int hour = minute / 60;
        minute = minute % 60;
        durationText = getProperNumeral(hour) + ":" + getProperNumeral(minute) + ":" + getProperNumeral(duration);
      } else {
        durationText = getProperNumeral(minute) + ":" + getProperNumeral(duration);
      }
    } else {
      durationText = "00:" + getProperNumeral(duration);
    }
    return durationText;
  }


  /**
   * Pads 0 to 9 with a leading zero, so 5 gives '05'. Values of 10 and above are kept as they are.
   */
  private static String getProperNumeral(int value) {
    return value > 9 ? String.valueOf(value) :  "0" + value;
  }
}
