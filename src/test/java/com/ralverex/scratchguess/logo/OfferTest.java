package com.ralverex.scratchguess.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralverex.scratchguess.logo.classes.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    private static void click(OfferActivity offer, String text) {
        ArrayList<View> found = new ArrayList<>();
        offer.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void downloadNowSavesTheClickAndOpensTheStoreWhileCloseAndBackClose() {
        OfferActivity offer = Screens.start(OfferActivity.class, new Intent());
        click(offer, "Download now");
        assertTrue(SharedPref.restoreClickedOnFreeCoinsOffer(offer));
        assertEquals("market://details?id=com.flexsolutions.diggi.android",
                shadowOf(offer).getNextStartedActivity().getDataString());
        assertTrue(offer.isFinishing());

        offer = Screens.start(OfferActivity.class, new Intent());
        click(offer, "Close");
        assertTrue(offer.isFinishing());

        offer = Screens.start(OfferActivity.class, new Intent());
        offer.onBackPressed();
        assertTrue(offer.isFinishing());
    }
}
