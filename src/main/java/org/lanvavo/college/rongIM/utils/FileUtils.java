/*
 * Static helpers that classify a file by its name and read basic file and storage facts. Two icon
 * lookups and one type-name lookup each run a fixed chain of checks in which the first hit wins.
 * One chain compares the integer code from FileCategory.getCategory. The other two test the name's
 * suffix, through checkSuffix, against string arrays loaded from RongContext's resources.
 * getSDCardPath runs the shell mount command and scans its lines for a storage mount point, while
 * getFilesize and getFileName each work on a single path string. No state is kept between calls.
 */
package org.lanvavo.college.rongIM.utils;

import android.os.Environment;

import com.brirobex.filemanager.FileCategory;

import io.rong.imkit.RongContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.lanvavo.college.R;

public class FileUtils {
    /**
     * 根据文件名判断文件后缀，获取对应显示的图片。华丽丽。。。
     *
     * @param fileName
     * @return resId
     */
    public static int fileTypeImageId(String fileName) {
        int resId;
        // getCategory is called again for each test, and its code is matched in this order: 7
        // gives file_video, 6 file_mp3, 1 file_word, 2 file_excel, 4 file_pdf, 3 file_ppt and 8
        // file_txt; any other code falls to file_other.
        if (FileCategory.getCategory(fileName) == 7) {
            resId = R.drawable.file_video;
        } else if (FileCategory.getCategory(fileName) == 6) {
            resId = R.drawable.file_mp3;
        } else if (FileCategory.getCategory(fileName) == 1) {
            resId = R.drawable.file_word;
        } else if (FileCategory.getCategory(fileName) == 2) {
            resId = R.drawable.file_excel;
        } else if (FileCategory.getCategory(fileName) == 4) {
            resId = R.drawable.file_pdf;
        } else if (FileCategory.getCategory(fileName) == 3) {
            resId = R.drawable.file_ppt;
        } else if (FileCategory.getCategory(fileName) == 8) {
            resId = R.drawable.file_txt;
        } else {
            resId = R.drawable.file_other;
        }
        return resId;
    }

    /**
     * Only the file name is lower-cased, so a suffix in the array must already be lower case to
     * match; "Report.DOCX" becomes "report.docx" and matches ".docx" but never ".DOCX". A null
     * name or an empty array gives false, and the loop stops at the first match.
     */
    private static boolean checkSuffix(String fileName, String[] fileSuffix) {
        boolean isFileSuffix = false;
        for (String suffix : fileSuffix) {
            if (fileName != null && fileName.toLowerCase().endsWith(suffix)) {
                isFileSuffix = true;
                break;
            }
        }
        return isFileSuffix;
    }

