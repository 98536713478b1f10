/*
 * Starts ScratchAndGuessMainActivity from the package's launch intent and checks what each start
 * does: counting launches in GamePreferences, the daily hint bonus kept in SharedPref, a rating
 * dialog on chosen launch counts, and the screens and links its buttons open. startMenu checks
 * that the launcher points at the menu, then idles a second so delayed popups and dialogs can
 * show.
 */
package com.ralverex.scratchguess.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.ralverex.scratchguess.logo.classes.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private ScratchAndGuessMainActivity startMenu() {
        // Using the real launch intent also checks the manifest's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ScratchAndGuessMainActivity.class.getName(), launch.getComponent().getClassName());
        ScratchAndGuessMainActivity menu = Screens.start(ScratchAndGuessMainActivity.class, launch);
        Screens.idle(1000);
        return menu;
    }

    private String startedLink(ScratchAndGuessMainActivity menu) {
        // Links are checked as ACTION_VIEW intents by their data string.
        Intent link = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        return link.getDataString();
    }

    @Test
    public void startShowsTheMenuInTheGameFontAndCountsEachStart() {
        ScratchAndGuessMainActivity menu = startMenu();
        Button play = menu.findViewById(R.id.btnPlay);
        assertTrue(play.isShown());
        assertTrue(Screens.texts(menu.getWindow().getDecorView()).contains("Copyright"));
        // The button's typeface comes from the bundled font asset.
        assertEquals("fonts/brlnsb.ttf", shadowOf(play.getTypeface()).getFontDescription().getFamilyName());
        // Each start adds one to the launch count: 1 after the first start, 2 after the second.
        assertEquals(1, GamePreferences.restoreNumGameLaunch(app));
        startMenu();
        assertEquals(2, GamePreferences.restoreNumGameLaunch(app));
    }

    @Test
    public void dailyBonusAddsThreeHintsOncePerDay() {
        ScratchAndGuessMainActivity menu = startMenu();
        // A first start pays the daily bonus: 15 is the default stock of 12 plus 3.
        assertEquals(15, SharedPref.restoreNumHints(app));
        PopupWindow popup = Screens.popup();
        assertTrue(popup.isShowing());
        assertTrue(Screens.texts(popup.getContentView()).contains("3\n"));
        // A shade behind the popup shows with it, and Thanks hides both.
        View shade = menu.findViewById(R.id.layPopupShadowDailyCoins);
        assertEquals(View.VISIBLE, shade.getVisibility());
        popup.getContentView().findViewById(R.id.btnThanks).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, shade.getVisibility());

        // A second start on the same day adds nothing.
        startMenu();
        assertEquals(15, SharedPref.restoreNumHints(app));

        // Moving the last-played time back one day (86,400,000 ms) makes the next start pay again,
        // bringing the stock to 18.
        SharedPref.saveLastDatePlayed(System.currentTimeMillis() - 24 * 60 * 60 * 1000L, app);
        startMenu();
        assertEquals(18, SharedPref.restoreNumHints(app));
    }

    @Test
    public void rateDialogOnNamedStartsAndFiveStarsOpensTheStoreForGood() {
        // Saved counts of 4 and 7 before a start bring up the dialog; 5 does not.
        GamePreferences.saveNumGameLaunch(app, 5);
        startMenu();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        GamePreferences.saveNumGameLaunch(app, 4);
        startMenu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3f);
        assertFalse(dialog.isShowing());
        assertEquals("Thanks for your rating", ShadowToast.getTextOfLatestToast());
        assertFalse(GamePreferences.restoreIsFiveStarRating(app));

        GamePreferences.saveNumGameLaunch(app, 7);
        ScratchAndGuessMainActivity menu = startMenu();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5f);
        assertEquals("market://details?id=com.ralverex.scratchguess.logo", startedLink(menu));
        assertTrue(GamePreferences.restoreIsFiveStarRating(app));

        ShadowAlertDialog.reset();
        // With the flag set, a later start shows no dialog.
        GamePreferences.saveNumGameLaunch(app, 12);
        startMenu();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void playAndCopyrightOpenTheirScreens() throws Exception {
        ScratchAndGuessMainActivity menu = startMenu();
        menu.findViewById(R.id.btnPlay).performClick();
        assertTrue(Screens.follow(menu) instanceof PackSelectorActivity);

        Screens.click(menu, "Copyright");
        CopyrightActivity copyright = (CopyrightActivity) Screens.follow(menu);
        assertTrue(Screens.texts(copyright.getWindow().getDecorView()).contains("trademarks of their respective owners"));
    }

    @Test
    public void linksOpenTheirPages() {
        // Each text button starts an ACTION_VIEW: one social page over http and two store pages.
        ScratchAndGuessMainActivity menu = startMenu();
        Screens.click(menu, "Like us");
        assertTrue(startedLink(menu).startsWith("http://www.facebook.com/"));
        Screens.click(menu, "Bubbles Era - get it free");
        assertEquals("market://details?id=com.flexsolutions.bubbles.era.android", startedLink(menu));
        Screens.click(menu, "New games");
        assertEquals("market://details?id=com.universalgames.scratchpokemon", startedLink(menu));
    }
}
