package xtom.frame.util;

/** Another name of AppInfoUtil that callers use for new file names. */
public class FileNameUtil extends AppInfoUtil {
}
