/*
 * Runs a callback on the Android main thread either once after a delay or repeatedly at a fixed
 * period, using RxJava observables. Both methods store their subscription in the single static
 * mDisposable. Because of that, cancel() stops only the most recently started timer, and earlier
 * ones keep running until they end on their own.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RxTimerUtil {

    private static Disposable mDisposable;

    // milliseconds后执行next操作
    public static void timer(long milliseconds, final IRxNext next) {
        // Observable.timer emits a single 0L and then completes, so doNext runs once and is
        // followed by onComplete.
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    // Lets onComplete tell whether mDisposable still refers to this subscription
                    // or to a newer timer or interval.
                    private Disposable mSelf;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mSelf = d;
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (next != null) {
                            next.doNext(aLong);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        RxTimerUtil.cancel();
                    }

                    @Override
                    public void onComplete() {
                        if (next != null) {
                            next.onComplete();
                        }
                        // Cancelling only when no newer subscription has replaced mDisposable
                        // keeps a finished timer from disposing a timer that started later.
                        if (mDisposable == mSelf) {
                            RxTimerUtil.cancel();
                        }
                    }
                });

    }

    // 每隔milliseconds后执行next操作
    public static void interval(long milliseconds, final IRxNext next){
        // Emits 0, 1, 2 and so on, the first value after one period. It never completes by itself,
        // so it runs until cancel() disposes it.
        Observable.interval( milliseconds,TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (next != null) {
                            next.doNext(aLong);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if (next != null) {
                            next.onComplete();
                        }
                        RxTimerUtil.cancel();
                    }
                });
    }

    /**
     * 取消订阅
     */
    public static void cancel() {
        // Disposing does not invoke onComplete, so a cancelled timer never calls
        // next.onComplete().
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    public interface IRxNext {
        void doNext(long number);

        void onComplete();
    }
}
