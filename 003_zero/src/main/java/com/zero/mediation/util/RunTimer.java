/*
 * One-shot timeout on an Android Handler: runTimerTask posts a runnable that calls the
 * TimeOutCallback after scheduleTimeMillis, and resetTimerTask cancels it and drops the callback.
 * Set the time and the callback before runTimerTask; after a reset the callback must be set again,
 * or a later run fires nothing.
 */
package com.zero.mediation.util;

import android.os.Handler;

public class RunTimer {
    /**
     * Delay in milliseconds, 60 seconds unless setScheduleTime changes it.
     */
    private int scheduleTimeMillis = 60000;

    private Handler handler = new Handler();
    private Runnable timeoutRunnable;

    private TimeOutCallback listener;

    public RunTimer() {

    }

    public void setScheduleTime(int time) {
        this.scheduleTimeMillis = time;
    }

    public void setTimeOutCallback(TimeOutCallback listener) {
        this.listener = listener;
    }

    public void runTimerTask(){
        if (handler == null) handler = new Handler();

        // Built once and reused, so two runTimerTask calls without a reset post it twice and the
        // callback fires twice.
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if(listener!=null){
                        listener.isTimeOut();
                    }
                }
            };
        }

        try {
            handler.postDelayed(timeoutRunnable, scheduleTimeMillis);
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void resetTimerTask(){
        listener = null;
        if(handler!=null){
            // Passing null removes every pending runnable and message of this handler, not only
            // the timeout.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        timeoutRunnable = null;
    }

    public interface TimeOutCallback{
        void isTimeOut();
    }
}
