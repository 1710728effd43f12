/*
 * Keeps two process-wide static point counters and formats the current local time with the pattern
 * dd/MM/yyyy HH:mm.
 */
package com.mirovia.cashrewards.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Points {

    public static int points;
    public static int slideP;

    public static String getStartDateTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        return dateformat.format(calendar.getTime());
    }

}
