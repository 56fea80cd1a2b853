/*
 * Every callback here is either empty or logs a warning tagged SingEngineResult that includes the
 * current thread id, showing which thread the engine uses for each event. onBegin,
 * onRecordingBuffer and onRecordLengthOut have empty bodies.
 */
package com.sylario.tutuenglish.listener;

import android.util.Log;

import com.xs.BaseSingEngine;

/**
 * ResultListener 的适配器，部分方法只打印 log，其余为空实现，实现类只需重写所需方法，不用写空方法。
 */

public abstract class SingEngineResultListenerAdapter implements BaseSingEngine.ResultListener {
    @Override
    public void onBegin() {

    }

    @Override
    public void onEnd(int i, String s) {
        // Only the code i is logged; the message s is dropped.
        Log.w("SingEngineResult","threadId: " + Thread.currentThread().getId() + "  onEnd: " + i);
    }

    @Override
    public void onFrontVadTimeOut() {
        Log.w("SingEngineResult","threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: 前置超时");
    }

    @Override
    public void onBackVadTimeOut() {
        Log.w("SingEngineResult","threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: 后置超时");

    }

    @Override
    public void onRecordingBuffer(byte[] buf, int len) {

    }

    @Override
    public void onRecordStop() {
        Log.w("SingEngineResult","threadId: " + Thread.currentThread().getId() + "  onRecordStop");

    }

    @Override
    public void onRecordLengthOut() {

    }

    @Override
    public void onUpdateVolume(int volume) {
        // Logs on every volume update, so each one adds a warning line.
        Log.w("SingEngineResult","threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + volume);

    }

    @Override
    public void onReady() {
        Log.w("SingEngineResult","threadId: " + Thread.currentThread().getId() + "  onReady");

    }

    @Override
    public void onPlayCompeleted() {
        Log.w("SingEngineResult","threadId: " + Thread.currentThread().getId() + "  onPlayCompeleted");

    }
}
