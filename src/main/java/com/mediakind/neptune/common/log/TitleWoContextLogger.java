package com.mediakind.neptune.common.log;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.Priority;

/**
 * A logger that writes through the given logger (its level, appenders and parents) and starts
 * each message with the title and work order that the current thread works on, when they are
 * set in the log4j MDC under "titleId" and "woId".
 */
public class TitleWoContextLogger extends Logger {

    public static final String TITLE_ID = "titleId";
    public static final String WO_ID = "woId";

    public TitleWoContextLogger(Logger delegate) {
        super(delegate.getName());
        this.repository = delegate.getLoggerRepository();
        this.parent = delegate;
    }

    @Override
    protected void forcedLog(String fqcn, Priority level, Object message, Throwable t) {
        super.forcedLog(fqcn, level, withContext(message), t);
    }

    private static Object withContext(Object message) {
        Object titleId = MDC.get(TITLE_ID);
        Object woId = MDC.get(WO_ID);
        if (titleId == null && woId == null) {
            return message;
        }
        StringBuilder text = new StringBuilder("[");
        if (titleId != null) {
            text.append(TITLE_ID).append('=').append(titleId);
        }
        if (woId != null) {
            text.append(titleId != null ? ", " : "").append(WO_ID).append('=').append(woId);
        }
        return text.append("] ").append(message).toString();
    }
}
