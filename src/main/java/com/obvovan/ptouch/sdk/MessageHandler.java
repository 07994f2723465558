package com.obvovan.ptouch.sdk;

import android.os.Handler;

/**
 * Posts progress messages to the Handler given through Printer.setMessageHandle: Message.what is
 * the message type given there, Message.obj the PrinterInfo.Msg. Without a handler nothing is
 * posted.
 */
public class MessageHandler {

    private static Handler mHandler;
    private static int mMsgType;

    static void setHandler(Handler handler) {
        mHandler = handler;
    }

    static void setMsgType(int msgType) {
        mMsgType = msgType;
    }

    public static void sendMessage(PrinterInfo.Msg msg) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(mMsgType, msg));
        }
    }
}
