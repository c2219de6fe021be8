/*
 * Styles the status bar on each setContentView: on API 23 and above it turns the bar white with
 * dark icons, and it adds a reflective extra window flag when RomUtils.getMiuiVersion reports 6 or
 * higher. It also asks FloatPlayManager to add its floating view whenever the activity resumes or
 * its window attaches.
 */
package com.brirobex.filemanager.activity;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import xtom.frame.util.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.lanvavo.college.FloatPlayManager;

public class BaseActivity extends AppCompatActivity{

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is set, so every subclass gets the status bar styling without
        // calling it.
        setupStatusBar();
    }

    protected void setupStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().setStatusBarColor(Color.WHITE);
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            /**
             * 设置状态栏黑色字体
             */
            flag = setStatusBarDarkFont(flag,true);
            getWindow().getDecorView().setSystemUiVisibility(flag);

        }
    }

    /**
     * 设置状态栏字体显示
     * @param flags
     * @param dark
     * @return
     */
    public  int setStatusBarDarkFont(int flags, boolean dark) {
        // Below API 23, or with dark false, only LAYOUT_STABLE is added. For example, a version
        // string whose text after the first character parses to 8 also gets the reflective flag,
        // while an empty string skips it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&dark){
            String version = RomUtils.getMiuiVersion();
            if (!version.isEmpty() && Integer.valueOf(version.substring(1)) >= 6) {
                setMiuiStatusBarDarkMode(dark);
            }
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }else {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        return flags;
    }

    /**
     * Looks up the extra window flag by reflection and calls setExtraFlags with it as both value
     * and mask when dark, or with value 0 to clear it. Returns true on success, and false if the
     * window is null or any reflective step throws.
     */
    private boolean setMiuiStatusBarDarkMode(boolean darkmode) {
        boolean result = true;
        Window window = getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                return  result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onAttachedToWindow makes the same call, so it runs twice when the activity first
        // appears.
        FloatPlayManager.getInstance().addFloatPlayView(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FloatPlayManager.getInstance().addFloatPlayView(this);
    }
}
