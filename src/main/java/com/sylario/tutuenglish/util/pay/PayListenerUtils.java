/*
 * Broadcasts payment outcomes to registered listeners through a lazily created singleton; the
 * listener list is static, so all callers share it, and each notify method calls listeners in
 * registration order.
 */
package com.sylario.tutuenglish.util.pay;

import java.util.ArrayList;

public class PayListenerUtils {

    private PayListenerUtils(){}

    private static PayListenerUtils instance;

    private static final ArrayList<PayResultListener> listeners = new ArrayList<>();

    public static synchronized PayListenerUtils getInstance() {
        if (instance == null) {
            instance = new PayListenerUtils();
        }
        return instance;
    }

    public void addListener(PayResultListener listener){
        // Duplicates, judged by equals, are ignored, so a listener added twice is still notified
        // once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PayResultListener listener){
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void notifySuccess(){
        // A listener must not add or remove listeners inside its callback, since changing the
        // ArrayList during this for-each throws ConcurrentModificationException.
        for (PayResultListener listener : listeners) {
            listener.onPaySuccess();
        }
    }

    public void notifyCancelled(){
        for (PayResultListener listener : listeners) {
            listener.onPayCancel();
        }
    }

    public void notifyFailed(){
        for (PayResultListener listener : listeners) {
            listener.onPayFailed();
        }
    }
}
