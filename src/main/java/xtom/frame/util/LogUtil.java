package xtom.frame.util;

/** Another name of Logger that callers use. */
public class LogUtil extends Logger {
}
