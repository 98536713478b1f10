/*
 * Checks the offer screen's three ways out under Robolectric: the download button records the
 * click in SharedPref, starts a store link and finishes, while the close button and the back key
 * finish the screen.
 */
package com.ralverex.scratchguess.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralverex.scratchguess.logo.classes.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    @Test
    public void downloadNowSavesTheClickAndOpensTheStoreWhileCloseAndBackClose() {
        // Each part starts a fresh activity because every path ends in finishing, so an earlier
        // instance can't be reused.
        OfferActivity offer = Screens.start(OfferActivity.class, new Intent());
        Screens.click(offer, "Download now");
        assertTrue(SharedPref.restoreClickedOnFreeCoinsOffer(offer));
        // The store intent is read from Robolectric's record of started activities rather than
        // launched, so no store app is needed.
        assertEquals("market://details?id=com.flexsolutions.diggi.android",
                shadowOf(offer).getNextStartedActivity().getDataString());
        assertTrue(offer.isFinishing());

        offer = Screens.start(OfferActivity.class, new Intent());
        Screens.click(offer, "Close");
        assertTrue(offer.isFinishing());

        offer = Screens.start(OfferActivity.class, new Intent());
        offer.onBackPressed();
        assertTrue(offer.isFinishing());
    }
}
