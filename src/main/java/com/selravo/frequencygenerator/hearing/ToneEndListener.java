/*
 * Callback a PlayToneThread invokes when its tone stops playing.
 */
package com.selravo.frequencygenerator.hearing;

public interface ToneEndListener {
    public void onToneStopped();
}
