/*
 * Provides static helpers used across the app, with no instance state: date and time conversion,
 * dp to pixel conversion, lenient JSON reads, pinyin, input checks, request signing and a few
 * platform queries. Every date method goes through parse, which accepts a timestamp or any prefix
 * form of yyyy-MM-dd HH:mm:ss, and through format. Converters built on parseOrNow fall back to the
 * current time when text cannot be read, while display converters that call parse return the input
 * text unchanged.
 */
package org.lanvavo.college.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.icu.text.Transliterator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import xtom.frame.ActivityStack;
import xtom.frame.util.Prefs;

/**
 * 公共工具方法: 时间格式转换、尺寸换算、JSON 取值、拼音、校验等
 */
public class BaseUtil {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since DAY_OF_WEEK runs from 1 for Sunday to 7 for
	 * Saturday.
	 */
	private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	/**
	 * Ordered longest first, so parse tries the most detailed form before its prefixes; the last
	 * two read a time with no date.
	 */
	private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM", "HH:mm:ss", "HH:mm"};
	private static final String SIGN_SALT = "YOUR_SIGN_SALT";

	/**
	 * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
	 * callers or threads.
	 */
	private static String format(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
	}

	private static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(millis);
	}

	/** 解析 "yyyy-MM-dd HH:mm:ss" 及其前缀形式, 或秒/毫秒时间戳; 解析不了返回 null */
	private static Calendar parse(String time) {
		if (time == null || time.trim().length() == 0) {
			return null;
		}
		time = time.trim();
		Calendar calendar = Calendar.getInstance();
		// Nine to thirteen digits count as a timestamp: up to ten digits are seconds and get
		// multiplied by 1000, while eleven to thirteen digits are already milliseconds.
		if (time.matches("\\d{9,13}")) {
			long t = Long.parseLong(time);
			calendar.setTimeInMillis(time.length() <= 10 ? t * 1000 : t);
			return calendar;
		}
		for (String p : PATTERNS) {
			// A pattern longer than the text cannot match, so it is skipped; otherwise only the
			// first p.length() characters are parsed, and trailing text such as milliseconds is
			// ignored. For example, a 16-character "yyyy-MM-dd HH:mm" string skips the
			// 19-character pattern and matches the second one.
			if (time.length() < p.length()) {
				continue;
			}
			try {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
				// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
				// rolling them over, so the loop moves on to the next pattern.
				f.setLenient(false);
				// For the time-only patterns the parsed date is the epoch day; TransCalendar3
				// moves such times onto today.
				calendar.setTime(f.parse(time.substring(0, p.length())));
				return calendar;
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}

	private static Calendar parseOrNow(String time) {
		Calendar c = parse(time);
		return c == null ? Calendar.getInstance() : c;
	}

	public static String getnowdaytimestr() {
		return format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getnowdaystr() {
		return format(Calendar.getInstance(), "yyyy-MM-dd");
	}

	public static String getnowtimestr() {
		return format(Calendar.getInstance(), "HH:mm");
	}

	public static String getYestodaystr() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		return format(c, "yyyy-MM-dd");
	}

	/**
	 * Digits only, down to milliseconds, so the string can be part of an object name; two calls in
	 * the same millisecond give the same string.
	 */
	public static String getnowdaytimestrForOss() {
		return format(Calendar.getInstance(), "yyyyMMddHHmmssSSS");
	}

	/** 某一时刻的对象名时间串 */
	public static String getnowdaytimestrForOss(long millis) {
		return format(millis, "yyyyMMddHHmmssSSS");
	}

	public static String getTimeStrFormat(String pattern) {
		return format(Calendar.getInstance(), pattern);
	}

	public static String TransData(Calendar calendar) {
		return format(calendar, "yyyy-MM-dd");
	}

	/** "yyyy-MM-dd" 转日期 */
	public static java.util.Date TransData(String date) {
		// Text that cannot be parsed gives the current date, not null.
		return parseOrNow(date).getTime();
	}

	public static String TransData3(Calendar calendar) {
		return format(calendar, "yyyy-MM-dd HH:mm:ss");
	}

	public static String TransTimeAndDate(Calendar calendar) {
		return format(calendar, "yyyy-MM-dd HH:mm:ss");
	}

	public static String TransLongTimeAndDate(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Unreadable text returns the current time in milliseconds and never raises an error.
	 */
	public static long TransLongTime(String time) {
		return parseOrNow(time).getTimeInMillis();
	}

	public static String TransDataForApprove(Calendar calendar) {
		return format(calendar, "yyyy-MM-dd HH:mm");
	}

	public static String TransDataForStartEnd(Calendar calendar) {
		return format(calendar, "yyyy-MM-dd HH:mm:ss");
	}

	public static String TransCalendarToString(Calendar calendar, String pattern) {
		return format(calendar, pattern);
	}

	public static Calendar TransCalendar(String time) {
		return parseOrNow(time);
	}

	public static Calendar TransCalendar2(String date) {
		return parseOrNow(date);
	}

	public static Calendar TransCalendar3(String time) {
		Calendar c = parseOrNow(time);
		// Text holding only hours and minutes, such as "9:05" or "09:05:30", parses onto the epoch
		// day, so its hour, minute and second are copied onto today; today's milliseconds keep
		// their current value.
		if (time != null && time.trim().matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
			// 只有时分: 取今天的这个时刻
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
			today.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
			today.set(Calendar.SECOND, c.get(Calendar.SECOND));
			return today;
		}
		return c;
	}

	public static Calendar TransCalendarFormat(String time, String pattern) {
		Calendar c = Calendar.getInstance();
		try {
			// Unlike parse, this uses the caller's pattern with default lenient parsing from the
			// start of the string; a failure leaves the calendar at the current time.
			c.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(time));
		} catch (Exception e) {
			// 保持当前时间
		}
		return c;
	}

	/** "yyyy-MM-dd..." 转 "MM.dd" */
	public static String TransMothAndDay(String time) {
		Calendar c = parse(time);
		// Unparsable text is returned unchanged, so a bad value still shows as itself.
		return c == null ? time : format(c, "MM.dd");
	}

	/** "yyyy-MM-dd" 转 "周X" */
	public static String TransWeek(String date) {
		return WEEKS[parseOrNow(date).get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String TransWeekFormat(String date, String pattern) {
		Calendar c = parseOrNow(date);
		return format(c, pattern) + " " + WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 在原时间串后加上 "周X" */
	public static String TransADDWeek(String time) {
		// The weekday is appended with no space between, and unreadable text gets today's weekday.
		return time + WEEKS[parseOrNow(time).get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Calendar.DAY_OF_WEEK 转 "周X" */
	public static String getweekstr(int weekday) {
		// Adding 7 before the modulo keeps the index in range: 1 (Sunday) gives 0, 8 wraps to 0,
		// and 0 gives 6.
		return WEEKS[(weekday - 1 + 7) % 7];
	}

	public static String TransTimeAndWeek2(Calendar calendar) {
		return format(calendar, "MM月dd日") + " " + WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1] + " " + format(calendar, "HH:mm");
	}

	public static String TransDateTime2(String time) {
		Calendar c = parse(time);
		return c == null ? time : format(c, "MM月dd日 HH:mm");
	}

	public static String TransDateOKRProgress(String time) {
		Calendar c = parse(time);
		return c == null ? time : format(c, "yyyy.MM.dd HH:mm");
	}

	public static String TransTime5(String time) {
		Calendar c = parse(time);
		return c == null ? time : format(c, "MM-dd HH:mm");
	}

	/** 消息时间: 今天 "HH:mm", 昨天 "昨天 HH:mm", 今年 "MM-dd HH:mm", 更早 "yyyy-MM-dd" */
	public static String TransTime(long millis) {
		// The today check comes first. now is then moved back one day to test for yesterday, and
		// the year test that follows compares against that shifted calendar; a time from earlier
		// in that year but before yesterday gives "MM-dd HH:mm".
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		Calendar now = Calendar.getInstance();
		if (isSameDay(c, now)) {
			return format(c, "HH:mm");
		}
		now.add(Calendar.DATE, -1);
		if (isSameDay(c, now)) {
			return "昨天 " + format(c, "HH:mm");
		}
		if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return format(c, "MM-dd HH:mm");
		}
		return format(c, "yyyy-MM-dd");
	}

	public static String TransTime(String time) {
		Calendar c = parse(time);
		// Unreadable text is returned as it is, and null becomes an empty string.
		return c == null ? (time == null ? "" : time) : TransTime(c.getTimeInMillis());
	}

	/** 与今天/昨天("yyyy-MM-dd")比较后显示: 今天 "HH:mm", 昨天 "昨天 HH:mm", 否则 "MM-dd HH:mm" */
	public static String TransTime(String time, String todaystr, String yestodaystr) {
		// Needs at least "yyyy-MM-dd HH:mm", which is 16 characters, and returns shorter text
		// unchanged. The first ten characters decide the day, characters 11 to 15 are HH:mm, and
		// characters 5 to 15 are "MM-dd HH:mm".
		if (time == null || time.length() < 16) {
			return time == null ? "" : time;
		}
		if (equal_str(time, todaystr, 10)) {
			return time.substring(11, 16);
		}
		if (equal_str(time, yestodaystr, 10)) {
			return "昨天 " + time.substring(11, 16);
		}
		return time.substring(5, 16);
	}

	public static String TransTimeCrm(String time, String todaystr, String yestodaystr) {
		// Text whose year is 0000 is returned whole instead of being cut into time parts.
		if (time != null && time.startsWith("0000")) {
			return time;
		}
		return TransTime(time, todaystr, yestodaystr);
	}

	public static boolean isSameDay(Calendar a, Calendar b) {
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** 两个日期相差的天数 (b - a) */
	public static int getdayinterval(Calendar a, Calendar b) {
		// Cloning leaves the caller's calendars unchanged while the copies are cleared to
		// midnight.
		Calendar x = (Calendar) a.clone();
		Calendar y = (Calendar) b.clone();
		for (Calendar c : new Calendar[]{x, y}) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		// Rounding the millisecond difference absorbs days of 23 or 25 hours around a
		// daylight-saving change. For example, 23:00 one day and 01:00 the next both become
		// midnights one day apart, so the result is 1.
		return (int) Math.round((y.getTimeInMillis() - x.getTimeInMillis()) / 86400000.0);
	}

	/** 秒数转 "mm:ss" */
	public static String getTimeString(int sec) {
		// Minutes are not capped at 59: 125 gives "02:05" and 6000 gives "100:00".
		return String.format(Locale.CHINA, "%02d:%02d", sec / 60, sec % 60);
	}

	/** 秒数转时长文字: "5秒", "2分5秒", "1小时2分5秒" (课程的时长; 0 是 "0秒") */
	public static String getDuration(int sec) {
		if (sec >= 3600) {
			// For example, 3725 seconds is 1 hour with 125 seconds left, which is 2 minutes and 5
			// seconds.
			return sec / 3600 + "小时" + sec % 3600 / 60 + "分" + sec % 60 + "秒";
		}
		return sec >= 60 ? sec / 60 + "分" + sec % 60 + "秒" : sec + "秒";
	}

	/** 前 length 个字符相同 */
	public static boolean equal_str(String a, String b, int length) {
		// Null, or a string shorter than length, counts as not equal even when both strings are
		// equally short.
		if (a == null || b == null || a.length() < length || b.length() < length) {
			return false;
		}
		return a.substring(0, length).equals(b.substring(0, length));
	}

	/** 比较前 length 个字符 */
	public static int compare_str(String a, String b, int length) {
		// Null counts as empty text, and a string shorter than length is compared whole, so with
		// length 3 "ab" sorts before "abc".
		a = a == null ? "" : a;
		b = b == null ? "" : b;
		return a.substring(0, Math.min(length, a.length())).compareTo(b.substring(0, Math.min(length, b.length())));
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 is 4.5, plus 0.5 is 5.0, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float dp2px(Resources resources, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}

	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	public static String jsonget_str(JSONObject json, String key) {
		// isNull is true for a missing key as well as for a JSON null, so both give "".
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	public static int jsonget_int(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return 0;
		}
		// A value that cannot be read as a number gives 0 instead of an exception.
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			return 0;
		}
	}

	public static void setUmengEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	/** 带一个属性的统计事件 */
	public static void setUmengEvent(Context context, String eventId, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, eventId, map);
	}

	public static String formatDouble3(double value) {
		return new DecimalFormat("0.00").format(value);
	}

	public static String formatXiaoshu1wei(double value) {
		return new DecimalFormat("0.0").format(value);
	}

	/** 汉字转拼音, 每个字的拼音以空格隔开, 小写 */
	public static String getLetter(String name) {
		if (name == null) {
			return "";
		}
		try {
			// Han-Latin writes each character's syllable, Latin-ASCII drops the tone marks and
			// Lower lowercases the result. android.icu exists only from API 24, and the Throwable
			// catch covers older devices where the class is missing by returning the input
			// lowercased.
			return Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower").transliterate(name).trim();
		} catch (Throwable e) {
			return name.toLowerCase(Locale.CHINA);
		}
	}

	/** 汉字转拼音, 不带空格 */
	public static String getLetter2(String name) {
		return getLetter(name).replace(" ", "");
	}

	/** 拼音串的首字母 ("zhang san" -> "zs") */
	public static String getfirstLetter(String pinyin) {
		StringBuilder sb = new StringBuilder();
		if (pinyin != null) {
			// Splitting on runs of whitespace takes one letter per syllable, so this expects
			// getLetter's spaced output; getLetter2's output would give a single letter.
			for (String s : pinyin.trim().split("\\s+")) {
				if (s.length() > 0) {
					sb.append(s.charAt(0));
				}
			}
		}
		return sb.toString().toLowerCase(Locale.CHINA);
	}

	public static String getRandomString(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		// Each character is drawn uniformly from the 62 letters and digits, and length 0 gives an
		// empty string.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 最多显示 6 个字, 超出时 (addDots) 加 "..." */
	public static String getString_max6(String str, boolean addDots) {
		if (str == null || str.length() <= 6) {
			return str == null ? "" : str;
		}
		return str.substring(0, 6) + (addDots ? "..." : "");
	}

	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// With no slash, lastIndexOf gives -1 and the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 按文件后缀取圆形文件类型图标 */
	public static int fileTypeImageId_round(String fileName) {
		String name = fileName == null ? "" : fileName.toLowerCase(Locale.CHINA);
		// The suffix is whatever follows the last dot, or the whole name when there is no dot.
		// Matching ignores case because the name is lowercased first, and matches requires the
		// whole suffix to equal one of the alternatives.
		String suffix = name.substring(name.lastIndexOf('.') + 1);
		if (suffix.matches("jpg|jpeg|png|gif|bmp|webp")) {
			return R.drawable.file_round_pic;
		} else if (suffix.matches("mp4|3gp|avi|mkv|mov|rmvb|flv|wmv")) {
			return R.drawable.file_video;
		} else if (suffix.matches("mp3|wav|amr|aac|m4a|ogg")) {
			return R.drawable.file_mp3;
		} else if (suffix.matches("doc|docx")) {
			return R.drawable.file_word;
		} else if (suffix.matches("xls|xlsx")) {
			return R.drawable.file_excel;
		} else if (suffix.equals("pdf")) {
			return R.drawable.file_pdf;
		} else if (suffix.matches("ppt|pptx")) {
			return R.drawable.file_ppt;
		} else if (suffix.equals("txt")) {
			return R.drawable.file_txt;
		}
		return R.drawable.file_other;
	}

	public static int getSmallIcon() {
		return R.drawable.ic_launcher;
	}

	/** 手机号格式检查, 为空或不对时提示 (调用方只是返回) */
	public static boolean isPhoneMobile(Context context, String phone) {
		if (phone == null || phone.length() == 0) {
			xtom.frame.util.ToastUtils.showLongToastRes(context, R.string.error_empty_phone);
			return false;
		}
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more. Empty and malformed input
		// show different toasts.
		boolean ok = Pattern.matches("^1[3-9]\\d{9}$", phone);
		if (!ok) {
			xtom.frame.util.ToastUtils.showLongToastRes(context, R.string.error_username);
		}
		return ok;
	}

	/** 邮箱格式检查, 不对时提示 (调用方只是返回) */
	public static boolean isEmail(Context context, String email) {
		boolean ok = email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
		if (!ok) {
			xtom.frame.util.ToastUtils.showLongToast(context, "请输入正确的邮箱!");
		}
		return ok;
	}

	/** 版本号按点分段比较, 服务器版本更高时需要升级 */
	public static boolean isNeedUpDate(String now, String server) {
		if (now == null || server == null) {
			return false;
		}
		// Segments are compared as numbers, so "1.10" is newer than "1.9". A missing segment
		// counts as 0, so "1.2" and "1.2.0" are equal and no update is needed.
		String[] a = now.trim().split("\\.");
		String[] b = server.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return y > x;
			}
		}
		return false;
	}

	private static int toInt(String s) {
		try {
			// Non-digits are removed first, so "2b" reads as 2; an empty result, or one too large
			// for an int, gives 0.
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			// Only the process whose name equals the package name is checked.
			if (p.processName.equals(context.getPackageName())
					&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWiFiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isHasRecordPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 压缩图片 (长边不超过 1280, JPEG 80) 存到缓存目录, 返回新路径; 失败返回原路径 */
	public static String compressImg(Context context, String path) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first decode reads only the bounds; the sample size then doubles until the long
			// side divided by it is at most 1280. For example, at 4000 by 3000 the long side is
			// 2000 at sample 2 and 1000 at sample 4, so the image loads at 1000 by 750.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			int sample = 1;
			while (Math.max(o.outWidth, o.outHeight) / sample > 1280) {
				sample *= 2;
			}
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, o);
			if (bitmap == null) {
				return path;
			}
			File out = new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return out.getPath();
		} catch (Exception e) {
			return path;
		}
	}

	public static void setTextViewRightDrawable(Context context, TextView textView, int resId) {
		Drawable d = ContextCompat.getDrawable(context, resId);
		// setCompoundDrawables uses the bounds the drawable already has, so they are set to its
		// minimum size first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		textView.setCompoundDrawables(null, null, d, null);
	}

	public static void setTextViewNullDrawable(Context context, TextView textView) {
		textView.setCompoundDrawables(null, null, null, null);
	}

	public static int setStatusBarDarkFont(Activity activity, int oldFlags, boolean isDarkFont) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isDarkFont) {
			// Returns the new flags without applying them, so the caller must apply them. Below
			// Android M, or when isDarkFont is false, the light-status-bar bit is cleared.
			return oldFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		return oldFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
	}

	/** 关闭最上面的 count 个页面 */
	public static void CloseCountActivities(String count) {
		// count is read through toInt, so text that is not a number closes nothing.
		int n = toInt(count);
		// Walking a copy means finishing activities cannot change the list being iterated; after
		// the reverse, at most n of the stack list's last entries are finished.
		ArrayList<Activity> activities = new ArrayList<Activity>(ActivityStack.getActivities());
		Collections.reverse(activities);
		for (int i = 0; i < n && i < activities.size(); i++) {
			activities.get(i).finish();
		}
	}

	/** 必达功能是否可用 (服务器返回的状态 1 为被禁止) */
	public static boolean getArriveStatus(Context context) {
		// The key includes the stored user id, so each user on the device has a separate value,
		// and only a stored 1 disables the feature.
		return Prefs.getInt(context, "arrive_status_" + Prefs.get(context, "userId")) != 1;
	}

	public static boolean isSpecialGroup(Context context, String group_usercode) {
		java.util.Set<String> special = Prefs.getStringSet(context, "special_groups");
		return special != null && special.contains(group_usercode);
	}

	/** 两点间距离, 公里 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double a = r1 - r2, b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula on a sphere of radius 6378.137 km; one degree of latitude along a
		// meridian gives about 111.3 km.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378.137;
	}

	public static String getH5SchoolShareUrl(String from, String lesson_id, String version, String uid, String is_purchased) {
		return "https://h5.campus.example/lesson/detail?lesson_id=" + lesson_id + "&from=" + from + "&version=" + version
				+ "&share_uid=" + uid + "&is_purchased=" + is_purchased;
	}

	public static String getH5SchoolZtShareUrl(boolean fromChat, String lesson_id, String lesson_name) {
		return "https://h5.campus.example/topic/detail?id=" + lesson_id + "&title=" + lesson_name + (fromChat ? "&from=chat" : "");
	}

	/** 考勤接口公共参数: timestamp、version 及 sign = MD5(盐|接口路径|timestamp|version) */
	public static HashMap<String, String> setSignCommonData(HashMap<String, String> map, String path) {
		// The timestamp is in seconds, and the map passed in is changed in place and also
		// returned.
		long timestamp = System.currentTimeMillis() / 1000;
		map.put("timestamp", String.valueOf(timestamp));
		map.put("version", "v1");
		map.put("sign", new MD5().getMD5Str(SIGN_SALT + "|" + path + "|" + timestamp + "|" + "v1"));
		return map;
	}

	/** CRM 接口公共参数: timestamp、nonce, 以及按键排序的 "k=v&..." 的 MD5 作为 sign */
	public static HashMap<String, String> setCrmSignCommonData(Context context, HashMap<String, String> map) {
		// timestamp and nonce are added before sorting, so they are part of the signed text, while
		// sign is added afterwards and is not. Null or empty values stay in the map but are left
		// out of the signed text. For example, a=1 and b="" sign as "a=1&nonce=…&timestamp=…".
		map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		map.put("nonce", getRandomString(16));
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			String v = map.get(k);
			if (v != null && v.length() > 0) {
				sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(v);
			}
		}
		map.put("sign", new MD5().getMD5Str(sb.toString()).toLowerCase(Locale.CHINA));
		return map;
	}

	/** 客户反馈日程提醒: 以通知栏消息提示 cmddata 中的 title/content */
	public static void sendCustomerChatMessage(Context context, String cmddata) {
		String title = context.getString(R.string.app_name);
		String content = cmddata;
		try {
			JSONObject json = new JSONObject(cmddata);
			// When cmddata is JSON, a missing title or content key keeps the app name or the raw
			// text; text that is not JSON becomes the body.
			title = json.optString("title", title);
			content = json.optString("content", cmddata);
		} catch (JSONException e) {
			// 纯文本
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the current time modulo 100000, so successive notifications usually do not
		// replace each other, and auto-cancel removes one once it is tapped.
		nm.notify((int) (System.currentTimeMillis() % 100000), new NotificationCompat.Builder(context, "default")
				.setSmallIcon(getSmallIcon()).setContentTitle(title).setContentText(content).setAutoCancel(true).build());
	}
}
