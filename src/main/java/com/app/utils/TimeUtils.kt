/*
 * Turns epoch timestamps, durations and date strings into Chinese or numeric display text, and
 * parses date strings back to epoch milliseconds. Inputs differ by method: some take epoch seconds
 * and multiply by 1000, some take epoch milliseconds, and the duration helpers take plain counts
 * of seconds or milliseconds. Each SimpleDateFormat is built fresh per call and pinned to GMT+8,
 * so its output does not follow the device zone. weekdayName goes through toCalendar instead and
 * so uses the device's default zone. The methods share no state.
 */
package com.app.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 时间格式化工具类
 */
object TimeUtils {
    //清除时分秒，只保留年月日
    private fun clearTimeOfDay(calendar: Calendar) {
        // Only the fields from the hour down are zeroed and the date fields stay, so the calendar
        // lands on midnight of the same local day.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    private fun toCalendar(time: Long): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time * 1000
        clearTimeOfDay(calendar)
        return calendar
    }

    /**
     * Splits seconds into hours, minutes and seconds, e.g. 3725 gives "1小时2分5秒", 65 gives "1分5秒"
     * and 5 gives "5秒"; once hours are nonzero, zero minutes and seconds are still printed.
     */
    fun formatDurationCn(seconds: Int): String {
        val hours = seconds / 3600
        var rest = seconds % 3600
        val minutes = rest / 60
        val secs = rest % 60
        return when {
            hours != 0 -> "${hours}小时${minutes}" + "分" + "$secs" + "秒"
            minutes != 0 -> "$minutes" + "分" + "$secs" + "秒"
            else -> "$secs" + "秒"
        }
    }

    /**
     * Takes epoch milliseconds, which SimpleDateFormat.format accepts as a Number, and returns the
     * time of day in GMT+8.
     */
    fun formatTimeHms(time: Long): String {
        val format = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT+8")
        return format.format(time)
    }

    /**
     * Folds days and hours into one minute count without padding, e.g. 3,725,000 ms gives hour 1
     * and minute 2, so minu is 62 and the result is "62:5".
     */
    fun formatMinutesSeconds(time: Long): String {
        val dayMillis = 1000 * 60 * 60 * 24
        val hourMillis = 1000 * 60 * 60
        val forty = 1000 * 60
        val day = time / dayMillis
        val hour = (time % dayMillis) / hourMillis
        val minute = (time % dayMillis % hourMillis) / forty
        val dayMinutes = day * 24 * 60
        val minu = minute + hour * 60 + dayMinutes
        val second = (time % dayMillis % hourMillis % forty) / 1000
        return "$minu" + ":" + "$second"
    }

