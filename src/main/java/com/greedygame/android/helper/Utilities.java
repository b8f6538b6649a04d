/*
 * Static helpers for the agent: logcat output that can be mirrored into a timestamped log file,
 * recursive file deletion, and an MD5 checksum of a file as hex. startLogging must run before
 * anything reaches the file; it needs the storage permission and GlobalSingleton's active path,
 * and it writes the device details first. LogE, LogI and LogTest each write to logcat and then to
 * appendLog, so file output follows the same debug and test switches as logcat.
 */
package com.greedygame.android.helper;

import android.Manifest;
import android.os.Build;
import android.util.Log;

import com.greedygame.android.logger.GGLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utilities {
    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Static boolean flag for the build status And it is set to true for test mode;
     */
    public static boolean internalTestFlag = false;
    /**
     * Gates LogI only; LogE writes whatever its value.
     */
    private static boolean isDebug = false;
    private static String TAG = "GreedyGame Agent";
    private static File mLogFile;
    /**
     * startLogging sets this even without the permission; appendLog also needs mLogFile, so the
     * flag alone writes nothing.
     */
    public static boolean logToFileFlag = false;

    /**
     * Creates the log file if it is absent. A failure to create it is only printed, and mLogFile
     * stays set, so later appends still try to open it.
     */
    public static void startLogging() {
        logToFileFlag = true;
        if (GlobalSingleton.getInstance().isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mLogFile = new File(GlobalSingleton.getInstance().getActivePath(), "logsnik.log");
            if (!mLogFile.exists()) {
                try {
                    mLogFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            logDeviceInfo();
        }
    }

    /**
     * The file is opened in append mode and closed in finally for each line. synchronized keeps
     * lines from concurrent callers from interleaving.
     */
    private synchronized static void appendLog(String text) {
        // The log file is only set up when the storage permission was granted
        if (logToFileFlag && mLogFile != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            try {
                FileWriter fileOut = new FileWriter(mLogFile, true);
                try {
                    fileOut.append(sdf.format(new Date()) + " : " + text + NEW_LINE);
                } finally {
                    fileOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs on each startLogging call, so each logging session in the file begins with the device
     * model, brand, product, device name and Android version fields.
     */
    private static void logDeviceInfo(){
        appendLog("Model : " + Build.MODEL);
        appendLog("Brand : " + Build.BRAND);
        appendLog("Product : " + Build.PRODUCT);
        appendLog("Device : " + Build.DEVICE);
        appendLog("Codename : " + Build.VERSION.CODENAME);
        appendLog("Release : " + Build.VERSION.RELEASE);
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void LogE(String msg) {
        Log.e(TAG, msg);
        appendLog(TAG + " : " + msg);
    }

    /**
     * The exception and its stack trace go only to logcat; the file gets the message alone, just
     * as in the null case.
     */
    public static void LogE(String msg, Exception e) {
        if (e != null) {
            Log.e(TAG, msg, e);
            appendLog(TAG + " : " + msg);
        } else {
            Log.e(TAG, msg);
            appendLog(TAG + " : " + msg);
        }
    }

    public static void LogI(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
            appendLog(TAG + " : " + msg);
        }
    }

    public static void LogTest(String msg) {
        if (internalTestFlag) {
            Log.d(TAG, msg);
            appendLog(TAG + " : " + msg);
        }
    }

    /**
     * Deletes depth-first: a directory's children go before the directory itself, because a
     * non-empty directory cannot be removed. A failed delete is logged and the walk goes on; this
     * method does not throw itself.
     */
    public static void delete(File file) throws IOException {
        if (file.isDirectory()) {
            GGLogger.getLogger().i("[3.1.0] removing " + file.getName());
            for (File child : file.listFiles())
                delete(child);
        }

        if (!file.delete())
            GGLogger.getLogger().e("[3.1.1] Failed to delete file: " + file);
    }

    public static void delete(String themeLocalPath) throws IOException {
        File extFile = new File(themeLocalPath);
        delete(extFile);
    }

    /**
     * Deletes each entry directly under the path except one matching except and any named debug,
     * both ignoring case. Example: with entries a, B and debug and except "b", only a is removed.
     */
    public static void deleteChild(String themeLocalPath, String except) throws IOException {
        File extFile = new File(themeLocalPath);
        String list[] = extFile.list();
        // list() is null when the path is not a directory: there is nothing to delete.
        for (String name : list == null ? new String[0] : list) {
            if (except != null && except.equalsIgnoreCase(name))
                continue;
            if (name.equalsIgnoreCase("debug"))
                continue;
            File f = new File(themeLocalPath + "/" + name);
            delete(f);
        }
    }

    /**
     * Feeds the file into an MD5 digest in 1024-byte blocks and returns 32 lowercase hex
     * characters. A missing file or any failure returns null, so a caller comparing it with a
     * server checksum sees a mismatch.
     */
    public static String getFileCheckSum(String datafile) {
        String checksum = null;
        try {
            File f = new File(datafile);
            if (f.exists()) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                FileInputStream fis = new FileInputStream(datafile);

                byte[] dataBytes = new byte[1024];

                int nread = 0;
                try {
                    while ((nread = fis.read(dataBytes)) != -1) {
                        md.update(dataBytes, 0, nread);
                    }
                } finally {
                    fis.close();
                }
                byte[] mdbytes = md.digest();

                //convert the byte to hex format
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < mdbytes.length; i++) {
                    // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero:
                    // byte 0x0a gives 266, then "10a", then "0a".
                    sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
                }

                checksum = sb.toString();
            }
        }
        catch (IOException e) {
            GGLogger.getLogger().e("[3.1.3] checksum" + "IOExc", e);
        } catch (NoSuchAlgorithmException e) {
            GGLogger.getLogger().e("[3.1.4] checksum" + "NoAlgoExc", e);
        } catch (Exception e) {
            GGLogger.getLogger().e("[3.1.5] checksum" + "Exc", e);
        }
        return checksum;
    }

    /**
     * False for null and for ""; a string of spaces counts as not empty.
     */
    public static boolean isNotNullEmpty(String text) {
        return (text != null && !text.isEmpty());
    }
}
