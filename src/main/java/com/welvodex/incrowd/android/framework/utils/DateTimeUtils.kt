/*
 * Formats dates for display, either as locale date and time strings from Android's DateFormat or,
 * on API 24 and later, as relative phrases from ICU's RelativeDateTimeFormatter.
 * formattedFuzzyDate chooses the form by comparing the date's Calendar fields with a new Calendar
 * for the current moment. Each private helper builds fresh Calendar instances on every call, so
 * results follow the device clock and default time zone at that moment.
 */
package com.welvodex.incrowd.android.framework.utils

import android.content.Context
import android.icu.text.RelativeDateTimeFormatter
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateTimeUtils {

    enum class DateFormatOption {
        FORMAT_OPTION_SHORT,
        FORMAT_OPTION_MEDIUM,
        FORMAT_OPTION_LONG
    }

    @JvmField
    val ISO8601DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

    val calendar: Calendar by lazy { Calendar.getInstance() }

    private fun getCalendar(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }

    /**
     * Picks the system date format for the context by option. The result holds the date only, with
     * no time.
     */
    fun string(date: Date, context: Context, option: DateFormatOption): String {
        val formatter: java.text.DateFormat = when (option) {
            DateFormatOption.FORMAT_OPTION_MEDIUM -> android.text.format.DateFormat.getMediumDateFormat(context)
            DateFormatOption.FORMAT_OPTION_LONG -> android.text.format.DateFormat.getLongDateFormat(context)
            DateFormatOption.FORMAT_OPTION_SHORT -> android.text.format.DateFormat.getDateFormat(context)
        }

        return formatter.format(date)
    }

    @JvmStatic
    fun timeString(date: Date, context: Context): String {
        val formatter = android.text.format.DateFormat.getTimeFormat(context)
        return formatter.format(date)
    }

    // DATE
    @JvmStatic
    fun getDays(date: Date, dayTypeCalendarField: Int): Int {
        var field = dayTypeCalendarField
        // When the low four bits of the given field are all zero, the field falls back to
        // DAY_OF_MONTH. For example, 0 or 16 both read DAY_OF_MONTH.
        if ((field and 15) <= 0) {
            field = Calendar.DAY_OF_MONTH
        }

        return getCalendar(date).get(field)
    }

    @JvmStatic
    fun getField(date: Date, timeTypeCalendarField: Int): Int {
        // Out-of-range field ids return -1 instead of being passed to Calendar.get.
        if(timeTypeCalendarField < 0 || timeTypeCalendarField >= Calendar.FIELD_COUNT) {
            return -1
        }

        return getCalendar(date).get(timeTypeCalendarField)
    }

    // Return human readable and fuzzy date time String for display in notification screen
    fun formattedFuzzyDate(date: Date, context: Context): String {

        // android.icu classes only exist from API 24, so older devices get a long date followed by
        // the time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return string(date, context, DateFormatOption.FORMAT_OPTION_LONG) + " " + timeString(date, context)
        } else {
            // Checks run in order. A different year or month gives the medium date. Otherwise
            // yesterday gives "Yesterday, HH:mm", today gives minutes or hours ago, and any other
            // day gives days ago. On the first of a month, yesterday falls in another month and so
            // gets the medium date.
            return if (isCurrentYear(date)) {
                if (isCurrentMonth(date)) {
                    if (isYesterday(date)) {
                        return getYesterdayFormatString(date)
                    } else if (isToday(date)) {
                        return getTodayFormatString(date)
                    } else {
                        return getMonthFormatString(date)
                    }
                } else {
                    string(date, context, DateFormatOption.FORMAT_OPTION_MEDIUM)
                }
            } else {
                string(date, context, DateFormatOption.FORMAT_OPTION_MEDIUM)
            }
        }
    }

    // Return fuzzy time String for todays date. Ex. 22 hours ago, 15 minutes ago
    private fun getTodayFormatString(date: Date): String {
        val formatter = RelativeDateTimeFormatter.getInstance(Locale.getDefault())
        // Counts minutes only within the same clock hour, and otherwise counts differences of the
        // hour field. At 14:05, a date of 13:58 gives 1 hour ago, not 7 minutes.
        val difference = if (isThisHour(date)) getMinutesDifference(date) else getHoursDifference(date)
        val relativeUnit = if (isThisHour(date)) RelativeDateTimeFormatter.RelativeUnit.MINUTES else RelativeDateTimeFormatter.RelativeUnit.HOURS
        // A date slightly ahead of the device clock shows as 0 minutes ago, not a negative count.
        return formatter.format(maxOf(0, difference).toDouble(), RelativeDateTimeFormatter.Direction.LAST, relativeUnit)
    }

    // Return fuzzy time String for yesterdays date. Ex. Yesterday, 16:18
    private fun getYesterdayFormatString(date: Date): String {
        val formatter = RelativeDateTimeFormatter.getInstance(Locale.getDefault())
        val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        // Uses ICU's localized word for the previous day, capitalized for the default locale.
        val day = formatter.format(RelativeDateTimeFormatter.Direction.LAST, RelativeDateTimeFormatter.AbsoluteUnit.DAY).capitalize(Locale.getDefault())
        val time = timeFormatter.format(date) ?: ""
        return day + if (time.isNotEmpty()) ", $time" else time
    }

    // Return fuzzy time String. Ex. 4 days ago
    private fun getMonthFormatString(date: Date): String {
        val formatter = RelativeDateTimeFormatter.getInstance(Locale.getDefault())
        // If today is day 40 of the year and the date is day 36, this gives 4 days ago.
        return formatter.format(maxOf(0, getDaysDifference(date)).toDouble(), RelativeDateTimeFormatter.Direction.LAST, RelativeDateTimeFormatter.RelativeUnit.DAYS)
    }

    private fun getDaysDifference(date: Date): Int {
        val todaysCalendar = Calendar.getInstance()
        val dateCalendar = getCalendar(date)

        // Compares day-of-year numbers only. formattedFuzzyDate reaches this only after
        // isCurrentYear and isCurrentMonth have matched.
        return todaysCalendar.get(Calendar.DAY_OF_YEAR) - dateCalendar.get(Calendar.DAY_OF_YEAR)
    }

    private fun getHoursDifference(date: Date): Int {
        val todaysCalendar = Calendar.getInstance()
        val dateCalendar = getCalendar(date)

        return todaysCalendar.get(Calendar.HOUR_OF_DAY) - dateCalendar.get(Calendar.HOUR_OF_DAY)
    }

    private fun getMinutesDifference(date: Date): Int {
        val todaysCalendar = Calendar.getInstance()
        val dateCalendar = getCalendar(date)

        return todaysCalendar.get(Calendar.MINUTE) - dateCalendar.get(Calendar.MINUTE)
    }

    private fun isCurrentYear(date: Date): Boolean {
        return getCalendar(date).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
    }

    private fun isCurrentMonth(date: Date): Boolean {
        return getCalendar(date).get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
    }

    private fun isYesterday(date: Date): Boolean {
        val todaysCalendar = Calendar.getInstance()

        // Calendar.add rolls across month and year boundaries, so this yields the previous
        // calendar day's day-of-year.
        todaysCalendar.add(Calendar.DAY_OF_YEAR, -1)

        return getCalendar(date).get(Calendar.DAY_OF_YEAR) == todaysCalendar.get(Calendar.DAY_OF_YEAR)
    }

    private fun isToday(date: Date): Boolean {
        val todaysCalendar = Calendar.getInstance()

        return getCalendar(date).get(Calendar.DAY_OF_YEAR) == todaysCalendar.get(Calendar.DAY_OF_YEAR)
    }

    private fun isThisHour(date: Date): Boolean {
        val todaysCalendar = Calendar.getInstance()

        // Compares only the hour field. It is used only after isToday has matched.
        return getCalendar(date).get(Calendar.HOUR_OF_DAY) == todaysCalendar.get(Calendar.HOUR_OF_DAY)
    }

}
