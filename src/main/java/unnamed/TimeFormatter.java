/*
 * Converts between epoch milliseconds and pattern-formatted strings in the default locale. Builds
 * a short publish-time label relative to the current date. Formats whole seconds as clock-style
 * durations.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeFormatter {
    /**
     * Pads to at least two digits, so 5 becomes "05" and 123 stays "123".
     */
    private static DecimalFormat twoDigits = new DecimalFormat("00");

    /**
     * Format millis to string, pattern like ("yyyy-MM-dd")
     */
    public static String formatMillis(long millis, String pattern) {
        // A new formatter is made on each call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return sdf.format(calendar.getTime());
    }

    /**
     * Parse string to millis, 0 if it cannot be parsed
     */
    public static long parseDate(String time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Gives "yyyy-MM-dd" for another year, "HH:mm" for today, and "MM-dd HH:mm" for another day of
     * this year. Calendar months start at 0, hence cm + 1. Month index 2, day 5 at 14:07 in the
     * current year, on another day, renders as "03-05 14:07".
     */
    public static String formatPublishTime(String publishTimeStr) {
        String format;
        long publishMillis = TimeFormatter.parseDate(publishTimeStr, "yyyy-MM-dd HH:mm:ss");
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(publishMillis);
        Calendar cc = Calendar.getInstance();
        int cy = ca.get(Calendar.YEAR);
        int cm = ca.get(Calendar.MONTH);
        int cd = ca.get(Calendar.DATE);
        if (cc.get(Calendar.YEAR) != cy) {
            format = cy + "-" + twoDigits.format(cm + 1) + "-" + twoDigits.format(cd);
        } else {
            if (cc.get(Calendar.MONTH) == cm && cc.get(Calendar.DATE) == cd) {
                int h = ca.get(Calendar.HOUR_OF_DAY);
                int mi = ca.get(Calendar.MINUTE);
                ca.get(Calendar.SECOND);
                format = TimeFormatter.twoDigits.format(h) + ":" + TimeFormatter.twoDigits.format(mi);
            } else {
                int h = ca.get(Calendar.HOUR_OF_DAY);
                int mi = ca.get(Calendar.MINUTE);
                format = TimeFormatter.twoDigits.format(cm + 1) + "-" + TimeFormatter.twoDigits.format(cd) + " " + TimeFormatter.twoDigits.format(h) + ":" + TimeFormatter.twoDigits.format(mi);
            }
        }
        return format;
    }

    public static String formatDuration(int duration) {
        // Zero and negative input return "00:00" directly.
        if (duration <= 0) return "00:00";
        StringBuilder sb = new StringBuilder();
        // Example: 3725 seconds gives h 1, m 2, s 5 and "01:02:05". 65 gives "01:05" with no hour
        // part.
        long h = duration / 3600;
        long m = duration / 60 % 60;
        long s = duration % 60;
        // Hours appear only when nonzero. Ten or more print without padding, so 36000 gives
        // "10:00:00".
        if (h >= 10) {
            sb.append(String.format("%s:", h));
        } else if (h > 0) {
            sb.append(String.format("0%s:", h));
        }
        if (m >= 10) {
            sb.append(String.format("%s:", m));
        } else {
            sb.append(String.format("0%s:", m));
        }
        if (s >= 10) {
            sb.append(String.format("%s", s));
        } else {
            sb.append(String.format("0%s", s));
        }
        return sb.toString();
    }
}
