package xtom.frame.util;

/** Another name of Prefs that callers use. */
public class SharedPreferencesUtil extends Prefs {
}
