/*
 * Screen that turns a typed or slid frequency and duration into a played tone and shows ads around
 * it. Each edit text is paired with a seek bar: moving a bar writes its value into the text, and
 * typing in the text moves the bar with the bar's listener detached so the update does not echo
 * back. The floating button starts a tone through the ToneMaker singleton, registering this
 * activity as its listener, and stops it on a second press. The tone's ToneEndListener resets the
 * button icon when playback ends, and interstitials are shown on resume.
 */
package com.selravo.frequencygenerator.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selravo.frequencygenerator.R;
import com.selravo.frequencygenerator.hearing.ToneEndListener;
import com.selravo.frequencygenerator.hearing.ToneMaker;
import com.selravo.frequencygenerator.utils.AppRater;
import com.selravo.frequencygenerator.utils.InfosWrapper;
import com.selravo.frequencygenerator.utils.UtilInfos;

/**
 * Screen where the user types or slides a frequency in Hz and a duration in seconds, then plays
 * the tone. ToneMaker calls onEnd only when it stops with callOnEnd true.
 */
public class FreeToneActivity extends AdActivity implements ToneMaker.ToneMakerListener {
    /**
     * Replaced from the text fields on each play.
     */
    private int freq = 5000;
    private int duration = 5;
    private EditText editTextFreq;
    private EditText editTextDuration;
    private SeekBar seekBarFrequency;
    private SeekBar seekBarDuration;
    /**
     * True between starting a tone and its ToneEndListener callback or a button stop; it decides
     * whether the button plays or stops.
     */
    private boolean isPlaying = false;

    private AdView adView;

