/*
 * Keeps two values in a private preferences file, a start count and a never-again flag, and
 * decides from them whether to show a rating prompt. onStart only raises the count, and
 * showRateDialogIfNeeded reads both values before it builds the dialog. The dialog's buttons then
 * reset the count, or set the flag and, for Rate, open the store page. onStart has to run before
 * the check for a start to count toward that same start's prompt.
 */
package com.selravo.frequencygenerator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.frequencygenerator.BuildConfig;
import com.selravo.frequencygenerator.R;

/**
 * Counts the starts of the screen and, once there are enough, asks the user to rate the app.
 * Rate and No thanks never ask again; Later starts the count anew.
 */
public class AppRater {
    public static final int STARTS_UNTIL_PROMPT = 5;
    private static final String PREFS_NAME = "apprater";
    private static final String KEY_START_COUNT = "start_count";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

    /**
     * Reads the count, adds one and writes it back; apply stores to disk later but updates the
     * in-memory values at once, so a check made straight after sees the new count.
     */
    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_START_COUNT, prefs.getInt(KEY_START_COUNT, 0) + 1).apply();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With the threshold of 5, counts 0 to 4 return here, so the fifth counted start is the
        // first to prompt; closing the dialog without a button changes neither value, so the next
        // check shows it again.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false) || prefs.getInt(KEY_START_COUNT, 0) < STARTS_UNTIL_PROMPT) {
            return;
        }

        String appName = context.getString(InfosWrapper.isGooglePro() ? R.string.app_name_pro : R.string.app_name);
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.rate_title, appName))
                .content(context.getString(R.string.rate_message, appName))
                .positiveText(R.string.rate_yes)
                .neutralText(R.string.rate_later)
                .negativeText(R.string.rate_no)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.NEUTRAL) {
                            // Later: ask again after as many starts once more
                            prefs.edit().putInt(KEY_START_COUNT, 0).apply();
                        } else {
                            // Rate and No thanks both set the flag, and do so before the store is
                            // opened, so the flag is saved whatever that launch does.
                            prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                            if (which == DialogAction.POSITIVE) {
                                UtilInfos.launchUrl(context, "market://details?id=" + BuildConfig.APPLICATION_ID);
                            }
                        }
                    }
                })
                .show();
    }
}
