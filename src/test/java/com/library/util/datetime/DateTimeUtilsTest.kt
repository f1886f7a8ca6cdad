/*
 * Tests DateTimeUtils conversions, formatting and date comparisons with the default zone pinned to
 * Asia/Kolkata, which is UTC+5:30 with no daylight saving, so the expected clock times are fixed.
 * The zone is set before each test and restored after it, because both defaults are process-wide
 * and would otherwise leak into other tests.
 */
package com.library.util.datetime

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DateTimeUtilsTest {
    private val utils = DateTimeUtils()
    private val zone = TimeZone.getDefault()

    @Before
    fun setZone() {
        // Joda keeps a default zone of its own, apart from java.util.TimeZone, so both are set.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Kolkata"))
    }

    @After
    fun resetZone() {
        TimeZone.setDefault(zone)
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone))
    }

    @Test
    fun convertsBetweenUtcAndLocalTime() {
        // Noon UTC plus 5:30 gives 17:30. With an explicit +04:30 offset, noon is 07:30 UTC, which
        // gives 13:00 local.
        assertEquals("17:30", utils.convertUTCDateTimeToLocal("2026-12-01T12:00:00").toString("HH:mm"))
        assertEquals("13:00", utils.convertUTCDateTimeToLocal("2026-12-01T12:00:00+04:30").toString("HH:mm"))
        // In the other direction, local noon minus 5:30 is 06:30 UTC.
        assertEquals("06:30", utils.convertLocalDateTimeToUTC("2026-12-01T12:00:00").toString("HH:mm"))
        val before = System.currentTimeMillis()
        // An empty string is expected to yield a time no earlier than the moment taken just
        // before, so it gives the current time.
        assertTrue(utils.convertUTCDateTimeToLocal("").millis >= before)
    }

    @Test
    fun changesFormatsAndTimestamps() {
        assertEquals("Dec 01, 2026", utils.changeDateFormat("2026-12-01", "yyyy-MM-dd", "MMM dd, yyyy"))
        // Input that does not match the source pattern gives an empty string rather than an
        // exception.
        assertEquals("", utils.changeDateFormat("not a date", "yyyy-MM-dd", "MMM dd, yyyy"))
        val stamp = utils.getTimeStamp("2026-12-01 10:00", "yyyy-MM-dd HH:mm")
        assertEquals("2026-12-01 10:00", utils.formatTimeStamp(stamp, "yyyy-MM-dd HH:mm"))
        // An empty output pattern also gives an empty string.
        assertEquals("", utils.formatTimeStamp(stamp, ""))
    }

    @Test
    fun comparesDaysAndTimes() {
        val start = LocalDate(2026, 12, 1)
        val end = LocalDate(2026, 12, 3)
        // The end date itself counts as inside the interval, and the day after does not.
        assertTrue(utils.isDateBetweenInterval(start, end, end))
        assertFalse(utils.isDateBetweenInterval(start, end, LocalDate(2026, 12, 4)))
        assertTrue(utils.isSameDay(DateTime(2026, 12, 1, 1, 0), DateTime(2026, 12, 1, 23, 0)))
        // These times are only two hours apart but fall on different calendar days, so sameness
        // goes by date and not by distance.
        assertFalse(utils.isSameDay(DateTime(2026, 12, 1, 23, 0), DateTime(2026, 12, 2, 1, 0)))
        assertTrue(utils.isTodayDate(DateTime.now()))
        assertTrue(utils.isPastDate(DateTime.now().minusDays(1)))
        assertTrue(utils.isPastTime(DateTime.now().minusMinutes(1)))
    }
}
