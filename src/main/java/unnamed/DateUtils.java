package unnamed;

import com.blankj.utilcode.util.TimeUtils;

import java.util.Calendar;

/** Message and file times (milliseconds) as text. */
public class DateUtils {
    /** Time of day, e.g. 09:41. */
    public static String getSendTime(long time) {
        return TimeUtils.millis2String(time, "HH:mm");
    }

    /** Time divider in a chat: the time alone today, with the date this year, else with the year. */
    public static String getTimeStampString(long time) {
        if (TimeUtils.isToday(time)) {
            return getSendTime(time);
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return TimeUtils.millis2String(time, thisYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(long time) {
        return TimeUtils.millis2String(time, "yyyy-MM-dd HH:mm");
    }
}
