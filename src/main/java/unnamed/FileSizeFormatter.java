/*
 * Formats a byte count in the largest unit up to GB that keeps the value under 1024, and stays in
 * GB past that.
 */
package unnamed;

import java.util.Locale;

/**
 * File sizes for people.
 */
public class FileSizeFormatter {

    /** Bytes as B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB"; a negative (unknown) size gives "未知". */
    public static String format(long size) {
        if (size < 0) {
            return "未知";
        }
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // The loop divides at least once, so 1536 gives 1.5 in KB; GB is the cap, so 2 TB prints
        // as 2048.00GB.
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        // Locale.US keeps a dot as the decimal separator on every device.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
