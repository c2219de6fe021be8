/*
 * Keeps one process-wide list of live activities in the order they were added, so code can get the
 * newest one, look activities up by exact class, or finish several at once. Activities enter
 * through addActivity and leave through removeActivity, which the base activities call from
 * onCreate and onDestroy. The list is created by the first addActivity, and its last element
 * counts as the top.
 */
package xtom.frame;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityStack {
	/**
	 * Stays null until the first addActivity call; the end of the list holds the most recently
	 * added activity.
	 */
	private static ArrayList<Activity> activities;
	
	public static ArrayList<Activity> getActivities() {
		return activities;
	}
	
	/**
	 * 获取类名为cls的最上面的那个Activity
	 * 
	 * @param cls
	 */
	public static Activity getTopActivity(Class<?> cls) {
		ArrayList<Activity> acts = getActivitiesOf(cls);
		return acts.size() != 0 ? acts.get(acts.size() - 1) : null;
	}
	

	/**
	 * 获取类名为cls的所有Activity
	 * 
	 * @param cls
	 */
	public static ArrayList<Activity> getActivitiesOf(Class<?> cls) {
		ArrayList<Activity> acts = new ArrayList<Activity>();
		for (Activity act : activities) {
			// Compares the exact runtime class, so subclasses of cls are not matched.
			if (act.getClass().equals(cls))
				acts.add(act);
		}
		return acts;
	}

	public static ArrayList<Activity> findActivity(Class<?> cls) {
		return getActivitiesOf(cls);
	}

	/**
	 * 添加一个Activity到堆栈中
	 * 
	 * @param act
	 */
	public static void addActivity(Activity act) {
		if (activities == null)
			activities = new ArrayList<Activity>();
		if (!activities.contains(act))
			activities.add(act);
	}

	/**
	 * 从堆栈中移除一个Activity
	 * 
	 * @param act
	 */
	public static void removeActivity(Activity act) {
		if (activities != null)
			activities.remove(act);
	}

	/**
	 * 获取当前栈中最后的Activity
	 */
	public static Activity getCurrentActivity() {
		int count = activities == null ? 0 : activities.size();
		Activity act = null;
		if (count > 0)
			act = activities.get(count - 1);
		return act;
	}

	/**
	 * 关闭堆栈中所有的Activity
	 */
	public static void finishAll() {
		if (activities != null) {
			for (Activity act : activities) {
				act.finish();
			}
			// Cleared after finishing, so the list is empty at once rather than only after each
			// onDestroy runs.
			activities.clear();
		}
	}
	
	/**
	 * 关闭堆栈中类名为cls的所有Activity
	 * 
	 * @param cls
	 */
	public static void finishActivitiesOf(Class<?> cls) {
		ArrayList<Activity> acts = new ArrayList<Activity>();
		for (Activity act : activities) {
			if (act.getClass().equals(cls)) {
				act.finish();
			}
		}
	}
}
