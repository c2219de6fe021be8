/*
 * Keeps per-day usage counters in LitePal CountInfo rows, with each row keyed by the datastr
 * column holding today's "yyyy-MM-dd" string. Each add method queries today's row asynchronously.
 * In the callback, it either increments one counter on the found row and saves it, or creates
 * today's row with that counter set to 1. The methods differ only in which counter they touch.
 */
package org.lanvavo.college.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;
import org.lanvavo.college.entity.CountInfo;

public class CountInfoUtil {

    public static void addInfoStreamUseCount() {

        // The query runs off the calling thread, and onFinish receives the first matching row or
        // null.
        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {

                // A found row is updated in place, and return skips creating a new row.
                if (t != null) {

                    CountInfo countInfo = (CountInfo) t;
                    if (countInfo != null) {
                        countInfo.setInfostream_use_count(countInfo.getInfostream_use_count() + 1);
                        countInfo.save();
                        return;
                    }
                }

                // No row exists for today yet, so a new one is created; counters other than this
                // one keep their defaults.
                CountInfo countInfo = new CountInfo();
                countInfo.setDatastr(getTodayStr());
                countInfo.setInfostream_use_count(1);
                countInfo.save();

            }
        });


    }


    /**
     * Same find-or-create pattern, applied to the QQ share counter.
     */
    public static void addInfoStream_Share_QQ_Count() {

        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {

                if (t != null) {

                    CountInfo countInfo = (CountInfo) t;
                    if (countInfo != null) {
                        countInfo.setInfostream_share_qq(countInfo.getInfostream_share_qq() + 1);
                        countInfo.save();
                        return;
                    }
                }

                CountInfo countInfo = new CountInfo();
                countInfo.setDatastr(getTodayStr());
                countInfo.setInfostream_share_qq(1);
                countInfo.save();

            }
        });


    }

    /**
     * Same find-or-create pattern, applied to the WeChat share counter.
     */
    public static void addInfoStream_Share_Wechat_Count() {

        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {

                if (t != null) {

                    CountInfo countInfo = (CountInfo) t;
                    if (countInfo != null) {
                        countInfo.setInfostream_share_wechat(countInfo.getInfostream_share_wechat() + 1);
                        countInfo.save();
                        return;
                    }
                }

                CountInfo countInfo = new CountInfo();
                countInfo.setDatastr(getTodayStr());
                countInfo.setInfostream_share_wechat(1);
                countInfo.save();

            }
        });


    }


    /**
     * Same find-or-create pattern, applied to the WeChat moments share counter.
     */
    public static void addInfoStream_Share_WechatMoment_Count() {

        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {

                if (t != null) {

                    CountInfo countInfo = (CountInfo) t;
                    if (countInfo != null) {
                        countInfo.setInfostream_share_wechatmoment(countInfo.getInfostream_share_wechatmoment() + 1);
                        countInfo.save();
                        return;
                    }
                }

                CountInfo countInfo = new CountInfo();
                countInfo.setDatastr(getTodayStr());
                countInfo.setInfostream_share_wechatmoment(1);
                countInfo.save();

            }
        });


    }


    /**
     * Same find-or-create pattern, applied to the dd share counter.
     */
    public static void addInfoStream_Share_Dd_Count() {

        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {

                if (t != null) {

                    CountInfo countInfo = (CountInfo) t;
                    if (countInfo != null) {
                        countInfo.setInfostream_share_dd(countInfo.getInfostream_share_dd() + 1);
                        countInfo.save();
                        return;
                    }
                }

                CountInfo countInfo = new CountInfo();
                countInfo.setDatastr(getTodayStr());
                countInfo.setInfostream_share_dd(1);
                countInfo.save();

            }
        });


    }



    /**
     * Formats the current time in the device's default time zone. A new SimpleDateFormat is built
     * per call, so no formatter instance is shared between threads.
     */
    public static String getTodayStr() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }


}
