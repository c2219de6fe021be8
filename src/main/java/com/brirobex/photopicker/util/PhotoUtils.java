/*
 * Static helpers for dp-to-pixel conversion, Java-serialization MD5 keys, cache directory choice,
 * status bar flags and human-readable file sizes.
 */
package com.brirobex.photopicker.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;

import org.lanvavo.college.OSUtils;

public class PhotoUtils {

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns null when an IOException occurs, which includes an object that is not serializable.
     */
    public static byte[] serialize(Object object) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bytes = null;
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.flush();
            bytes = baos.toByteArray();
            oos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * The hex form pads each byte to two lowercase digits, so 0x0A becomes "0a" and the result is
     * always 32 characters; objects with equal serialized bytes get equal keys.
     */
    public static String md5Key(Object obj) {
        byte[] digest;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(serialize(obj));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte aDigest : digest) {
            if ((aDigest & 0xFF) < 0x10)
                hexString.append("0");
            hexString.append(Integer.toHexString(0xFF & aDigest));
        }
        return hexString.toString();
    }

    /**
     * Uses the external cache when storage is mounted and that directory exists, otherwise the
     * internal cache. mkdir creates one level only and its result is ignored, so the path is
     * returned either way.
     */
    public static String getDiskCacheDir(Context context, @NonNull String uniqueName) {
        String cachePath;
        boolean externalStorageAvailable = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        File file = context.getExternalCacheDir();
        if (externalStorageAvailable && file != null) {
            cachePath = file.getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        File dir = new File(cachePath + File.separator + uniqueName);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir.getPath();
    }

    /**
     * In dark mode on API 23 and up, adds LIGHT_STATUS_BAR, and also calls the hidden dark-mode
     * setter when OSUtils gives a non-empty version whose digits after the first character are at
     * least 6; otherwise it adds LAYOUT_STABLE.
     */
    public static int getStatusBarFlags(Activity activity, int uiOptions, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dark) {
            String version = OSUtils.MIUIVersion();
            if (!version.isEmpty() && Integer.valueOf(version.substring(1)) >= 6) {
                setMiuiStatusBarDarkMode(activity, dark);
            }
            return uiOptions | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            return uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
    }

    // Sets MIUI's dark status bar mode through its hidden window API via reflection.
    private static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The flag value is read from a static field. Dark mode sets those bits, and light
                // mode clears them by passing 0 under the same mask; true is returned only when
                // every reflective call succeeds.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Below 1024 bytes it gives whole bytes; below 1024 KB it gives whole K, truncated by the
     * shift, so 2047 gives "1K". Larger sizes divide the already truncated K count: 1228800
     * becomes 1200 K, then 1.171875, then "1.2M", while 2097152 becomes "2M" once ".0" is
     * stripped.
     */
    public static String formatFileSize(long size) {
        String ret;
        if (size < 1024) {
            ret = "" + size + "B";
        } else {
            size = size >> 10;
            if (size < 1024) {
                ret = "" + size + "K";
            } else {
                String num = formatDecimal(size / 1024.0);
                if (num.endsWith(".0")) {
                    num = num.substring(0, num.length() - 2);
                }
                ret = num + "M";
            }
        }
        return ret;
    }

    /**
     * Uses the default locale, so the decimal mark follows it; RoundingMode.UP rounds away from
     * zero, so 1.01 becomes "1.1". Grouping is off so large values get no separators.
     */
    public static String formatDecimal(final double d) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setRoundingMode(RoundingMode.UP);
        nf.setGroupingUsed(false);
        return nf.format(d);
    }
}
