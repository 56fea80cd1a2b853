/*
 * Runs a one-shot delay or a repeating tick with RxJava and calls back on the Android main thread.
 * startTimer and startInterval both store their subscription in the one disposable field, so
 * cancel stops only the most recently started run.
 */
package com.sylario.tutuenglish.util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RxTimer {

        /**
         * Holds the latest subscription from either start method; each start overwrites it without
         * disposing the previous one.
         */
        private Disposable disposable;

        public interface RxAction {
            void onTick(long delayTime);
        }

        //取消定时器
        public void cancel() {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        //开始定时器 延迟
        public void startTimer(long delayTime, final RxAction callback) {
            // Observable.timer emits the single value 0 after delayTime milliseconds and then
            // completes, so onTick receives 0.
            Observable.timer(delayTime, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        // This subscription's own handle; comparing it with the shared field keeps
                        // an old timer that ends from cancelling a newer run.
                        private Disposable own;

                        @Override
                        public void onSubscribe(Disposable d) {
                            own = d;
                            disposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            if (callback != null) {
                                callback.onTick(aLong);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (disposable == own) {
                                cancel();
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Completion disposes the subscription if it is still the current
                            // one, so a later cancel() does nothing.
                            if (disposable == own) {
                                cancel();
                            }
                        }
                    });

        }


        //开始定时器 循环
        public void startInterval(long delayTime, final RxAction callback) {
            // Emits 0, 1, 2 and so on, first after delayTime and then every delayTime
            // milliseconds, and never completes, so only cancel ends it; with 1000, onTick
            // receives 2 about three seconds in.
            Observable.interval(delayTime, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            if (callback != null) {
                                callback.onTick(aLong);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }
