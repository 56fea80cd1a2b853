/*
 * Declares an abstract countdown API: start with a duration and a listener, then change the
 * duration or the running flag.
 */
package com.sylario.tutuenglish.util;

public abstract class CountDownUtils {


    public abstract void countDown(int duration, ICountDownListener listener);

    public abstract void setDuration(int duration);

    public abstract void setRunning(boolean running);

    public interface ICountDownListener {
    }
}
