/*
 * Runs one background thread that drains a bounded queue of log records, sending each to the
 * Android log and, when enabled, appending it to a text file. Callers enqueue through i, d and e
 * on the single instance from getLogger, and the worker thread takes and writes the records. The
 * file writer is shared between that thread and the synchronized file methods. It is created only
 * by refreshLogFile or setFilePath, so file output needs one of those calls as well as
 * setFileWriteEnabled(true).
 */
package com.greedygame.android.logger;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.StorageSingleton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class GGLogger extends Thread {
    private final String DEFAULT_TAG = "GreedyGameAgent";

    private final String CLASS_TAG = "GGLogger";

    private final String LOGFILE_EXT = ".txt";

    /**
     * Producers block in log once this many records are waiting.
     */
    private static final int LOG_BUFFER_SIZE = 1000; // adjust the same
                                                        // to your needs
    private static final GGLogger ggLogger = new GGLogger();

    private BlockingQueue<GGLog> logQueue = new ArrayBlockingQueue<GGLog>(
            LOG_BUFFER_SIZE);

    /**
     * Sentinel record; the worker stops when it takes a record equal to this one.
     */
    private static final GGLog SHUTDOWN_REQ = new GGLog("GG_SHUTDOWN_PILL");

    private boolean isDebug;

    private boolean isFileWriteEnabled;

    private volatile boolean loggerShuttingDown;

    private volatile boolean loggerTerminated;

    private String logFileName;

    private String filepath = null;

    private BufferedWriter logBufferedWriter;

    private File logFile;

    private FileWriter logWriter;

    StorageSingleton ss;

    /**
     * A stored path or file name that is null or "default" falls back to the active path, or to a
     * name built from today's date plus .txt.
     */
    private GGLogger() {
        final String today = new SimpleDateFormat("yyyy-dd-MM")
                .format(new Date());

        ss = new StorageSingleton(GreedyGameAgent.gameActivity);
        final String logpath = ss.getLogPath();
        if (logpath == null || logpath.equals("default")) {
            filepath = GlobalSingleton.getInstance().getActivePath();
        } else {
            filepath = logpath;
        }

        if (ss.getLogFileName() == null
                || ss.getLogFileName().equals("default")) {
            logFileName = today + LOGFILE_EXT;
        } else {
            logFileName = ss.getLogFileName();
        }

        isDebug = true;
        isFileWriteEnabled = false;

        // Starting here means the queue is drained as soon as the singleton exists.
        start();
    }

    @Override
    public void run() {
        GGLog logRecord;
        try {
            for (;;) {
                logRecord = logQueue.take();
                // Because equals skips the timestamp, any DEBUG record whose text matches the
                // sentinel's also ends the loop.
                if (logRecord.equals(SHUTDOWN_REQ)) {
                    break;
                }
                androidLog(logRecord);
                if (isFileWriteEnabled) {
                    writeLogFile(logRecord);
                }
            }
        } catch (final InterruptedException ie) {
        } finally {
            // Once this is set, log drops further records, since no thread would take them.
            loggerTerminated = true;
        }

    }

    private void androidLog(final GGLog log) {
        switch (log.logType) {
        // DEBUG, and any type other than ERROR and INFO, reaches logcat only when isDebug is true;
        // ERROR is emitted regardless.
        default:
            if (isDebug) {
                android.util.Log.d(DEFAULT_TAG, log.msg);
            }
            break;

        case ERROR:
            android.util.Log.e(DEFAULT_TAG, log.msg);
            break;

        case INFO:
            if (isDebug) {
                android.util.Log.i(DEFAULT_TAG, log.msg);
            }
            break;
        }
    }

    public void i(final String logline) {
        log(GGLogType.INFO, logline);
    }

    public void d(final String logline) {
        log(GGLogType.DEBUG, logline);
    }

    public void e(final String logline) {
        log(GGLogType.ERROR, logline);
    }

    public void e(final String logline, final Exception e) {
        log(GGLogType.ERROR, logline + " Exception:" + e.getMessage());
    }

    /**
     * Records are dropped silently after shutdown starts or the worker ends; otherwise put blocks
     * while the queue is full.
     */
    private void log(final GGLogType logtype, final String logline) {
        if (!loggerShuttingDown && !loggerTerminated) {
            try {
                logQueue.put(new GGLog(logtype, logline));
            } catch (final InterruptedException e1) {
                // Restores the interrupt flag before turning the interruption into an unchecked
                // exception for the caller.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Unexpected interruption from GGLog");
            }
        }
    }

    public static GGLogger getLogger() {
        return ggLogger;
    }

    private void openLogFile() {
        try {
            closeLogFile();
            logFile = new File(filepath, logFileName);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // FileWriter without the append flag truncates an existing file, so reopening starts
            // it empty.
            logWriter = new FileWriter(logFile.getAbsoluteFile());
            logBufferedWriter = new BufferedWriter(logWriter);
        } catch (final IOException ioe) {
            android.util.Log.e(CLASS_TAG, "IO Exception while opening log file");
            android.util.Log.e(CLASS_TAG, ioe.toString());
        }
    }

    /**
     * Synchronized with the close and reopen methods so the writer is not swapped during a write.
     * Each line is flushed at once, and after a failure the writer is dropped and later writes are
     * skipped until the file is reopened.
     */
    private synchronized void writeLogFile(final GGLog log) {
        try {
            if (logBufferedWriter != null) {
                logBufferedWriter.write(log.toString());
                logBufferedWriter.newLine();
                logBufferedWriter.flush();
            }
        } catch (final IOException ioe) {
            android.util.Log.e(CLASS_TAG,
                    "IO Exception while writing log file");
            android.util.Log.e(CLASS_TAG, ioe.toString());
            logBufferedWriter = null;
        }
    }

    public synchronized void closeLogFile() {
        try {
            if (logBufferedWriter != null) {
                logBufferedWriter.close();
            }
        } catch (final IOException ioe) {
            android.util.Log.e(CLASS_TAG, "IO Exception while closing log file");
            android.util.Log.e(CLASS_TAG, ioe.toString());
            logBufferedWriter = null;
        }
    }

    public synchronized void refreshLogFile(final String fileName) {
        closeLogFile();
        logFileName = fileName;
        ss.setLogFileName(fileName);
        openLogFile();
    }

    /**
     * A null path keeps the current directory but still closes and reopens the file.
     */
    public synchronized void setFilePath(final String path) {
        closeLogFile();
        if (path != null) {
            filepath = path;
            ss.setLogPath(path);
        }
        openLogFile();
    }

    public void setFileWriteEnabled(final boolean enabled) {
        isFileWriteEnabled = enabled;
    }

}