    /**
     * 通过 mount 输出获取外置SD卡路径（排除内置存储）
     *
     * @return
     */
    public static String getSDCardPath() {
        // Stays null unless some mount line qualifies below, so callers get null when nothing is
        // found or the command fails before any match.
        String sdCardPath = null;
        //内置sd卡地址  例如：/storage/emulated/0
        String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The internal path is trimmed of a trailing "/" and then of a trailing "/0", so
        // "/storage/emulated/0" becomes "/storage/emulated"; every comparison below uses this
        // shortened form.
        if(externalStorageDirectory.endsWith("/")) {
            externalStorageDirectory = externalStorageDirectory.substring(0, externalStorageDirectory.length()-1);
        }
        if(externalStorageDirectory.endsWith("/0")) {
            externalStorageDirectory = externalStorageDirectory.substring(0, externalStorageDirectory.length()-2);
        }
        BufferedReader bufferedReader = null;
        try {
            // Each output line of mount is read until end of stream, and in every branch the
            // second space-separated token is taken as the mount point.
            Process process = Runtime.getRuntime().exec("mount");
            InputStream inputStream = process.getInputStream();

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            // Every qualifying line overwrites sdCardPath, so the last matching line in the output
            // wins, not the first.
            while ((line = bufferedReader.readLine()) != null) {
                // First form: a line naming sdcard in any case together with .android_secure; that
                // suffix is stripped, and the result is skipped only when it equals the trimmed
                // internal path exactly.
                if(line.toLowerCase().contains("sdcard") && line.contains(".android_secure")) {
                    String[] strArray = line.split(" ");
                    if (strArray != null && strArray.length > 1) {
                        String result = strArray[1].replace("/.android_secure", "");
                        if(externalStorageDirectory.equals(result)) {
                            continue;
                        }else {
                            sdCardPath = result;
                        }
                    }
                }else if(line.contains("storage") && (line.contains("default_permissions") || line.contains("/dev/"))) {
                    String[] strArray = line.split(" ");
                    if (strArray != null && strArray.length > 1) {
                        String result = strArray[1].replace("/.android_secure", "");
                        if(externalStorageDirectory.contains(result)) {
                            continue;
                        }else {
                            sdCardPath = result;
                        }
                    }
                }else if(line.contains("storage") && !line.contains("tmpfs") && line.contains(" rw")) {
                    String[] strArray = line.split(" ");
                    if (strArray != null && strArray.length > 1) {
                        String result = strArray[1];
                        if(result.contains(externalStorageDirectory)) {
                            continue;
                        }else {
                            sdCardPath = result;
                        }
                    }
                }
            }
            return sdCardPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdCardPath;
    }

    /**
     * 根据文件名判断文件后缀，获取对应显示的图片。圆嘟嘟。。。
     *
     * @param fileName
     * @return resId
     */
    public static int fileTypeImageId_round(String fileName) {
        int resId;
        // Each branch loads its suffix array from RongContext's resources afresh, and the order
        // matters when a suffix appears in more than one array, since the first match decides.
        // Image names get rc_file_icon_picture, and there is no archive test here, so archive
        // names fall to file_other unless an earlier array matches them.
        if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_image_file_suffix))) {
            resId = R.drawable.rc_file_icon_picture;
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_video_file_suffix))) {
            resId = R.drawable.file_video;
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_audio_file_suffix))) {
            resId = R.drawable.file_mp3;
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_word_file_suffix))) {
            resId = R.drawable.file_word;
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_excel_file_suffix))) {
            resId = R.drawable.file_excel;
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_pdf_file_suffix))) {
            resId = R.drawable.file_pdf;
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_ppt_file_suffix))) {
            resId = R.drawable.file_ppt;
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_txt_file_suffix))) {
            resId = R.drawable.file_txt;
        } else {
            resId = R.drawable.file_other;
        }
        return resId;
    }

    /**
     * 根据文件名判断文件后缀，获取对应文件类型字符串。
     *
     * @param fileName
     * @return 文件类型字符串
     */
    public static String fileTypeImageTypeStr(String fileName) {
        String result;
        // Same first-match chain as fileTypeImageId_round, but it returns a type word and adds an
        // rc_rar_file_suffix test before the txt test; a name matching no array, or a null name,
        // yields "unknown".
        if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_image_file_suffix))) {
            result = "image";
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_video_file_suffix))) {
            result = "video";
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_audio_file_suffix))) {
            result = "music";
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_word_file_suffix))) {
            result = "word";
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_excel_file_suffix))) {
            result = "excel";
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_pdf_file_suffix))) {
            result = "pdf";
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_ppt_file_suffix))) {
            result = "ppt";
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_rar_file_suffix))) {
            result = "rar";
        } else if (checkSuffix(
                fileName,RongContext.getInstance().getResources().getStringArray(R.array.rc_txt_file_suffix))) {
            result = "txt";
        } else {
            result = "unknown";
        }
        return result;
    }

    /**
     * Returns the byte length only for an existing regular file; a directory or a missing path
     * gives 0, so 0 cannot tell an empty file from an absent one.
     */
    public static long getFilesize(String filePath) {
        File file = new File(filePath);
        if (file != null && file.isFile()) {
            return file.length();
        }
        return 0L;
    }

    /**
     * Cuts from the last "/" up to the last ".", so "/a/b/name.txt" gives "/name". Returns "" when
     * the string lacks a "/", or a "." after the last "/".
     */
    public static String getFileName(String str) {
        // Only the last "." counts: "/x/a.tar.gz" gives "/a.tar", and "/dir.v2/readme" gives ""
        // because its only dot lies before the last "/".
        if (str != null && !str.isEmpty() && str.contains("/") && str.lastIndexOf(".") > str.lastIndexOf("/")) {
            str = str.substring(str.lastIndexOf("/"), str.lastIndexOf("."));
        }else{
            str = "";
        }
        return str;
    }
}
