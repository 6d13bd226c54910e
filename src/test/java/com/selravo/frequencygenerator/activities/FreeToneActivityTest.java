/*
 * Drives the free tone screen through Robolectric, launching it as the launcher would, and checks
 * its controls, tone output, ads, menu, rate prompt and analytics. Each check reads what the
 * screen leaves behind: the button's icon resource, toasts, dialogs, started intents, log lines
 * counted by tag, and the PCM bytes written to the audio track. Playback runs on its own thread
 * while the main looper stays paused, so tests advance fake time and poll with waitUntil. The rate
 * prompt tests rely on each launch counting as one start, kept in shared preferences across
 * activities.
 */
package com.selravo.frequencygenerator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selravo.frequencygenerator.Launch;
import com.selravo.frequencygenerator.R;
import com.selravo.frequencygenerator.hearing.ToneMaker;
import com.selravo.frequencygenerator.utils.AppRater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FreeToneActivityTest {
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    /**
     * Appends each buffer written to any audio track, in write order, so pcm holds the whole tone
     * as 16-bit little-endian samples for the sine test.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (track, data, format) -> pcm.write(data, 0, data.length);
    private ActivityController<? extends Activity> controller;
    private FreeToneActivity activity;

    @Before
    public void setUp() throws Exception {
        // The interstitial sits in a static field that outlives an activity; clearing it before
        // the launch keeps a value left by an earlier test out of this test's ad counts.
        AdActivity.mInterstitialAd = null;
        // Registered before the launch so that no write is missed.
        ShadowAudioTrack.addAudioDataListener(recorder);
        controller = Launch.launch();
        activity = (FreeToneActivity) controller.get();
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(recorder);
        // ToneMaker is a shared instance; stopping it ends any tone still playing so it cannot
        // write into the next test's recorder.
        ToneMaker.getInstance().stop(false);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private FloatingActionButton fab() {
        return activity.findViewById(R.id.myFAB);
    }

    private int fabIcon() {
        // The drawable's source resource tells play from stop: the play icon while idle, the stop
        // icon while a tone plays.
        return shadowOf(fab().getDrawable()).getCreatedFromResId();
    }

    private void play(String freq, String duration) {
        field(R.id.editTextFreq).setText(freq);
        field(R.id.editTextDuration).setText(duration);
        fab().performClick();
    }

    /** Runs the main looper, while the playback thread works, until done holds. */
    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms of real time for the playback thread, then runs 100 ms of fake
        // time on the main looper so posted callbacks run; after 1000 rounds, about 10 s, it
        // returns without failing, so callers assert afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the playback thread to finish and tell the screen, which turns the button back to play. */
    private void waitForToneEnd() throws InterruptedException {
        waitUntil(() -> fabIcon() == R.drawable.ic_play_arrow_white_24dp);
    }

    private long count(String tag, String message) {
        // Matches by prefix, so "loaded" counts "loaded " followed by any ad unit id.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(message)).count();
    }

    /** Drags the slider from its left end to fraction of its width, as a finger would. */
    private void drag(SeekBar seekBar, float fraction) {
        long time = SystemClock.uptimeMillis();
        float y = seekBar.getHeight() / 2f;
        // Down at the left edge, then move and up at the same x 10 ms apart, all on the vertical
        // centre; e.g. fraction 0.5 on a 600 px wide bar ends at x 300.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, seekBar.getWidth() * fraction, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, seekBar.getWidth() * fraction, y, 0));
    }

    private MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensToneScreenWithAds() {
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals(24000, ((SeekBar) activity.findViewById(R.id.seekBarFreq)).getMax());
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.seekBarDuration)).getMax());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, fabIcon());
        assertEquals(1, count("MobileAds", "initialize"));
        assertEquals(1, count("AdView", "banner loaded"));
        // loaded on create, shown on resume, loaded anew once closed
        assertEquals(2, count("InterstitialAd", "loaded"));
        assertEquals(1, count("InterstitialAd", "shown"));
        assertTrue(AdActivity.mInterstitialAd.isLoaded());
    }

    @Test
    public void playsSineWithFadesThenShowsAdAtEnd() throws Exception {
        CountDownLatch written = new CountDownLatch(1);
        // Blocks every audio write until the latch opens, which keeps the tone playing past its
        // one-second duration.
        ShadowAudioTrack.OnAudioDataWrittenListener slowTrack = (track, data, format) -> {
            try {
                written.await();
            } catch (InterruptedException e) {
            }
        };
        ShadowAudioTrack.addAudioDataListener(slowTrack);
        play("440", "1");
        assertEquals(R.drawable.ic_stop_white_24dp, fabIcon());
        // the duration is up while the tone is still playing: it is not cut and no ad shows yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Still the single show from resume.
        assertEquals(1, count("InterstitialAd", "shown"));
        written.countDown();
        // Once writes go on, the tone ends by itself, and only then is the second ad shown.
        waitUntil(() -> count("InterstitialAd", "shown") == 2);
        ShadowAudioTrack.removeAudioDataListener(slowTrack);
        assertEquals(R.drawable.ic_play_arrow_white_24dp, fabIcon());
        byte[] bytes = pcm.toByteArray();
        // One second of mono 16-bit audio at 44100 Hz: 44100 samples of two bytes each.
        assertEquals(2 * 44100, bytes.length);
        // Each fade lasts 44100 / 20 = 2205 samples, 50 ms at each end.
        int fade = 44100 / 20;
        // Samples 0 and 100 lie in the fade-in (gain 0 and 100/2205), 2212 and 30000 at full gain,
        // and 44000 in the fade-out with gain (44100 - 44000) / 2205 = 100/2205.
        for (int i : new int[] {0, 100, fade + 7, 30000, 44100 - 100}) {
            double gain = i < fade ? (double) i / fade : i >= 44100 - fade ? (double) (44100 - i) / fade : 1;
            short expected = (short) (Math.sin(440 * 2 * Math.PI * i / 44100) * Short.MAX_VALUE * gain);
            // Rebuilds the sample little-endian: the low byte is masked to 0..255 and the high
            // byte keeps its sign when shifted.
            assertEquals(expected, (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8)));
        }
        assertEquals(2, count("InterstitialAd", "shown"));
    }

    @Test
    public void stopButtonAndSliderStopTheToneWithAdButLeavingDoesNot() throws Exception {
        play("1000", "5");
        fab().performClick();
        // Pressing the button while playing stops the tone at once and shows an ad, the second
        // after the one from resume.
        assertEquals(R.drawable.ic_play_arrow_white_24dp, fabIcon());
        assertEquals(2, count("InterstitialAd", "shown"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        fab().performClick(); // plays again: the stopped tone's timer does not end it, touching a slider does
        // With the 3 s above this reaches 6 s after the first start, past its 5 s end but before
        // the new tone's own end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, count("InterstitialAd", "shown"));
        // Dragging the duration slider while a tone plays stops it with an ad.
        drag(activity.findViewById(R.id.seekBarDuration), 0.5f);
        assertEquals(3, count("InterstitialAd", "shown"));
        // The next play needs the play icon back, since a click while playing would stop instead.
        waitForToneEnd();

        play("1000", "5");
        assertEquals(R.drawable.ic_stop_white_24dp, fabIcon());
        // Leaving the screen while a tone plays; the five seconds of fake time then pass its
        // duration without any ad.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, count("InterstitialAd", "shown"));
    }

    @Test
    public void emptyFieldsShowOneToastAndPlayNothing() {
        fab().performClick();
        // Both fields empty give a single toast, for the frequency only.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.enter_frequency), ShadowToast.getTextOfLatestToast());

        field(R.id.editTextFreq).setText("440");
        fab().performClick();
        assertEquals(activity.getString(R.string.enter_duration), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, fabIcon());

        play("99999999999", "1"); // past the int range
        // Eleven digits exceed Integer.MAX_VALUE, 2147483647, so nothing starts: the icon stays
        // and no byte reaches the audio track.
        assertEquals(R.drawable.ic_play_arrow_white_24dp, fabIcon());
        assertEquals(0, pcm.size());
    }

    @Test
    public void fieldsAndSlidersFollowEachOther() {
        SeekBar seekBarFreq = activity.findViewById(R.id.seekBarFreq);
        field(R.id.editTextFreq).setText("440");
        assertEquals(440, seekBarFreq.getProgress());
        // Above the slider's 24000 maximum, the slider stops at its end while the typed text is
        // kept.
        field(R.id.editTextFreq).setText("30000");
        assertEquals(24000, seekBarFreq.getProgress());
        assertEquals("30000", field(R.id.editTextFreq).getText().toString());
        // Text that is not a number leaves the slider where it was.
        field(R.id.editTextFreq).setText("12x");
        assertEquals(24000, seekBarFreq.getProgress());

        SeekBar seekBarDuration = activity.findViewById(R.id.seekBarDuration);
        drag(seekBarDuration, 0.5f);
        // Half the width is expected to land above 0, and the field then shows the slider's value.
        assertTrue(seekBarDuration.getProgress() > 0);
        assertEquals(String.valueOf(seekBarDuration.getProgress()), field(R.id.editTextDuration).getText().toString());
    }

    @Test
    public void privacyPolicyOpensBrowser() {
        shadowOf(activity).clickMenuItem(R.id.action_privacy_policy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.tonegen.example/frequencygenerator/privacy_policy.html", intent.getDataString());
    }

    @Test
    public void cookiesAndAboutDialogs() {
        shadowOf(activity).clickMenuItem(R.id.action_cookies);
        assertEquals(activity.getString(R.string.msg_cookies), latestDialog().getContentView().getText().toString());
        assertEquals(activity.getString(android.R.string.ok), latestDialog().getActionButton(DialogAction.POSITIVE).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_info);
        assertEquals(activity.getString(R.string.app_name), latestDialog().getTitleView().getText().toString());
        assertTrue(latestDialog().getContentView().getText().toString().contains("2.0"));
    }

    /** Starts the screen until the rate prompt shows, which must take exactly STARTS_UNTIL_PROMPT starts in all. */
    private MaterialDialog startUntilRatePrompt(int startsSoFar) throws Exception {
        // Dialogs from all launches so far are counted, so only new ones are compared.
        int shown = ShadowDialog.getShownDialogs().size();
        // With startsSoFar 1 (setUp's launch) and a threshold of 5, this loop launches three
        // times, for starts 2 to 4, with no prompt, and the launch after is the fifth start and
        // must add one dialog; with 0, after Later reset the count, it launches four times.
        for (int i = startsSoFar + 1; i < AppRater.STARTS_UNTIL_PROMPT; i++) {
            Launch.launch();
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        Launch.launch();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        return latestDialog();
    }

    private void assertNeverAsksAgain() throws Exception {
        int shown = ShadowDialog.getShownDialogs().size();
        // Twice the threshold, so even a count that had restarted would reach the prompt again and
        // be caught.
        for (int i = 0; i < 2 * AppRater.STARTS_UNTIL_PROMPT; i++) {
            Launch.launch();
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateOpensStorePageAndNeverAsksAgain() throws Exception {
        // The first start shows no dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        startUntilRatePrompt(1).getActionButton(DialogAction.POSITIVE).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.selravo.frequencygenerator", intent.getDataString());
        assertNeverAsksAgain();
    }

    @Test
    public void rateLaterAsksAgainAfterMoreStartsAndNoThanksNever() throws Exception {
        startUntilRatePrompt(1).getActionButton(DialogAction.NEUTRAL).performClick();
        // Later set the count to 0, so a full STARTS_UNTIL_PROMPT starts come before the next
        // prompt.
        startUntilRatePrompt(0).getActionButton(DialogAction.NEGATIVE).performClick();
        // No thanks opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNeverAsksAgain();
    }

    @Test
    public void analyticsLogsScreenOnEveryResumeAndDropsEmptyNames() {
        assertEquals(1, count("FirebaseAnalytics", "event FreeTone"));
        // Each resume logs the screen again.
        controller.pause().resume();
        assertEquals(2, count("FirebaseAnalytics", "event FreeTone"));

        activity.logEvent(FirebaseAnalytics.getInstance(activity), "");
        activity.logEvent(FirebaseAnalytics.getInstance(activity), null);
        // Still two lines under the tag: neither call logs anything for an empty or null name.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }
}
