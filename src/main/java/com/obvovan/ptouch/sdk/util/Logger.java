package com.obvovan.ptouch.sdk.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger wrapping android.util.Log.
 * 
 */

public final class Logger {

    /**
     * ログをファイル及びデバッグログに出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param message 出力するメッセージ
     * @return 処理の成否
     */
    public static int f_d(final String tag, final String message) {
        // The results of f and d are ignored, so 1 comes back even when both are disabled by their
        // flags.
        Logger.f(tag, message);
        Logger.d(tag, message);
        return 1;
    }

    /**
     * ログファイルを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param message 出力するメッセージ
     * @return 処理の成否
     */
    @SuppressLint("SimpleDateFormat")
	public static int f(final String tag, final String message) {
        // フラグがfalseなら何もしない。
        if (!BrEnvironment.LOGS) {
            // With LOGS off, no file is touched and 0 is returned. Otherwise 1 is returned, even
            // when the write failed with one of the exceptions caught below.
            return 0;
        }
        PrintWriter pw = null;
        try {
            // One Date serves both the file name and the line timestamp, so a line written around
            // midnight lands in the file for its own day.
            final Date date = new Date();
            final SimpleDateFormat fileDateFormat = new SimpleDateFormat(
                    "yyyyMMdd");

            // One file per day, named CM plus the eight-digit yyyyMMdd day under the Brother
            // folder. If that folder is missing, opening fails with FileNotFoundException, which
            // the IOException catch absorbs.
            final File file = new File(Environment
                    .getExternalStorageDirectory().getPath()
                    + "/Brother"
                    + File.separator
                    + "CM"
                    + fileDateFormat.format(date)
                    + ".txt");

            if (file != null) {
                // Append mode, so each call adds a line to the day's file instead of replacing it.
                pw = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(file, true)));
            }
            final SimpleDateFormat logDateFormat = new SimpleDateFormat(
                    "HH:mm:ss SSS");
            final StringBuilder logBuilder = new StringBuilder();
            // The line reads "HH:mm:ss SSS:tag:message", for example "09:05:07 042:Print:done".
            logBuilder.append(logDateFormat.format(date)).append(":").
            	append(tag).append(":").append(message);

            pw.println(logBuilder.toString());

            // Closing flushes the buffered writer. Without it the line may never reach the file.
            pw.close();
        } catch (final IOException e) {
            // 処理なし
        } catch (final IllegalArgumentException e) {
            // 処理なし
        } catch (final NullPointerException e) {
            // 処理なし
        }
        return 1;
    }

    /**
     * ログのDEBUGを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param msg 出力するメッセージ
     * @return 処理の成否
     */
    public static int d(final String tag, final String msg) {
        // フラグがfalseなら何もしない。
        if (!BrEnvironment.LOGD) {
            return 0;
        }
        // Returns what android.util.Log.d returns, or 0 when LOGD is off.
        return android.util.Log.d(tag, msg);
    }

    /**
     * ログのDEBUGを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param msg 出力するメッセージ
     * @param tr 出力するエラー情報
     * @return 処理の成否
     */
    public static int d(final String tag, final String msg, final Throwable tr) {
        // フラグがfalseなら何もしない。
        if (!BrEnvironment.LOGD) {
            return 0;
        }
        return android.util.Log.d(tag, msg, tr);
    }

    /**
     * ログのERRORを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param msg 出力するメッセージ
     * @return 処理の成否
     */
    public static int e(final String tag, final String msg) {
        // Error logging has no BrEnvironment flag, so it reaches logcat whatever the other flags
        // say.
        return android.util.Log.e(tag, msg);
    }

    /**
     * ログのERRORを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param msg 出力するメッセージ
     * @param tr 出力するエラー情報
     * @return 処理の成否
     */
    public static int e(final String tag, final String msg, final Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }

    /**
     * ログにスタックトレースを付けて出力するメソッド
     * @param tr 出力するエラー情報
     * @return スタックトレースの出力文字列を返す
     */
    public static String getStackTraceString(final Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * ログのINFOを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param msg 出力するメッセージ
     * @return 処理の成否
     */
    public static int i(final String tag, final String msg) {
        // フラグがfalseなら何もしない。
        if (!BrEnvironment.LOGI) {
            return 0;
        }
        return android.util.Log.i(tag, msg);
    }

    /**
     * ログのINFOを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param msg 出力するメッセージ
     * @param tr 出力するエラー情報
     * @return 処理の成否
     */
    public static int i(final String tag, final String msg, final Throwable tr) {
        // フラグがfalseなら何もしない。
        if (!BrEnvironment.LOGI) {
            return 0;
        }
        return android.util.Log.i(tag, msg, tr);
    }

    /**
     * ログ情報が出力可能かを判定するメソッド
     * 
     * @param tag ログのタグ名
     * @param level ログのレベル
     * @return 処理の成否
     */
    public static boolean isLoggable(final String tag, final int level) {
        // Ignores the BrEnvironment flags. A true result does not mean d, i, v or w will print.
        return android.util.Log.isLoggable(tag, level);
    }

    /**
     * ログのVERBOSEを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param msg 出力するメッセージ
     * @return 処理の成否
     */
    public static int v(final String tag, final String msg) {
        // フラグがfalseなら何もしない。
        if (!BrEnvironment.LOGV) {
            return 0;
        }
        return android.util.Log.v(tag, msg);
    }

    /**
     * ログのVERBOSEを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param msg 出力するメッセージ
     * @param tr 出力するエラー情報
     * @return 処理の成否
     */
    public static int v(final String tag, final String msg, final Throwable tr) {
        // フラグがfalseなら何もしない。
        if (!BrEnvironment.LOGV) {
            return 0;
        }
        return android.util.Log.v(tag, msg, tr);
    }

    /**
     * ログのWARNを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param msg 出力するメッセージ
     * @return 処理の成否
     */
    public static int w(final String tag, final String msg) {
        // フラグがfalseなら何もしない。
        if (!BrEnvironment.LOGW) {
            return 0;
        }
        return android.util.Log.w(tag, msg);
    }

    /**
     * ログのWARNを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param tr 出力するエラー情報
     * @return 処理の成否
     */
    public static int w(final String tag, final Throwable tr) {
        // フラグがfalseなら何もしない。
        if (!BrEnvironment.LOGW) {
            return 0;
        }
        return android.util.Log.w(tag, tr);
    }

    /**
     * ログのWARNを出力するメソッド
     * 
     * @param tag ログのタグ名
     * @param msg 出力するメッセージ
     * @param tr 出力するエラー情報
     * @return 処理の成否
     */
    public static int w(final String tag, final String msg, final Throwable tr) {
        // フラグがfalseなら何もしない。
        if (!BrEnvironment.LOGW) {
            return 0;
        }
        return android.util.Log.w(tag, msg, tr);
    }
}
