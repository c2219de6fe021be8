package xtom.frame.util;

/** Another name of FileUtil that callers use for the save folder. */
public class DirUtil extends FileUtil {
}
