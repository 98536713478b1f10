/*
 * Shows a promotional offer screen. Its download button records in shared preferences that the
 * offer was clicked, then opens a store page for another app and closes.
 * Constants.IS_APP_ON_GOOGLE_PLAY chooses between a market-scheme link and a web link. The close
 * button and back both simply finish the activity.
 */
package com.ralverex.scratchguess.logo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralverex.scratchguess.logo.classes.Constants;
import com.ralverex.scratchguess.logo.classes.SharedPref;

public class OfferActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
    }

    public void onDownloadNowClick(View v) {
        // The click is saved before launching, so it is recorded even if no app can open the link.
        SharedPref.saveClickedOnFreeCoinsOffer(true, this);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Constants.IS_APP_ON_GOOGLE_PLAY) {
            intent.setData(Uri.parse("market://details?id=com.flexsolutions.diggi.android"));
        } else {
            intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.flexsolutions.diggi.android"));
        }

        // If no activity handles the link, the exception is only logged and the screen still
        // finishes.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
        finish();
    }

    public void onCloseOfferClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
