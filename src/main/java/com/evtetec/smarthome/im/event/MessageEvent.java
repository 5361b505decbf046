/*
 * Receives new IM messages through a single SDK listener and posts each non-null one to the app's
 * event bus. init registers the listener and destory removes it.
 */
package com.evtetec.smarthome.im.event;

import android.assist.Assert;
import android.bus.EventBusUtils;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;

public class MessageEvent implements TIMMessageListener {

    private MessageEvent() {
    }

    // 单例模式
    private static volatile MessageEvent instance = new MessageEvent();

    public static MessageEvent getInstance() {
        return instance;
    }

    public void init() {
        TIMManager.getInstance().addMessageListener(this);
    }

    //监听新消息通知
    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        boolean ret = true;
        if (Assert.notEmpty(msgs)) {
            for (TIMMessage item : msgs) {
                onNewMessage(item);
            }
            // The method returns false once Assert.notEmpty accepts a batch and it has been
            // dispatched. Otherwise it returns true.
            ret = false;
        }
        return ret;
    }


    //分发收到的新消息
    private void onNewMessage(TIMMessage message) {
        // Skips null entries so none reach the bus.
        if (message == null) return;

        EventBusUtils.post(message);
    }

    private void clear() {
        instance = null;
    }

    public void destory() {
        TIMManager.getInstance().removeMessageListener(this);
    }
}
