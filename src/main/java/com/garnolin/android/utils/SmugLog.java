/*
 * Wraps logcat with debug, warning and fatal levels. Fatal messages are also appended to the
 * persistent file through persist and passed to Crashlytics where it can be reached. persist and
 * checkLogging share the class lock, so an append and a trim do not run together within the
 * process. Both cut the file with trim once it passes the cap.
 */
package com.garnolin.android.utils;

import android.content.Context;
import android.util.Log;

import com.garnolin.android.SmugApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Messages go to logcat under the tag "Garnolin". Fatal messages are also reported
 * to Crashlytics where it runs. {@link #persist(String)} also keeps a line in a small log file in
 * the app's files folder (garnolin.log), which survives restarts and is capped in size.
 */
public class SmugLog {
    private static final String TAG = "Garnolin";
    private static final String LOG_FILE_NAME = "garnolin.log";
    /** The persistent log is cut back to its newer half once it grows past this size. */
    private static final long MAX_LOG_FILE_BYTES = 256 * 1024;

    private SmugLog() {
    }

    /**
     * Logs a debug message.
     */
    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Logs a failure with its stack trace.
     */
    public static void log(Throwable t) {
        // A null failure logs the text null; a failure with a null message logs null followed by
        // its stack trace.
        Log.w(TAG, t == null ? "null" : String.valueOf(t.getMessage()), t);
    }

    /**
     * Logs a message with the failure behind it.
     */
    public static void log(String message, Throwable t) {
        log(message, t, true);
    }

    /**
     * Logs a message with the failure behind it. With printStackTrace false only the failure's
     * one-line description is logged, for failures that are expected now and then.
     */
    public static void log(String message, Throwable t, boolean printStackTrace) {
        if (printStackTrace) {
            Log.w(TAG, String.valueOf(message), t);
        } else {
            // The failure is appended through its toString, which gives its class and message,
            // with no trace.
            Log.w(TAG, message + " " + t);
        }
    }

    /**
     * Logs a message that means something went wrong that must not, and reports it.
     */
    public static void logFatal(String message) {
        Log.e(TAG, String.valueOf(message));
        // The line is written to the file before Crashlytics is tried, so it is kept even where
        // reporting throws.
        persist("FATAL " + message);
        try {
            FirebaseCrashlytics.getInstance().log(String.valueOf(message));
        } catch (Throwable ignored) {
            // Crashlytics is not set up in this process.
        }
    }

    /**
     * Logs a failure that must not happen, and reports it.
     */
    public static void logFatal(Throwable t) {
        Log.e(TAG, t == null ? "null" : String.valueOf(t.getMessage()), t);
        persist("FATAL " + t);
        try {
            FirebaseCrashlytics.getInstance().recordException(t);
        } catch (Throwable ignored) {
            // Crashlytics is not set up in this process.
        }
    }

    /**
     * Logs a fatal message when the condition does not hold.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            // The AssertionError only carries a stack trace to logFatal; nothing is thrown.
            logFatal(new AssertionError("SmugLog.assertTrue failed"));
        }
    }

    /**
     * Logs the message and keeps it, with the time, in the persistent log file.
     */
    public static synchronized void persist(String message) {
        log(message);
        File file = getLogFile();
        // Before the application context exists there is no file, and the message reaches logcat
        // only.
        if (file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The writer opens in append mode and closes after each line, so a write failure loses
        // only that line.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "Unable to persist log message", e);
        }
        // The size is checked after the write, so the file can pass the cap by one line before it
        // is cut.
        if (file.length() > MAX_LOG_FILE_BYTES) {
            trim(file);
        }
    }

    /**
     * Checks the persistent log: cuts it back once it has grown past its cap.
     */
    public static synchronized void checkLogging() {
        File file = getLogFile();
        if (file != null && file.length() > MAX_LOG_FILE_BYTES) {
            trim(file);
        }
    }

    private static File getLogFile() {
        Context context = SmugApplication.getStaticContext();
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    /**
     * Keeps the newer half of the file, from the first line start on.
     */
    private static void trim(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long keep = MAX_LOG_FILE_BYTES / 2;
            long start = Math.max(0, raf.length() - keep);
            // The cast to int holds because the tail is at most half the cap. For example, a
            // 300000 byte file gives start 168928 and a 131072 byte tail.
            byte[] tail = new byte[(int) (raf.length() - start)];
            raf.seek(start);
            raf.readFully(tail);
            int offset = 0;
            while (offset < tail.length && tail[offset] != '\n') {
                offset++;
            }
            // The partial line before the first newline is dropped. If the tail holds no newline,
            // the offset reaches its end and the file is left empty.
            offset = Math.min(offset + 1, tail.length);
            // Truncating also moves the file pointer back to 0, so the kept lines become the start
            // of the file.
            raf.setLength(0);
            raf.write(tail, offset, tail.length - offset);
        } catch (IOException e) {
            Log.w(TAG, "Unable to trim the log file", e);
        }
    }
}