    @Override
    protected void onStart() {
        super.onStart();

        // The rating prompt runs only when InfosWrapper.isGoogle() is true.
        if (InfosWrapper.isGoogle()) {
            // rate application
            AppRater.onStart(this);
            AppRater.showRateDialogIfNeeded(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(InfosWrapper.isGooglePro() ? R.string.app_name_pro : R.string.app_name);

        setContentView(R.layout.activity_tone);

        adView = findViewById(R.id.adView);

        editTextFreq = findViewById(R.id.editTextFreq);
        editTextDuration = findViewById(R.id.editTextDuration);
        seekBarFrequency = findViewById(R.id.seekBarFreq);
        // 24000 caps the frequency slider in Hz. A typed 30000 still plays at 30000 Hz while the
        // slider rests at 24000, since setProgress clamps to the max.
        seekBarFrequency.setMax(24000);
        seekBarDuration = findViewById(R.id.seekBarDuration);
        // The duration slider runs from 0 to 60 seconds.
        seekBarDuration.setMax(60);

        final FloatingActionButton myFab = findViewById(R.id.myFAB);

        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty; when both are empty, the frequency message is the
                // one shown.
                if (editTextFreq.getText().toString().equals("") || editTextDuration.getText().toString().equals("")) {
                    if (editTextFreq.getText().toString().equals("")) {
                        Toast.makeText(FreeToneActivity.this, R.string.enter_frequency, Toast.LENGTH_SHORT).show();
                    } else
                        if (editTextDuration.getText().toString().equals("")) {
                            Toast.makeText(FreeToneActivity.this, R.string.enter_duration, Toast.LENGTH_SHORT).show();
                        }
                } else {
                    // Stopping with callOnEnd true makes ToneMaker call onEnd, which may show an
                    // interstitial.
                    if (isPlaying) {
                        ToneMaker.getInstance(FreeToneActivity.this).stop(true);
                        isPlaying = false;
                        myFab.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    } else {
                        try {
                            // Values are read only from the text fields, which the sliders keep in
                            // step.
                            freq = Integer.parseInt(editTextFreq.getText().toString());
                            duration = Integer.parseInt(editTextDuration.getText().toString());
                        } catch (NumberFormatException e) {
                            // A number past the int range plays nothing.
                            return;
                        }
                        myFab.setImageResource(R.drawable.ic_stop_white_24dp);

                        // Passing this activity registers it as the ToneMakerListener before the
                        // tone starts.
                        ToneMaker.getInstance(FreeToneActivity.this).generate(freq, duration, new ToneEndListener() {
                            @Override
                            public void onToneStopped() {
                                isPlaying = false;
                                // onToneStopped comes from the playback thread, so the icon change
                                // is posted to the UI thread; isPlaying itself is set on the
                                // calling thread.
                                FreeToneActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        myFab.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                                    }
                                });
                            }
                        });
                        isPlaying = true;
                    }
                }
            }
        });

        editTextFreq.addTextChangedListener(editTextFrequencyWatcher);

        editTextDuration.addTextChangedListener(editTextDurationWatcher);

        seekBarFrequency.setOnSeekBarChangeListener(seekBarFrequencyListener);

        seekBarDuration.setOnSeekBarChangeListener(seekBarDurationListener);

        // Initialises the ads SDK before the interstitial and banner requests below.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        loadInterstitialAd();

        // The banner is requested only if the layout provides it and it is not GONE.
        if (adView != null && adView.getVisibility() != View.GONE) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Banner loading follows the activity lifecycle: resumed here, paused in onPause,
        // destroyed in onDestroy.
        if (adView != null) {
            adView.resume();
        }

        // show the InterstitialAd
        showInterstitialAd();

        // log Firebase analytics
        logEvent(FirebaseAnalytics.getInstance(this), getScreenName());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // callOnEnd false means leaving the screen silences the tone without triggering onEnd and
        // its interstitial. The no-argument getInstance keeps whichever listener was last
        // registered.
        ToneMaker.getInstance().stop(false);

        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_free_tone, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true marks the item as handled; other ids fall through to the superclass.
        switch (id) {
            case R.id.action_privacy_policy:
                UtilInfos.launchUrl(FreeToneActivity.this, "https://www.tonegen.example/frequencygenerator/privacy_policy.html");
                return true;
            case R.id.action_cookies:
                new MaterialDialog.Builder(FreeToneActivity.this)
                        .content(R.string.msg_cookies)
                        .positiveText(android.R.string.ok)
                        .show();
                return true;
            case R.id.action_info:
                UtilInfos.showAbout(FreeToneActivity.this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when a tone is stopped with callOnEnd true: by the play/stop button, by touching a
     * slider, or by the duration timer.
     */
    @Override
    public void onEnd() {
        // Show the InterstitialAd
        showInterstitialAd();
    }

    private TextWatcher editTextDurationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty text is skipped, so clearing the field leaves the slider where it was;
            // non-numeric text is swallowed by the catch.
            if (charSequence != null && charSequence.length() > 0) {
                try {
                    int duration = Integer.parseInt(charSequence.toString());
                    // Detaching the listener stops setProgress from writing the number back into
                    // this field, which would retrigger this watcher and rewrite the text the user
                    // is typing, for example turning 90 into 60 after clamping.
                    seekBarDuration.setOnSeekBarChangeListener(null);
                    seekBarDuration.setProgress(duration);
                    seekBarDuration.setOnSeekBarChangeListener(seekBarDurationListener);
                } catch (Exception e) {
                    // numberFormat
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextWatcher editTextFrequencyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence != null && charSequence.length() > 0) {
                try {
                    int freq = Integer.parseInt(charSequence.toString());
                    // Same pattern as the duration watcher, applied to the frequency slider; a
                    // typed 30000 would otherwise be rewritten as 24000.
                    seekBarFrequency.setOnSeekBarChangeListener(null);
                    seekBarFrequency.setProgress(freq);
                    seekBarFrequency.setOnSeekBarChangeListener(seekBarFrequencyListener);
                } catch (Exception e) {
                    // numberFormat
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarDurationListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Fires for user drags and for programmatic setProgress; the text watchers detach this
            // listener for the latter.
            editTextDuration.setText(String.valueOf(i));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching either slider stops the current tone with callOnEnd true, so onEnd runs and
            // may show an interstitial.
            ToneMaker.getInstance().stop(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarFrequencyListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            editTextFreq.setText(String.valueOf(i));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            ToneMaker.getInstance().stop(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public String getScreenName() {
        // Used as the Firebase event name in onResume and by sendScreenView.
        return "FreeTone";
    }
}
