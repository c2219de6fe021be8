package org.lanvavo.college.util;

/**
 * Another name of xtom.frame.util.TimeUtil that callers use.
 */
public class TimeUtil extends xtom.frame.util.TimeUtil {
}
