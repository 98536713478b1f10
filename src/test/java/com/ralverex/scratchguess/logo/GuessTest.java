/*
 * Drives GuessActivity end to end under Robolectric, reaching it the way a player does:
 * LevelItemsTest.startItems opens a level's grid, and a grid click is followed into the guess
 * screen with the Screens helpers. Helpers type and check answers, scratch with synthetic touches,
 * press popup buttons and read saved stars back through DBAnswersHelper. Tests then check toasts,
 * popups, coins and hints stored with SharedPref, and which activity is started next. Screens.idle
 * is called after steps whose effects show up only after a delay.
 */
package com.ralverex.scratchguess.logo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralverex.scratchguess.logo.classes.ImageViewDraw;
import com.ralverex.scratchguess.logo.classes.SharedPref;
import com.ralverex.scratchguess.logo.db.DBAnswersHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GuessTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens an item the way a player does: from its level's item grid. */
    static GuessActivity openItem(int pack, int level, int position) throws Exception {
        // Starting from the grid means GuessActivity gets its extras as a real grid click builds
        // them.
        LevelItemsActivity items = LevelItemsTest.startItems(pack, level);
        ((GridView) items.findViewById(R.id.gridLevel)).performItemClick(null, position, position);
        // Screens.follow turns the intent started by the grid into the next activity.
        GuessActivity guess = (GuessActivity) Screens.follow(items);
        Screens.idle(100);
        return guess;
    }

    static void answer(GuessActivity guess, String text) {
        // Cleared first so a later check of the latest toast never sees one left over from an
        // earlier answer.
        ShadowToast.reset();
        ((EditText) guess.findViewById(R.id.edtUserAnswer)).setText(text);
        guess.findViewById(R.id.btnCheck).performClick();
    }

    /** Drags a finger over the picture through the given points. */
    static void scratch(ImageViewDraw view, float... xy) {
        // All events share one timestamp. Values come as x, y pairs: the first pair is the
        // ACTION_DOWN point, each later pair is an ACTION_MOVE, and the last pair is repeated for
        // ACTION_UP, so at least one pair and an even count are needed.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    private static String latestToastView() {
        // The accuracy toast carries a custom view, so its text is read from that view.
        return Screens.texts(ShadowToast.getLatestToast().getView());
    }

    /** Next on the correct-answer popup, then the frame that lays out the next picture. */
    private static void next() {
        popupView(R.id.btnNext).performClick();
        Screens.idle(100);
    }

    private static View popupView(int id) {
        // Reads from whatever popup Screens.popup returns, so ask only once the intended popup is
        // showing.
        return Screens.popup().getContentView().findViewById(id);
    }

    private int savedStars(int questionId) {
        DBAnswersHelper answers = new DBAnswersHelper(app).open();
        Cursor row = answers.getAnswerByQuestionId(questionId);
        // -1 means no saved row, which differs from a row saved with 0 stars, such as the one left
        // by backing out after scratching.
        int stars = row.moveToFirst() ? row.getInt(row.getColumnIndex("stars")) : -1;
        row.close();
        answers.close();
        return stars;
    }

    @Test
    public void answerEarnsCoinsAndStarsAndChecksItsMistakes() throws Exception {
        GuessActivity guess = openItem(1, 1, 0);
        // Empty text is refused with a prompt before any comparison.
        answer(guess, "");
        assertEquals("Enter your answer!", ShadowToast.getTextOfLatestToast());
        // A wrong guess reports its accuracy instead.
        answer(guess, "Blue");
        assertTrue(latestToastView().startsWith("Accuracy: "));

        EditText field = guess.findViewById(R.id.edtUserAnswer);
        field.setText("sunny cola");
        guess.onClearClick(null);
        assertEquals("", field.getText().toString());
        field.setText("Sunny Cola");
        // The keyboard's Go action checks the answer just as the Check button does.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(Screens.popup().isShowing());
        // An unhinted correct answer pays 15 coins and 3 stars under the title Excellent!.
        assertEquals("15", ((TextView) popupView(R.id.txtCoinsAwarded)).getText().toString());
        assertEquals("Excellent!", ((TextView) popupView(R.id.txtCorrectAnswerTitle)).getText().toString());
        assertEquals(3, savedStars(1));
        assertEquals(15, SharedPref.restoreTotalUserEarnedCoins(app));
        // One of the level's three items is now answered.
        assertEquals("1/3", ((TextView) guess.findViewById(R.id.txtAnswered)).getText().toString());

        answer(guess, "Sunny Cola");
        assertEquals("You already answered correct this item!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerCountsInAnyWordOrderBySecondAnswerOrWhenEightyPercentAlike() throws Exception {
        GuessActivity guess = openItem(1, 1, 0);
        // Reordered words with punctuation still count, and no toast is shown at all.
        answer(guess, "Cola, Sunny!");
        assertEquals(3, savedStars(1));
        assertNull(ShadowToast.getLatestToast());

        // Item 3 accepts "zenith" alone, though the next test answers it with "Zenith Shoes".
        answer(openItem(1, 1, 2), "zenith");
        assertEquals(3, savedStars(3));

        guess = openItem(1, 1, 1);
        answer(guess, "Falcon");
        // "Falcon" scores 55%, so nothing is saved.
        assertEquals("Accuracy: 55%\n", latestToastView());
        assertEquals(-1, savedStars(2));
        // A one-letter misspelling scores 91% and earns full stars.
        answer(guess, "Blue Falkon");
        assertEquals("Accuracy: 91%\n", latestToastView());
        assertEquals(3, savedStars(2));
    }

    @Test
    public void correctPopupMovesOnWrappingAndSaysWhenTheLevelIsDone() throws Exception {
        GuessActivity guess = openItem(1, 1, 2);
        // Opening hints and pressing Next twice uses three hints on this item before it is
        // answered, which cuts its reward to 1 star.
        guess.findViewById(R.id.btnHints).performClick();
        popupView(R.id.btnNext).performClick();
        popupView(R.id.btnNext).performClick();
        popupView(R.id.btnExit).performClick();
        answer(guess, "Zenith Shoes");
        assertEquals(1, savedStars(3));
        // Next from the level's last item wraps to the first and empties the answer field.
        next();
        assertEquals("Sunny Cola", guess.currentLevelItem.getCorrectAnswer1());
        assertEquals("", ((EditText) guess.findViewById(R.id.edtUserAnswer)).getText().toString());

        // Item 1 used no hints, so it still earns 3 stars.
        answer(guess, "Sunny Cola");
        assertEquals(3, savedStars(1));
        assertEquals("Excellent!", ((TextView) popupView(R.id.txtCorrectAnswerTitle)).getText().toString());
        next();
        assertEquals("Blue Falcon", guess.currentLevelItem.getCorrectAnswer1());
        answer(guess, "Blue Falcon");
        // Answering the last open item completes the level, with a congratulation toast and a
        // popup of navigation buttons.
        next();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Congratulations! You have answered all items in this level."));
        assertTrue(Screens.popup().isShowing());

        // Menu returns to the pack's level grid, where level 2 shows 0% completed.
        popupView(R.id.btnMenu).performClick();
        PackLevelsActivity levels = (PackLevelsActivity) Screens.follow(guess);
        assertEquals("level 2\n0\n0% completed\n", Screens.texts(((GridView) levels.findViewById(R.id.gridPackLevels))
                .getAdapter().getView(1, null, null)));

        // In level 2, choosing Packs on the correct-answer popup leads to the pack selector
        // instead.
        guess = openItem(1, 2, 0);
        answer(guess, "Polar Bank");
        popupView(R.id.btnPacks).performClick();
        assertTrue(Screens.follow(guess) instanceof PackSelectorActivity);
    }

    private static ListView hintList() {
        return (ListView) popupView(R.id.lstUseHints);
    }

    private static String hint(int position) {
        return Screens.texts(hintList().getAdapter().getView(position, null, hintList()));
    }

    @Test
    public void hintsCostOneEachLowerTheStarsAndStopAtThree() throws Exception {
        // A stock of three, so every hint opened here is paid for.
        SharedPref.saveNumHints(3, RuntimeEnvironment.getApplication());
        GuessActivity guess = openItem(1, 1, 0);
        guess.findViewById(R.id.btnHints).performClick();
        assertEquals("Hint 1:\nA sweet fizzy drink\n", hint(0));
        // Opening the popup already spends one hint: 3 becomes 2.
        assertEquals("2", ((TextView) popupView(R.id.txtHintsLeftPopupUse)).getText().toString());
        popupView(R.id.btnNext).performClick();
        assertEquals("Hint 2:\nIts sign is a yellow sun\n", hint(1));
        popupView(R.id.btnNext).performClick();
        assertEquals("Initials:\nS. C.\n", hint(2));
        assertEquals("3/3", ((TextView) popupView(R.id.txtItemHintsUsedPopupUse)).getText().toString());
        // After three hints the item refuses more; the stock is now 0, and the screen swaps the
        // hints button for the buy button.
        popupView(R.id.btnNext).performClick();
        assertEquals("No more hints avalible for this item !", ShadowToast.getTextOfLatestToast());
        assertEquals(3, hintList().getAdapter().getCount());
        assertEquals(0, SharedPref.restoreNumHints(RuntimeEnvironment.getApplication()));
        assertEquals(View.GONE, guess.findViewById(R.id.btnHints).getVisibility());
        assertEquals(View.VISIBLE, guess.findViewById(R.id.btnBuyHints).getVisibility());

        popupView(R.id.btnExit).performClick();
        answer(guess, "Sunny Cola");
        // Three hints used give 1 star and the title Nice!.
        assertEquals(1, savedStars(1));
        assertEquals("Nice!", ((TextView) popupView(R.id.txtCorrectAnswerTitle)).getText().toString());
    }

    @Test
    public void nextHintIsRefusedWhenNoHintsAreLeft() throws Exception {
        // With two in stock, the third request fails on the stock and not on the item's limit, so
        // the message offers to buy.
        SharedPref.saveNumHints(2, RuntimeEnvironment.getApplication());
        GuessActivity guess = openItem(1, 1, 0);
        guess.findViewById(R.id.btnHints).performClick();
        popupView(R.id.btnNext).performClick();
        popupView(R.id.btnNext).performClick();
        assertEquals("No more hints avalible, you can buy hints !", ShadowToast.getTextOfLatestToast());
        assertEquals(2, hintList().getAdapter().getCount());
        answer(guess, "Sunny Cola");
        // Two hints used leave 2 stars, against 3 with none and 1 with three.
        assertEquals(2, savedStars(1));
    }

    @Test
    public void shopSellsHintsForCoinsItCovers() throws Exception {
        SharedPref.saveTotalUserEarnedCoins(60, app);
        GuessActivity guess = openItem(1, 1, 0);
        assertEquals("60", ((TextView) guess.findViewById(R.id.btnShop)).getText().toString());
        guess.findViewById(R.id.btnShop).performClick();
        ListView offers = (ListView) popupView(R.id.lstBuyHints);
        assertEquals(5, offers.getAdapter().getCount());
        // The first of five offers sells 5 hints for 50 coins.
        assertEquals("5\n hints\n50\nBuy\n", Screens.texts(offers.getAdapter().getView(0, null, offers)));

        offers.performItemClick(null, 0, 0);
        assertEquals("You bought 5 hints!", ShadowToast.getTextOfLatestToast());
        // 17 means a default stock of 12 plus the 5 bought; the coins drop from 60 to 10.
        assertEquals(17, SharedPref.restoreNumHints(app));
        assertEquals(10, SharedPref.restoreTotalUserEarnedCoins(app));
        assertEquals("10", ((TextView) popupView(R.id.txtTotalCoinsAvailable)).getText().toString());

        // The second offer costs more than the 10 coins left, so the stock stays at 17.
        offers.performItemClick(null, 1, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You don't have enough coins!"));
        assertEquals(17, SharedPref.restoreNumHints(app));
        // Free coins answer here with a retry toast.
        popupView(R.id.btnFreeCoins).performClick();
        assertEquals("Try again later !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeepsTheScratchingAndReopeningRedrawsIt() throws Exception {
        GuessActivity guess = openItem(1, 1, 0);
        scratch(guess.imageViewDraw, 20, 20, 60, 40, 120, 90);
        // The stroke's bytes are kept to compare after reopening.
        byte[] stroke = guess.imageViewDraw.getPathAsByte();
        // Back saves a row with 0 stars: scratched but unanswered.
        guess.onBackPressed();
        assertEquals(0, savedStars(1));

        LevelItemsActivity items = (LevelItemsActivity) Screens.follow(guess);
        GridView grid = items.findViewById(R.id.gridLevel);
        // The grid marks such an item with the scratch avatar.
        assertEquals(R.drawable.img_avatar_scratch, shadowOf(((ImageView) grid.getAdapter()
                .getView(0, null, grid).findViewById(R.id.imgAvatar)).getDrawable()).getCreatedFromResId());
        grid.performItemClick(null, 0, 0);
        GuessActivity again = (GuessActivity) Screens.follow(items);
        // Reopening the item restores the identical stroke bytes.
        assertArrayEquals(stroke, again.imageViewDraw.getPathAsByte());
    }

    @Test
    public void askFriendsSharesAScreenshot() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // The directory is created first; the screenshot is expected inside it.
        assertTrue(pictures.mkdirs());
        GuessActivity guess = openItem(1, 1, 0);
        Screens.click(guess, "Ask friends");
        // A non-empty screenshot.png shows the capture was written before sharing.
        assertTrue(new File(pictures, "screenshot.png").length() > 0);
        // Sharing goes through a chooser that wraps an ACTION_SEND whose stream points at that
        // file.
        Intent chooser = shadowOf(guess).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Pictures/screenshot.png"));
    }

    @Test
    public void reportPopupOffersFourReasonsAndCloses() throws Exception {
        GuessActivity guess = openItem(1, 1, 0);
        guess.findViewById(R.id.btnReport).performClick();
        PopupWindow report = Screens.popup();
        assertTrue(report.isShowing());
        Spinner reasons = (Spinner) popupView(R.id.spiReportQuestion);
        // Four reasons, the fourth being Too difficult; both the report button and the cancel
        // button close the popup.
        assertEquals(4, reasons.getAdapter().getCount());
        assertEquals("Too difficult", reasons.getAdapter().getItem(3));
        assertNotNull(popupView(R.id.edtUserComment));
        popupView(R.id.btnReport).performClick();
        assertFalse(report.isShowing());

        guess.findViewById(R.id.btnReport).performClick();
        popupView(R.id.btnCancel).performClick();
        assertFalse(Screens.popup().isShowing());
    }

    /**
     * Saves correct answers from question 8 upward in pack 2, level 1, with 5 coins and 3 stars
     * each, which raises the total without touching pack 1.
     */
    private static void saveCorrectAnswers(int count) {
        for (int id = 8; id < 8 + count; id++) {
            Screens.saveAnswer(id, 2, 1, 5, 3);
        }
    }

    @Test
    public void rateUsPopupAfterSevenCorrectAnswersOnlyOnce() throws Exception {
        // Six saved here plus the one answered below make seven.
        saveCorrectAnswers(6);
        GuessActivity guess = openItem(1, 1, 0);
        // The long idles give the delayed popups time to appear.
        Screens.idle(1000);
        answer(guess, "Sunny Cola");
        next();
        Screens.idle(1000);
        PopupWindow rateUs = Screens.popup();
        assertNotNull(rateUs.getContentView().findViewById(R.id.btnNeverRate));
        rateUs.getContentView().findViewById(R.id.btnRateNow).performClick();
        assertFalse(rateUs.isShowing());
        // Rate now closes the popup and opens the app's store page.
        assertEquals("market://details?id=com.ralverex.scratchguess.logo", shadowOf(guess).getNextStartedActivity().getDataString());

        // Even with the show-again flag set back to true, the popup stays away after one rating.
        SharedPref.saveShowRateUsAgain(true, app);
        openItem(1, 1, 1);
        Screens.idle(1000);
        assertFalse(Screens.popup().isShowing());
    }

    @Test
    public void offerScreenAfterTenCorrectAnswersWhileItsAppIsMissing() throws Exception {
        saveCorrectAnswers(10);
        // With the promoted app installed, ten correct answers start nothing.
        shadowOf(app.getPackageManager()).installPackage(PromotedAppTest.packageInfo("com.flexsolutions.diggi.android"));
        GuessActivity guess = openItem(1, 1, 0);
        Screens.idle(1000);
        assertNull(shadowOf(guess).getNextStartedActivity());

        // Resetting the one-time counter and removing the app makes the offer screen open, and the
        // next visit starts nothing, so it shows once.
        SharedPref.saveOneTimeShowRateUsAgain(0, app);
        shadowOf(app.getPackageManager()).deletePackage("com.flexsolutions.diggi.android");
        guess = openItem(1, 1, 0);
        Screens.idle(1000);
        assertEquals(OfferActivity.class.getName(), shadowOf(guess).getNextStartedActivity().getComponent().getClassName());
        guess = openItem(1, 1, 0);
        Screens.idle(1000);
        assertNull(shadowOf(guess).getNextStartedActivity());
    }

    @Test
    public void freeCoinsRewardOnceTheOfferedAppIsInstalled() throws Exception {
        // Having clicked the offer is not enough; no coins are paid until the app is installed.
        SharedPref.saveClickedOnFreeCoinsOffer(true, app);
        openItem(1, 1, 0);
        assertEquals(0, SharedPref.restoreTotalUserEarnedCoins(app));

        shadowOf(app.getPackageManager()).installPackage(PromotedAppTest.packageInfo("com.flexsolutions.diggi.android"));
        GuessActivity guess = openItem(1, 1, 0);
        // The install pays 50 coins once, and reopening pays nothing more.
        assertEquals(50, SharedPref.restoreTotalUserEarnedCoins(app));
        assertEquals("50", ((TextView) guess.findViewById(R.id.btnShop)).getText().toString());
        assertTrue(ShadowToast.showedToast("Reward 50 Free Coins !"));
        openItem(1, 1, 0);
        assertEquals(50, SharedPref.restoreTotalUserEarnedCoins(app));
    }
}
