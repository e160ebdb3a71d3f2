/*
 * Counts down from a start value once per time unit, calling onTick on the main thread with the
 * remaining count and onFinish when the count runs out. Subclasses supply both callbacks. start
 * subscribes to a zipped sequence and keeps the subscription handle so that stop can dispose it.
 * The running and finished flags track which phase the timer is in.
 */
package com.telnovo.partnersminiscreentester.utilities;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public abstract class CountdownTimer {

    public abstract void onTick(long tick);

    public abstract void onFinish();

    private TimeUnit timeUnit;
    private Long startValue;
    private Disposable disposable;
    private boolean running;
    private boolean finished;

    public CountdownTimer(long startValue, TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
        this.startValue = startValue;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        finished = false;

        // Pairing range(0, n) with interval makes index i arrive after i+1 units and emit
        // startValue - i. For a start value of 3 the ticks are 3, 2, 1, completion follows the
        // last one, and 0 is never ticked. A start value of 0 gives an empty range, which
        // completes at once with no ticks.
        Observable.zip(
                Observable.range(0, startValue.intValue()),
                Observable.interval(1L, timeUnit), (integer, aLong) -> startValue - integer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        setRunning(true);
                    }

                    @Override
                    public void onNext(Long tick) {
                        onTick(tick);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setRunning(false);
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        setRunning(false);
                        finished = true;
                        onFinish();
                    }
                });
    }

    /**
     * Disposing stops further ticks without reaching onComplete, so onFinish is not called and
     * finished stays false.
     */
    public void stop() {
        setRunning(false);
        running = false;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
