/*
 * Static wrappers over android.util.Log that log nothing unless NetConfig.enabled is set. Each
 * level method goes through logWithLevel, which splits a message into 4000-character pieces so a
 * long message comes out as several consecutive entries, and logs a fixed placeholder line for a
 * null message.
 */
package xtom.frame.util;

import android.util.Log;

import java.util.ArrayList;

import xtom.frame.NetConfig;

public class Logger {

    private enum LogLevel {
        V, D, I, W, E,
    }

    /**
     * Writes to standard output instead of Log but obeys the same NetConfig.enabled switch.
     */
    public static void print(Object s){
        if (NetConfig.enabled){
            System.out.println(s);
        }
    }
    
    public static void verbose(String tag, String msg) {
        logWithLevel(tag, msg, LogLevel.V);
    }

    public static void debug(String tag, String msg) {
        logWithLevel(tag, msg, LogLevel.D);
    }

    public static void info(String tag, String msg) {
        logWithLevel(tag, msg, LogLevel.I);
    }

    public static void warn(String tag, String msg) {
        logWithLevel(tag, msg, LogLevel.W);
    }

    public static void logError(String tag, String msg) {
        logWithLevel(tag, msg, LogLevel.E);
    }

    /**
     * Returns null for a null message, which logWithLevel turns into the placeholder line.
     * Otherwise it cuts 4000-character slices plus the remainder: a 9500-character message gives
     * 0–4000, 4000–8000 and 8000–9500.
     */
    private static ArrayList<String> splitMessage(String msg) {
        if (msg != null) {
        }
        else {
            return null;
        }
        
        int seg = 4000, len = msg.length();
        int count = len / seg;
        int rem = len % seg;
        ArrayList<String> arr = new ArrayList<String>();
        // Messages shorter than one segment, including the empty string, go out as a single piece.
        if (count == 0) {
            arr.add(msg);
        }
        else {
            for (int i = 0; i < count; i++) {
                int start = i * seg;
                int end = start + seg;
                String m = msg.substring(start, end);
                arr.add(m);
            }
            if (rem != 0) {
                int start = count * seg;
                int end = len;
                String m = msg.substring(start, end);
                arr.add(m);
            }
        }
        
        return arr;
    }
    
    private static void logWithLevel(String tag, String msg, LogLevel lv) {
        // 如果没有调试模式打开，直接返回
        if (NetConfig.enabled == false) {
            return;
        }
        
        ArrayList<String> arr = splitMessage(msg);
        
        // The cases differ only in the Log method called; pieces are logged in order under the
        // same tag.
        switch (lv) {
            case V: {
                if (arr == null) {
                    Log.v(tag, "The log message is null.");
                }
                else {
                    for (String m : arr) {
                        Log.v(tag, m);
                    }
                }
                break;
            }
            case D: {
                if (arr == null) {
                    Log.d(tag, "The log message is null.");
                }
                else {
                    for (String m : arr) {
                        Log.d(tag, m);
                    }
                }
                break;
            }
            case I: {
                if (arr == null) {
                    Log.i(tag, "The log message is null.");
                }
                else {
                    for (String m : arr) {
                        Log.i(tag, m);
                    }
                }
                break;
            }
            case W: {
                if (arr == null) {
                    Log.w(tag, "The log message is null.");
                }
                else {
                    for (String m : arr) {
                        Log.w(tag, m);
                    }
                }
                break;
            }
            case E: {
                if (arr == null) {
                    Log.e(tag, "The log message is null.");
                }
                else {
                    for (String m : arr) {
                        Log.e(tag, m);
                    }
                }
                break;
            }
        }
    }
}
