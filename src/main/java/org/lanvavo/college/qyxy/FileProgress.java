/*
 * Mutable record of a download's progress that callers update through setters as bytes arrive. It
 * also provides a formatter that turns byte counts into megabyte text.
 */
package org.lanvavo.college.qyxy;

import java.util.Locale;

/** How far a file's download is: bytes done, bytes in all, and the speed (or state) to show. */
public class FileProgress {
    private long currentLength;
    private long totalLength;
    private String speed;

    public FileProgress(long currentLength, long totalLength, String speed) {
        this.currentLength = currentLength;
        this.totalLength = totalLength;
        this.speed = speed;
    }

    /** A byte count in megabytes, as "1.5M"; "0M" for nothing. */
    public static String getSizeStr(long size) {
        // Zero and negative counts both return "0M" without any formatting.
        if (size <= 0)
            return "0M";
        // Divides by 1024 × 1024 and keeps two decimals. The US locale makes the separator always
        // a dot, which the trimming below relies on.
        String mb = String.format(Locale.US, "%.2f", size / 1048576.0);
        // Drops trailing zeros and then a bare dot: 2097152 bytes gives "2.00" and then "2M", and
        // 1000 bytes gives "0.00" and then "0M".
        return mb.replaceAll("\\.?0+$", "") + "M";
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
