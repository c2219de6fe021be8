/*
 * Singleton that forwards an arrival-tip update for a work list item to one of three per-user
 * database clients, chosen by the item's category code.
 */
package org.lanvavo.college.messagearrive;

import android.content.Context;

import org.lanvavo.college.db.ApproveDBClient;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.entity.WorkList;

public class ArriveDealWithBangongDatabase {
    /**
     * Volatile so that double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ArriveDealWithBangongDatabase sInstance = null;

    private ArriveDealWithBangongDatabase() {

    }

    public static ArriveDealWithBangongDatabase getInstance() {
        if (sInstance == null) {
            synchronized (ArriveDealWithBangongDatabase.class) {
                if (sInstance == null) {
                    sInstance = new ArriveDealWithBangongDatabase();
                }
            }
        }
        return sInstance;
    }

    /**
     * Category "7" goes to the report client, "6" to the approve client and "9" to the GongGao
     * client; any other category, or a null one (which throws), changes nothing.
     */
    public void updateDBMaid(Context context, WorkList workList, String uid) {
        switch (workList.category) {
            case "7":
                ReportDBClient.get(context, uid).updateArriveTips(workList.ma_id, uid, workList.id);
                break;
            case "6":
                ApproveDBClient.get(context, uid).updateArriveTips(workList.ma_id, uid, workList.id);
                break;
            case "9":
                GongGaoDBClient.get(context, uid).updateArriveTips(workList.ma_id, uid, workList.id);
                break;
        }
    }
}
