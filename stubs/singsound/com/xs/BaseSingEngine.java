// Replacement for the SingSound speech evaluation SDK (com.xs), written for this project from its
// callers; a stand-in for a vendor engine and a microphone, not the SDK.
package com.xs;

import org.json.JSONObject;

public abstract class BaseSingEngine {

    /** What the engine reports about a take. Calls arrive on the main thread. */
    public interface ResultListener {
        void onBegin();

        /** The score of the take (see SingEngine for its shape). */
        void onResult(JSONObject result);

        /** code 0: the take ended normally. */
        void onEnd(int code, String message);

        void onUpdateVolume(int volume);

        void onFrontVadTimeOut();

        void onBackVadTimeOut();

        void onRecordingBuffer(byte[] buffer, int length);

        void onRecordLengthOut();

        void onReady();

        void onPlayCompeleted();

        void onRecordStop();
    }

    /** Told when the microphone cannot be opened. */
    public interface AudioErrorCallback {
        void onAudioError(int code);
    }

    protected ResultListener listener;
    protected AudioErrorCallback audioErrorCallback;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setAudioErrorCallback(AudioErrorCallback audioErrorCallback) {
        this.audioErrorCallback = audioErrorCallback;
    }
}
