/*
 * Process-wide singleton that runs at most one PlayToneThread started by generate and ends it on a
 * Handler timer. generate starts the thread and schedules the stop. stop cancels that timer, halts
 * and drops the thread, and can tell the registered ToneMakerListener.
 */
package com.selravo.frequencygenerator.hearing;

import android.os.Handler;

public class ToneMaker {
    private static Handler stopHandler;

    public interface ToneMakerListener {
        public void onEnd();
    }
    private static boolean isThreadRunning = false;
    private static ToneMaker INSTANCE = new ToneMaker();
    private ToneMakerListener toneMakerListener;
    private static PlayToneThread playToneThread;

    public static ToneMaker getInstance() {
        return INSTANCE;
    }

    public static ToneMaker getInstance(ToneMakerListener listener) {
        INSTANCE.toneMakerListener = listener;
        return INSTANCE;
    }

    private ToneMaker() {
        // The no-argument Handler binds to the Looper of whichever thread first touches this
        // class, so the first use must come from a thread with a Looper, such as the UI thread.
        stopHandler = new Handler();
    }

    public void generate(int freqOfTone, int duration, ToneEndListener listener) {
        if (!isThreadRunning) {
            stop(false);
            playToneThread = new PlayToneThread(freqOfTone, duration, listener);
            playToneThread.start();
            isThreadRunning = true;
            // After duration seconds, and once the thread has played the whole tone, stops it and
            // calls onEnd.
            stopHandler.postDelayed(new Runnable() {
                public void run() {
                    if (playToneThread.isAlive()) {
                        // Example: with duration 5 the first check comes at 5000 ms, then every
                        // 100 ms until the thread finishes writing.
                        stopHandler.postDelayed(this, 100);
                    } else {
                        stop(true);
                    }
                }
            }, duration * 1000);
        }
    }

    public void stop(boolean callOnEnd) {
        if (playToneThread != null) {
            // The stopped tone's timer must not end a later tone.
            stopHandler.removeCallbacksAndMessages(null);
            playToneThread.stopTone();
            playToneThread.interrupt();
            playToneThread = null;
            isThreadRunning = false;
            if (callOnEnd && toneMakerListener != null) {
                toneMakerListener.onEnd();
            }
        }
    }
}
