/*
 * Static helpers for current epoch milliseconds and pattern-based date formatting.
 */
package com.sysavio.cms.workflow.eventhandler.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private DateUtil() {
    }
    
    public static long getCurrentTime() {
        Date date = new Date();
        return date.getTime();
    }
    
    public static String parseDateToStr(Date date, String parser) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(parser);
        return formatter.format(date);
    }
}
