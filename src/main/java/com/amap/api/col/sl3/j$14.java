/*
 * Runnable that looks up a Poi at a touch event's coordinates and, when B is non-null and a Poi is
 * found, sends it as message 20 through i. Otherwise it passes the event to access$20000, and any
 * Throwable is printed rather than thrown.
 */
package com.amap.api.col.sl3;

import android.os.Message;
import android.view.MotionEvent;

import com.amap.api.maps.model.Poi;

final class j$14 implements Runnable {
    final j handler;
    final MotionEvent event;

    j$14(j handler, MotionEvent motionEvent) {
        this.handler = handler;
        this.event = motionEvent;
    }

    @Override
    public final void run() {
        try {
            Message message = Message.obtain();
            // The casts truncate the float coordinates toward zero, so an x of 12.7 becomes 12.
            Poi poi = j.access$19800(handler, (int) event.getX(), (int) event.getY());
            if (handler.B != null) {
                if (poi != null) {
                    // A POI was hit: post it to the handler as message 20
                    message.what = 20;
                    message.obj = poi;
                    handler.i.sendMessage(message);
                } else {
                    j.access$20000(handler, event);
                }
            } else {
                j.access$20000(handler, event);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
