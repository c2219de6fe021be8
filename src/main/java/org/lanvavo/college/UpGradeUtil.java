/*
 * Chooses and shows the app update dialog. It compares the latest version in the application's
 * SysInitInfo with the version that Prefs records as already downloaded. If they match and the
 * downloaded file still exists, it shows the install prompt (alert3), whose listener launches the
 * package installer. Otherwise it shows the download prompt (alert2). One shared instance is kept,
 * and the listeners read mContext when clicked, so they always use the context from the most
 * recent getInstance call.
 */
package org.lanvavo.college;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.lanvavo.college.entity.SysInitInfo;

import xtom.frame.util.Prefs;

public class UpGradeUtil {

    private Context mContext;

    public static UpGradeUtil instance;

    public static UpGradeUtil getInstance(Context context) {
        // The first call creates the instance. Later calls only swap in the new context, so a
        // dialog opened afterwards starts the installer from the newest caller's context.
        if (instance == null)
            instance = new UpGradeUtil(context);
        else
            instance.mContext = context;
        return instance;
    }

    public UpGradeUtil(Context context) {
        mContext = context;
    }

    public void update() {
        UpGrade grade = new UpGrade(mContext);
        SysInitInfo sysInfo = getSysInitInfo();
        String loadver = sysInfo.getSys_last_version();
        String loadedver = Prefs.getValue(mContext, "loadversion");
        // The latest version was already downloaded: offer to install it if the file is still there
        if (loadver.equals(loadedver)) {
            String filepath = Prefs.getValue(mContext, "loadnewversionpath");
            File file = new File(filepath);
            // If the recorded download is gone, the recorded version is reset to "1.0.0", so the
            // next call compares against that value and falls through to the download prompt.
            if (file.exists()) {
                grade.alert3(installisener, cancellisener, getSysInitInfo().getupdate_log(), sysInfo.getpackage_filesize(),sysInfo.getandroid_update_url());
                return;
            } else
                Prefs.saveValue(mContext, "loadversion", "1.0.0");
        }
        // Reached when nothing matching the latest version was downloaded or its file is missing;
        // loadver is passed along with the update log, size and URL.
        grade.alert2(cancellisener, sysInfo.getupdate_log(), sysInfo.getpackage_filesize(), sysInfo.getandroid_update_url(),loadver);
    }

    private SysInitInfo getSysInitInfo() {
        return ((DingdingApplication) mContext.getApplicationContext()).getSysInitInfo();
    }

    /**
     * The installer is pointed at the file built from "saveappdir" and "saveappname", typed as an
     * Android package archive. FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an
     * Activity.
     */
    private DialogInterface.OnClickListener installisener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int position) {
            dialog.dismiss();
            String path = Prefs.getValue(mContext, "saveappdir");
            String name = Prefs.getValue(mContext, "saveappname");
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path, name);
            Uri uri = Uri.fromFile(file);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(installIntent);
        }
    };

    /**
     * Shared by both dialogs; it only closes the dialog and records nothing.
     */
    private DialogInterface.OnClickListener cancellisener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
}
