package com.selravo.frequencygenerator.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.frequencygenerator.BuildConfig;
import com.selravo.frequencygenerator.R;

/**
 * Opens web addresses and shows the about dialog.
 */
public class UtilInfos {

    /**
     * Opens the address in a browser.
     */
    public static void launchUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Shows the app's name, as the title bar gives it, and its version.
     */
    public static void showAbout(Context context) {
        new MaterialDialog.Builder(context)
                .title(InfosWrapper.isGooglePro() ? R.string.app_name_pro : R.string.app_name)
                .content(context.getString(R.string.version, BuildConfig.VERSION_NAME))
                .positiveText(android.R.string.ok)
                .show();
    }
}
