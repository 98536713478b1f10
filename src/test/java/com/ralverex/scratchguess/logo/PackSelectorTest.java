/*
 * Checks the pack list screen: its nine rows, how taps on pack rows differ from taps on store
 * rows, and the long-press Reset Pack flow. Answers go in through Screens.saveAnswer, and rows are
 * read as newline-joined texts from fresh adapter views. Reset runs through a context menu and
 * then a confirmation dialog, after which the toast and the refreshed row totals are checked.
 */
package com.ralverex.scratchguess.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackSelectorTest {

    /**
     * Asks the adapter for a new row view, so rows past the visible ones can be read without
     * scrolling.
     */
    private static String row(ListView list, int position) {
        return Screens.texts(list.getAdapter().getView(position, null, list));
    }

    private static PackSelectorActivity startPacks() {
        return Screens.start(PackSelectorActivity.class, new Intent());
    }

    @Test
    public void listsTheNinePacksWithTheirTotals() {
        // All three rows belong to pack 1, question 4 in its level 2, so among the pack rows only
        // row 2 changes.
        Screens.saveAnswer(1, 1, 1, 12, 3);
        Screens.saveAnswer(2, 1, 1, 9, 2);
        Screens.saveAnswer(4, 1, 2, 5, 0);
        ListView list = startPacks().findViewById(R.id.lstPackItems);
        // Nine rows in all: store rows at 0 and 7, pack rows 1 to 6 and a coming-soon row at 8.
        assertEquals(9, list.getAdapter().getCount());
        Screens.idle(100);
        // getChildAt reads the row as laid out after idle; the adapter-built copy checked below
        // must match it.
        assertEquals("5/21\n21\n2/3\nPlay\n", Screens.texts(list.getChildAt(2)));
        assertEquals("Bubbles Era (Ad)\nDownload now\n", row(list, 0));
        assertEquals("0/9\n0\n1/1\nPlay\n", row(list, 1));
        assertEquals("5/21\n21\n2/3\nPlay\n", row(list, 2));
        assertEquals("0/15\n0\n1/2\nPlay\n", row(list, 3));
        assertEquals("0/15\n0\n1/2\nPlay\n", row(list, 4));
        assertEquals("0/9\n0\n1/1\nPlay\n", row(list, 5));
        assertEquals("0/9\n0\n1/1\nPlay\n", row(list, 6));
        assertEquals("Get more fun...\nDownload now\n", row(list, 7));
        assertEquals("Coming soon\n", row(list, 8));
    }

    @Test
    public void tappingAPackOpensItsLevelsAndAdRowsOpenTheStore() {
        PackSelectorActivity packs = startPacks();
        ListView list = packs.findViewById(R.id.lstPackItems);
        // Store rows start a market link and leave the list open, as the isFinishing check below
        // confirms.
        list.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.flexsolutions.bubbles.era.android",
                shadowOf(packs).getNextStartedActivity().getDataString());
        list.performItemClick(null, 7, 7);
        assertEquals("market://details?id=com.tinygames.scratch.logo",
                shadowOf(packs).getNextStartedActivity().getDataString());
        assertFalse(packs.isFinishing());

        // Row 3 opens pack 2, passed as currentPack, and the list finishes once the level screen
        // is started.
        list.performItemClick(null, 3, 3);
        Intent levels = shadowOf(packs).getNextStartedActivity();
        assertEquals(PackLevelsActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(2, levels.getIntExtra("currentPack", 0));
        assertTrue(packs.isFinishing());
    }

    /** Long-presses a row and chooses "Reset Pack" in the context menu that opens. */
    private static Dialog chooseResetPack(ListView list, int position) {
        // Selecting first scrolls the row into a laid-out child, because a long press needs a real
        // view; its child index is the position minus the first visible position.
        list.setSelection(position);
        Screens.idle(100);
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        // The long-press context menu shows as an AlertDialog whose list holds the menu items.
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) menu).getListView();
        assertEquals("Reset Pack", Screens.texts(items.getAdapter().getView(0, null, items)).trim());
        items.performItemClick(null, 0, 0);
        return menu;
    }

    @Test
    public void resetPackDeletesItsAnswersButNotForTheItPackOrAdRows() {
        Screens.saveAnswer(1, 1, 1, 12, 3);
        Screens.saveAnswer(24, 6, 1, 8, 3);
        PackSelectorActivity packs = startPacks();
        ListView list = packs.findViewById(R.id.lstPackItems);

        // For row 1, which holds pack 6's answer, and for rows 7 and 8, choosing Reset Pack opens
        // no confirmation: the latest alert dialog is still the menu itself.
        assertSame(chooseResetPack(list, 1), ShadowAlertDialog.getLatestAlertDialog());
        assertSame(chooseResetPack(list, 7), ShadowAlertDialog.getLatestAlertDialog());
        assertSame(chooseResetPack(list, 8), ShadowAlertDialog.getLatestAlertDialog());

        chooseResetPack(list, 2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to reset World Brands 1 pack ?", shadowOf(confirm).getMessage().toString());
        // Confirming runs the reset; idle lets the toast and the list refresh that were posted
        // afterwards take effect.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        assertEquals("Pack World Brands 1 reset successfully!", ShadowToast.getTextOfLatestToast());
        // Pack 1 drops to 0/21 with 0 coins, while row 1 still shows question 24's 8 coins.
        assertEquals("0/21\n0\n1/3\nPlay\n", row(list, 2));
        assertEquals("3/9\n8\n1/1\nPlay\n", row(list, 1));
    }
}
