/*
 * Process-wide broadcast: screens register a Handler, and sendMessage queues a separate Message to
 * each one on that Handler's own thread.
 */
package com.evlebex.dlw.mystore_buiness.util;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 页面间消息: 注册的 Handler 都会收到 sendMessage 发出的消息
 */
public class MessageManager {

    private static final MessageManager INSTANCE = new MessageManager();

    /**
     * Copy-on-write, so a Handler added or removed during sendMessage does not disturb the loop in
     * progress; a Handler added twice gets each message twice.
     */
    private final List<Handler> mHandlers = new CopyOnWriteArrayList<>();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public void addHandler(Handler handler) {
        mHandlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    /** 向每个已注册的 Handler 发送一条 what/obj 消息 */
    public void sendMessage(int what, Object obj) {
        for (Handler handler : mHandlers) {
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }
}
