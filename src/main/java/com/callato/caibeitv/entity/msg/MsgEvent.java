/*
 * Event carrying an int code; post() sends it on the default EventBus.
 */
package com.callato.caibeitv.entity.msg;

import org.greenrobot.eventbus.EventBus;

public class MsgEvent {
    public final int what;

    public MsgEvent(int what) {
        this.what = what;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
