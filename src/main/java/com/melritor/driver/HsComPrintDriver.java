/*
 * Drives a printer over a serial port through a ComHelper, sending text or raw bytes only while
 * the port reports itself active. connect and disConnect replace or close the helper and call
 * setState, which stores the inherited mState and posts matching messages to the Handler given by
 * setHandler. Set that Handler before connect, because connect passes it to the new ComHelper and
 * state messages are dropped while it is null.
 */
package com.melritor.driver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.serialport.helper.ComHelper;

public class HsComPrintDriver extends BasePrintCmd implements Contants {

    private static HsComPrintDriver mHsComPrintDriver;
    private final String TAG = "HsComPrintDriver";
    ComHelper comHelper;
    private Handler mHandler;


    public HsComPrintDriver() {
        mState = STATE_NONE;
    }

    /**
     * Creates the one shared instance on the first call and returns that same object on every
     * later call.
     */
    public static HsComPrintDriver getInstance() {
        if (mHsComPrintDriver == null) {
            mHsComPrintDriver = new HsComPrintDriver();
        }
        return mHsComPrintDriver;
    }


    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * 发送消息到主线程
     */
    private void sendMessageToMainThread(int flag) {
        // With no Handler set, the message is discarded and the state change goes unreported.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", flag);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    private void sendMessageToMainThread(int flag, int state) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", flag);
            bundle.putInt("state", state);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }


    /**
     * For STATE_NONE it posts flag 32 with state 16, then flag 33. For STATE_CONNECTED it posts
     * flag 32 with state 20, then flag 34. Any other state is stored without any message.
     */
    synchronized void setState(int state) {
        mState = state;
        switch (mState) {
            case STATE_NONE:/** 未连接 */
                sendMessageToMainThread(32, 16);
                sendMessageToMainThread(33);
                break;
            case STATE_CONNECTED:/** 已连接 */
                sendMessageToMainThread(32, 20);
                sendMessageToMainThread(34);
                break;
        }
    }

    /**
     * 设置打印机的编码格式
     */
    public void setCharsetName(String charsetName) {
        if (charsetName != null)
            this.mCharsetName = charsetName;
    }

    /**
     * 连接串口 [且根据串口连接设置串口连接状态]
     */
    public void connect() {
        try {
            // Closes the previous helper before opening a new one, so only one helper is held at a
            // time.
            if (comHelper != null) {
                comHelper.closeSerial();
            }
            comHelper = new ComHelper(mHandler);
        } catch (Exception e) {
            e.printStackTrace();
            setState(STATE_NONE);
        } finally {
            // Reports connected only when the helper is active. If no exception occurs but the
            // port is inactive, no state message is sent.
            if (comHelper != null && comHelper.isActive()) {
                setState(STATE_CONNECTED);
            }
        }
    }

    /**
     * 释放串口
     */
    public void disConnect() {
        // When the port is already inactive, nothing is closed and no STATE_NONE message is
        // posted.
        if (comHelper != null && comHelper.isActive()) {
            comHelper.closeSerial();
            setState(STATE_NONE);
        }
    }


    @Override
    public void WriteCmd(String str) {
        if (comHelper != null && comHelper.isActive()) {
            try {
                // Uses the encoding last set through setCharsetName. Passing null there keeps the
                // previous encoding.
                comHelper.write(str.getBytes(mCharsetName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void WriteCmd(String str, boolean isGBK) {
        if (comHelper != null && comHelper.isActive()) {
            try {
                comHelper.write(str.getBytes(isGBK ? "GBK" : "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void WriteCmd(byte[] bitmap) {
        if (comHelper != null && comHelper.isActive()) {
            try {
                comHelper.write(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Deprecated
    @Override
    public void WriteCmd(byte[] bitmap, int bufferLenth) {
        if (comHelper != null && comHelper.isActive()) {
            try {
                comHelper.write(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