    fun formatMonthDay(time: Long): String {
        val format = SimpleDateFormat("MM月dd日", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT+8")
        return format.format(time * 1000)
    }

    /**
     * Milliseconds become zero-padded "HH:mm:ss" with hours not wrapped at 24, e.g. 3,725,000
     * gives "01:02:05" and 90,000,000 gives "25:00:00".
     */
    fun formatDurationClock(time: Long): String {
        val hours = time / (1000 * 60 * 60)         //时
        val minutes = (time % (60 * 60 * 1000) / (1000 * 60)) //分
        val secs = (time % (60 * 60 * 1000) % (1000 * 60) / 1000) //秒
        return "${if (hours < 10) "0$hours" else hours}:" +
                "${if (minutes < 10) "0$minutes" else minutes}:" +
                if (secs < 10) "0$secs" else secs.toString()
    }

    /**
     * Takes epoch seconds; DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence 1 maps to
     * 星期日 and 7 to 星期六.
     */
    fun weekdayName(time: Long): String {
        val calendar = toCalendar(time)
        var ze = ""
        if (calendar[Calendar.DAY_OF_WEEK] == 7) {
            ze = "星期六"
        }
        if (calendar[Calendar.DAY_OF_WEEK] == 1) {
            ze = "星期日"
        }
        if (calendar[Calendar.DAY_OF_WEEK] == 2) {
            ze = "星期一"
        }
        if (calendar[Calendar.DAY_OF_WEEK] == 3) {
            ze = "星期二"
        }
        if (calendar[Calendar.DAY_OF_WEEK] == 4) {
            ze = "星期三"
        }
        if (calendar[Calendar.DAY_OF_WEEK] == 5) {
            ze = "星期四"
        }
        if (calendar[Calendar.DAY_OF_WEEK] == 6) {
            ze = "星期五"
        }
        return ze
    }

    /**
     * 传入秒
     */
    fun formatYear(time: Long): String {
        val format = SimpleDateFormat("yyyy年", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT+8")
        return format.format(time * 1000)
    }

    /**
     * 传入秒
     */
    fun formatDateCn(time: Long): String {
        val format = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT+8")
        return format.format(time * 1000)
    }

    //yyyy/MM/dd HH:mm:ss
    fun formatDateTime(time: Long): String {
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT+8")
        return format.format(time * 1000)
    }

    //时长
    fun formatHmsSpaced(seconds: Int): String {
        // Seconds become zero-padded parts with units between, e.g. 3725 gives "01 时 02 分 05 秒".
        val hours = seconds / 3600                          //时
        val minutes = (seconds % 3600 / 60)  //分
        val secs = (seconds % 3600) % 60
        return "${if (hours < 10) "0$hours" else hours} 时 ${if (minutes < 10) "0$minutes" else minutes} 分 ${if (secs < 10) "0$secs" else secs.toString()} 秒"
    }

    //时长
    fun formatMinSec(time: Long): String {
        // Takes milliseconds, e.g. 125,000 gives "2分5秒"; minutes are not capped at 59.
        val minutes = time / (60 * 1000)                          //分
        val secs = (time % (60 * 1000) / (1000))  //秒
        return "${minutes}分${secs}秒"
    }

    //相对日期：今天、昨天或完整日期
    fun formatRelativeDate(time: Long): String {
        // Formatting and re-parsing with a date-only pattern cuts both times to midnight in GMT+8,
        // so diff is a whole number of days.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT+8")
        val date = Date(time * 1000)
        val oldDate = format.parse(format.format(date))
        val nowDate = format.parse(format.format(Date()))
        val diff = (nowDate?.time ?: 0) - (oldDate?.time ?: 0)
        return when {
            // Today, and any later day since diff is then negative, shows "HH:mm" only; exactly
            // one day back adds "昨天"; older dates get the full date and time.
            diff / (1000 * 60 * 60 * 24) < 1 -> {
                val hmFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                hmFormat.timeZone = TimeZone.getTimeZone("GMT+8")
                hmFormat.format(date)
            }
            diff / (1000 * 60 * 60 * 24) == 1L -> {
                val hmFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                hmFormat.timeZone = TimeZone.getTimeZone("GMT+8")
                "昨天" + " " + hmFormat.format(date)
            }
            else -> {
                val fullFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                fullFormat.timeZone = TimeZone.getTimeZone("GMT+8")
                fullFormat.format(date)
            }
        }
    }

    /**
     * e.g. 125 seconds gives "02:05"; minutes can pass 59, so 6000 gives "100:00".
     */
    fun formatMinSecColon(seconds: Int): String {
        val minutes = seconds / 60            //分
        val secs = (seconds % 60) / 1  //秒
        return "${if (minutes < 10) "0$minutes" else minutes}:" +
                if (secs < 10) "0$secs" else secs.toString()
    }


    /**
     * Input is "yyyy-MM-dd HH:mm:ss" in GMT+8; the round trip through the same pattern drops
     * milliseconds from both times, so diff is in whole seconds.
     */
    fun formatTimeAgo(time: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT+8")
        val date = format.parse(time)
        val old = format.parse(format.format(date?.time))
        val now = format.parse(format.format(Date()))
        val diff = (now.time - old.time)
        val days = diff / (1000 * 60 * 60 * 24)
        // Under a day the result is whole hours, else whole minutes, else "刚刚", e.g. 90 minutes
        // gives "1小时前"; a future time also gives "刚刚".
        return when {
            days < 1 -> {
                if (diff / (1000 * 60 * 60) >= 1) {
                    (diff / (1000 * 60 * 60)).toString() + "小时前"
                } else if (diff / (1000 * 60) >= 1) {
                    (diff / (1000 * 60)).toString() + "分钟前"
                } else {
                    "刚刚"
                }
            }

            // One to five days back gives "N天前"; anything older returns the input unchanged.
            days in 1L..5L -> {
                days.toString() + "天前"
            }

            else -> {
                time
            }
        }
    }


    //日期转毫秒
    fun parseDateToMillis(time: String?): Long? {
        // Null or empty input returns 0, not null; a "-" picks the dash pattern, otherwise
        // slashes. The result is midnight of that date in GMT+8, and parse throws ParseException
        // on text matching neither.
        if (time.isNullOrEmpty()) return 0
        val format =
            if (time.contains("-")) SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) else SimpleDateFormat(
                "yyyy/MM/dd",
                Locale.getDefault()
            )
        format.timeZone = TimeZone.getTimeZone("GMT+8")
        return format.parse(time)?.time
    }

    /**
     * parseDateTimeToMillis, giving null instead of throwing when time does not parse.
     */
    fun parseTime(time: String?): Long? = runCatching { parseDateTimeToMillis(time) }.getOrNull()

    //日期时间转毫秒
    fun parseDateTimeToMillis(time: String?): Long? {
        // Same rules as parseDateToMillis plus a time of day; parseTime wraps this to give null
        // when parsing fails.
        if (time.isNullOrEmpty()) return 0
        val format =
            if (time.contains("-")) SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()
            ) else SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss",
                Locale.getDefault()
            )
        format.timeZone = TimeZone.getTimeZone("GMT+8")
        return format.parse(time)?.time
    }
}
