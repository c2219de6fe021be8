/*
 * Shows centered Android toasts, choosing once per process between the system Toast and
 * CustomToast. The first call checks through reflection on AppOpsManager whether the app may post
 * notifications and caches the answer in toastMode; when it may not, CustomToast is used with an
 * Activity context. Text is passed directly or loaded from a string resource, with a fixed message
 * when loading fails.
 */
package xtom.frame.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import xtom.frame.ActivityStack;

public class ToastUtils {
	
    /**
     * toast模式         
     */
    private static int toastMode = -1;

	/**
	 * 显示长时间吐司
	 * @param context
	 * @param text
	 */
	public static void showToast(Context context, String text) {
        // resId 0 is never looked up while text is non-null; a null text would try resource 0 and
        // end with the fallback message.
        showToastInternal(context, 0, text);
    }

    /**
     * 显示短时间吐司
     * @param context
     * @param text
     */
    public static void showLongToast(Context context, String text) {
        showLongToastInternal(context, 0, text);
    }

    /**
     * 显示长时间吐司
     * @param context
     * @param resId
     */
    public static void showToastRes(Context context, int resId) {
        showToastInternal(context, resId, null);
    }
    
    /**
     * 显示短时间吐司
     * @param context
     * @param resId
     */
    public static void showLongToastRes(Context context, int resId) {
        showLongToastInternal(context, resId, null);
    }
    
    /**
     * Synchronized on the class, so the first-time mode check and showing are serialized with
     * showLongToastInternal.
     */
    private static synchronized void showToastInternal(Context context, int resId, String text) {
        
        
        if (text == null) {
            try {
                text = context.getResources().getString(resId);
            }
            catch (Exception e) {
                // Any lookup failure, such as an unknown id, shows this fixed message instead of
                // throwing.
                text = "吐司信息为空或资源不存在";
            }
        }
        
        if (toastMode == -1) {
            toastMode = canShowSystemToast(context) ? 0 : 1;
        }
        
        if (toastMode == 0) {
            // Despite its name, showToast uses LENGTH_LONG and showLongToast uses LENGTH_SHORT;
            // the same swap holds for the durations passed to CustomToast.
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {
            // CustomToast is given an Activity: a non-Activity context is replaced by the one
            // ActivityStack reports as current.
            Context c = context instanceof Activity ? context : ActivityStack.getCurrentActivity();
            CustomToast.makeText(c, text, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Same steps as showToastInternal apart from the duration constant.
     */
    private static synchronized void showLongToastInternal(Context context, int resId, String text) {
        
        if (text == null) {
            try {
                text = context.getResources().getString(resId);
            }
            catch (Exception e) {
                text = "吐司信息为空或资源不存在";
            }
        }
        
        if (toastMode == -1) {
            toastMode = canShowSystemToast(context) ? 0 : 1;
        }
        
        if (toastMode == 0) {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {
            Context c = context instanceof Activity ? context : ActivityStack.getCurrentActivity();
            CustomToast.makeText(c, text, Toast.LENGTH_SHORT).show();
        }
    }
    
    
    
    /**
     * 检查系统是否允许本应用显示通知，
     * 不允许时系统Toast无法显示，改用自定义Toast
     * @return
     */
    private static boolean canShowSystemToast(Context context) {
        
        boolean result = true;
        
        // 只有在4.4之后，需要检测通知状态
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            // 获取目标属性
            Class appOpClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpClass.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to getInt is ignored.
            int value = opPostNotificationValue.getInt(Integer.class);
            
            // 匹配参数，获取执行状态
            int iResult = (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
            result = iResult == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }       
        
        return result;
    }
    
    
    /**
     * Delegates to CustomToast; cancelToast and show are plain aliases for cancel and showToast.
     */
    public static void cancel() {
        CustomToast.cancel();
    }

    public static void cancelToast() {
        cancel();
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }
}
