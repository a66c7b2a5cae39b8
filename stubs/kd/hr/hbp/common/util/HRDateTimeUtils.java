/* Stand-in for the HR base module's date helper. */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {
    public static Date parseDate(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date);
    }

    public static Date getNowDate() {
        return new Date();
    }

    /** Whether a falls on an earlier day than b. */
    public static boolean dayBefore(Date a, Date b) {
        return day(a).isBefore(day(b));
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
