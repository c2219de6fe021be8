/*
 * Runnable that, when run, calls j.access$22300 on its stored j instance.
 */
package com.amap.api.col.sl3;

final class j$13 implements Runnable {
    final j handler;

    j$13(j handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        j.access$22300(handler);
    }
}
