/*
 * Synthesises a sine tone of freqOfTone Hz lasting duration seconds as 16-bit mono PCM at 44100 Hz
 * and streams it to an AudioTrack from its own thread. The whole buffer is built up front, with
 * linear fades over the first and last twentieth, then written in one blocking call, so the thread
 * lives roughly as long as the tone plays. The ToneEndListener is called from the track's end
 * marker and again after the write returns.
 */
package com.selravo.frequencygenerator.hearing;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class PlayToneThread extends Thread {
    private final int duration;
    private final int freqOfTone;
    /**
     * Guards playTone against running twice; stopTone clears it once a track exists.
     */
    private boolean isPlaying = false;
    private AudioTrack audioTrack = null;
    private ToneEndListener toneStoppedListener;

    public PlayToneThread(int freqOfTone, int duration, ToneEndListener toneStoppedListener) {
        this.freqOfTone = freqOfTone;
        this.duration = duration;
        this.toneStoppedListener = toneStoppedListener;
    }

    @Override
    public void run() {
        super.run();
        playTone();
    }

    private void playTone() {
        if (!isPlaying) {
            isPlaying = true;
            int sampleRate = 44100;
            // Example: 5 s gives 220500 samples and a 441000-byte buffer; 60 s gives 2646000
            // samples.
            int numSamples = (int) Math.ceil(duration * sampleRate);
            double sample[] = new double[numSamples];
            byte generatedSnd[] = new byte[2 * numSamples];

            // fill out the array
            for (int i = 0; i < numSamples; ++i) {
                // Phase advances by 2π·freq/44100 per sample, and the amplitude stays within ±1
                // before scaling.
                sample[i] = Math.sin(freqOfTone * 2 * Math.PI * i / sampleRate);
            }

            int idx = 0;
            // Five percent of the samples at each end: for 5 s, 11025 samples, or 0.25 s, of
            // fade-in and fade-out.
            final int fadeDur = numSamples / 20;
            // Gain rises linearly from 0 at i=0 toward 1 at i=fadeDur.
            for (int i = 0; i < fadeDur; ++i) {
                // in to the wave
                final short val = (short) ((sample[i] * Short.MAX_VALUE) * i / fadeDur);
                // little-endian 16-bit PCM: low byte, then high byte
                generatedSnd[idx++] = (byte) (val & 0x00ff);
                generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
            }

            for (int i = fadeDur; i < (numSamples - fadeDur); ++i) {
                final short val = (short) (sample[i] * Short.MAX_VALUE);
                // little-endian 16-bit PCM: low byte, then high byte
                generatedSnd[idx++] = (byte) (val & 0x00ff);
                generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
            }

            for (int i = (numSamples - fadeDur); i < numSamples; ++i) {
                // Gain falls from 1 at the first fade-out sample to 1/fadeDur at the last.
                final short val = (short) ((sample[i] * Short.MAX_VALUE) * (numSamples - i) / fadeDur);
                // little-endian 16-bit PCM: low byte, then high byte
                generatedSnd[idx++] = (byte) (val & 0x00ff);
                generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
            }

            try {
                int normalMinBufSize = AudioTrack.getMinBufferSize(sampleRate,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);

                // The buffer is only the minimum size; in MODE_STREAM the write below feeds it in
                // pieces.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, normalMinBufSize,
                        AudioTrack.MODE_STREAM);
                // The marker is counted in frames, which equal samples for mono, so
                // onMarkerReached fires once the last sample has played.
                audioTrack.setNotificationMarkerPosition(numSamples);
                audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                    @Override
                    public void onPeriodicNotification(AudioTrack track) {
                    }

                    @Override
                    public void onMarkerReached(AudioTrack track) {
                        toneStoppedListener.onToneStopped();
                    }
                });
                audioTrack.play();

                // Blocks until all bytes have been queued to the track.
                audioTrack.write(generatedSnd, 0, generatedSnd.length);
            } catch (Exception e) {
            }

            stopTone();

            toneStoppedListener.onToneStopped();
        }
    }

    public void stopTone() {
        if (audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
            }
            isPlaying = false;
        }
    }
}
