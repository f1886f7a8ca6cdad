package com.library.util.datetime;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import timber.log.Timber;

/**
 * The util class,it provides set of methods for manipulating time.
 */
@Singleton
public class DateTimeUtils {

    /**
     * A fixed English locale keeps month names and AM/PM text the same for parsing and output on
     * every device.
     */
    private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

    @Inject
    DateTimeUtils() {
        //default constructors
    }

    /**
     * Convert UTC dateTime to Local dateTime.
     *
     * @param utcLiveDate the utc date which is String
     * @return localDateTime from above utcDate in dateTime object format
     */
    public DateTime convertUTCDateTimeToLocal(@Nullable final String utcLiveDate) {
        // Empty or null input returns the current time, not null, so callers cannot tell missing
        // input from now. A malformed string throws IllegalArgumentException.
        if (TextUtils.isEmpty(utcLiveDate)) {
            Timber.e("convertUTCDateTimeToLocal: one of parameter is null or empty");
            return new DateTime();
        }
        // A string without an offset is read as UTC; an explicit offset is honoured. The result is
        // then shown in the device zone, e.g. 12:00 UTC becomes 17:30 in a +05:30 zone.
        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser().withZoneUTC();
        return parser.parseDateTime(utcLiveDate).withZone(DateTimeZone.getDefault());
    }

    /**
     * Convert Local date Time to UTC date time.
     *
     * @param localDate the local date which is String
     * @return utcDateTime from above LocalDate in dateTime object format
     */
    public DateTime convertLocalDateTimeToUTC(@Nullable final String localDate) {
        Timber.d("convertLocalDateTimeToUTC() called with: input = [" + localDate + "]");
        if (TextUtils.isEmpty(localDate)) {
            Timber.e("convertLocalDateTimeToUTC: one of parameter is null or empty");
            return new DateTime();
        }
        // A string without an offset is read in the device default zone.
        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser().withZone(DateTimeZone.getDefault());
        DateTime dt = parser.parseDateTime(localDate).withZone(DateTimeZone.UTC);
        Timber.d("convertLocalDateTimeToUTC() returned: " + dt);
        return dt;
    }

    /**
     * Method to change Date format based on input value and parameters specified.
     *
     * @param input         the date string to be converted
     * @param inputPattern  the pattern of the input date string
     * @param outputPattern the pattern of the returned date string
     * @return the date in the output pattern, or an empty string if it could not be parsed
     */
    public String changeDateFormat(@Nullable final String input,
                                   @Nullable final String inputPattern, @Nullable final String outputPattern) {
        Timber.v("changeDateFormat() called with: inputPattern = [" + inputPattern + "], outputPattern = [" + outputPattern + "], input = ["
                + input + "]");
        SimpleDateFormat oldDateFormat;
        SimpleDateFormat formatter;
        // A null or invalid pattern throws instead of giving "". Only a parse failure of the input
        // returns "". SimpleDateFormat is lenient by default, so out-of-range fields roll over.
        oldDateFormat = new SimpleDateFormat(inputPattern, DEFAULT_LOCALE);
        formatter = new SimpleDateFormat(outputPattern, DEFAULT_LOCALE);
        String newDate = "";
        try {
            newDate = formatter.format(oldDateFormat.parse(input));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Timber.v("changeDateFormat() returned: " + newDate);
        return newDate;
    }

    /**
     * This method used to get whether date between given given range or match
     *
     * @param startDate the start date
     * @param endDate   the end date
     * @param date      the date
     * @return returns true if date match or between given range
     */
    public boolean isDateBetweenInterval(LocalDate startDate, LocalDate endDate, LocalDate date) {
        // Both ends are inclusive. If startDate is after endDate, the result is always false.
        return !date.isBefore(startDate) && !date.isAfter(endDate);
    }

    /**
     * This method used to check whether given date is today or not
     *
     * @param date the date
     * @return returns true if date match today's date
     */
    public boolean isTodayDate(DateTime date) {
        // The date's own zone gives its day, while today comes from the device default zone.
        return date.toLocalDate().equals(LocalDate.now());
    }

    /**
     * This method used to check whether given date is past or not
     *
     * @param date the date
     * @return returns true if date is past date
     */
    public boolean isPastDate(DateTime date) {
        return date.toLocalDate().isBefore(LocalDate.now());
    }

    /**
     * This method used to check whether given time is past or not
     *
     * @param time the time
     * @return returns true if time is past time
     */
    public boolean isPastTime(DateTime time) {
        // This compares instants, so time zones do not affect the result.
        return time.isBefore(DateTime.now());
    }

    /**
     * This method used to check whether two time is in same day or not.
     *
     * @param startTime the start time
     * @param endTime   the end time
     * @return the boolean
     */
    public boolean isSameDay(DateTime startTime, DateTime endTime) {
        // This compares calendar dates, so 23:00 and 01:00 the next day are different days.
        return (Days.daysBetween(startTime.toLocalDate(), endTime.toLocalDate()) == Days.ZERO);
    }

    /**
     * Format time stamp to different format
     *
     * @param lastViewedTimestamp the last viewed timestamp
     * @param timeFormat          the time format
     * @return the string
     */
    @Nullable
    public String formatTimeStamp(long lastViewedTimestamp, @Nullable final String timeFormat) {
        Timber.v("formatTimeStamp() called with: timestamp = [" + lastViewedTimestamp + "], format = [" + timeFormat + "]");
        // An empty format gives "". Otherwise the timestamp is formatted in the device default
        // zone.
        if (TextUtils.isEmpty(timeFormat)) {
            Timber.e("formatTimeStamp: one of parameter is null or empty");
            return "";
        }
        Date date = new Date(lastViewedTimestamp);
        SimpleDateFormat format = new SimpleDateFormat(timeFormat, DEFAULT_LOCALE);
        String formattedDate = format.format(date);
        Timber.v("formatTimeStamp() returned: " + formattedDate);
        return formattedDate;
    }

    /**
     * Get time stamp from date String
     *
     * @param strDate    the str date
     * @param dateFormat the date format
     * @return the time stamp
     */
    public long getTimeStamp(String strDate, @Nullable final String dateFormat) {
        Timber.v("getTimeStamp() called with: dateString = [" + strDate + "], dateFormat = [" + dateFormat + "]");
        // Empty inputs and unparseable dates both fall back to the current time. A pattern without
        // a zone is parsed in the device default zone.
        if (TextUtils.isEmpty(strDate) || TextUtils.isEmpty(dateFormat)) {
            Timber.e("getTimeStamp: one of parameter is null or empty");
            return System.currentTimeMillis();
        }
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, DEFAULT_LOCALE);
        Date date = new Date(System.currentTimeMillis());
        try {
            date = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public String getRecentDateTimeFormat(Context context, long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar currentCalendar = Calendar.getInstance();
        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        String result = "";
        // Day, month and year must all match the device's current date for the time-only form,
        // such as "03:05 PM". Any other day gets the month name, day and year before the time.
        if (currentDay == day && currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            result = DateFormat.format("hh:mm a", calendar).toString();
        } else {
            result = DateFormat.format("MMM dd yyyy, hh:mm a", calendar).toString();
        }
        return result;
    }
}
