/*
 * Immutable log record holding a severity, message text and creation timestamp; it formats itself
 * as one log line and compares by text and severity only.
 */
package com.greedygame.android.logger;

import java.util.Date;

/**
 * Logger entity that everybody needs to log
 */
public class GGLog {
    public final GGLogType logType;
    public final String msg;
    public final String ts;

    public GGLog(final String msg) {
        this(GGLogType.DEBUG, msg);
    }

    public GGLog(final GGLogType logType, final String msg) {
        this.logType = logType;
        this.msg = msg;

        ts = new Date().toString();
    }

    public String toString() {
        return ts + ' ' + '[' + logType.toString() + ']' + ' ' + msg;
    }

    /**
     * The timestamp is ignored, so two records made at different times with the same text and type
     * are equal.
     */
    public boolean equals(final Object obj) {
        boolean result = false;

        if (obj instanceof GGLog) {
            final GGLog that = (GGLog) obj;
            result = this.msg.equals(that.msg)
                    && this.logType == that.logType;
        }
        return result;
    }
}
