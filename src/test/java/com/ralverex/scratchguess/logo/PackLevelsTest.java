/*
 * Drives one pack's level grid through Robolectric. Answers are written straight into the answers
 * database with Screens.saveAnswer, so coins, stars and unlocks are set before the screen starts.
 * Cells are read as newline-joined visible texts, and taps are checked by the latest toast or the
 * next started activity. The unlock rule under test: a level opens when the last open one is fully
 * answered or holds enough of its stars.
 */
package com.ralverex.scratchguess.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ralverex.scratchguess.logo.classes.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackLevelsTest {

    /**
     * Passes the pack number under the currentPack extra, the same key the pack list sends when it
     * opens this screen.
     */
    private static PackLevelsActivity startLevels(int pack) {
        return Screens.start(PackLevelsActivity.class, new Intent().putExtra("currentPack", pack));
    }

    /**
     * Builds a fresh cell from the adapter instead of reading the grid's children, so cells not
     * yet laid out still give their texts.
     */
    private static String level(GridView grid, int position) {
        return Screens.texts(grid.getAdapter().getView(position, null, grid));
    }

    /**
     * Resetting first makes a tap that shows no toast read as null rather than an earlier toast's
     * text.
     */
    private static String toastOnTap(GridView grid, int position) {
        ShadowToast.reset();
        grid.performItemClick(null, position, position);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void levelGridOpensLevelOneAndShowsCoinsAndProgress() {
        // 40 earned plus 5 bonus coins show together as 45 in the header.
        SharedPref.saveTotalUserEarnedCoins(40, RuntimeEnvironment.getApplication());
        SharedPref.saveTotalTapjoyCoins(5, RuntimeEnvironment.getApplication());
        // Question 1 of pack 1, level 1, with 12 coins and 3 stars, is what the first cell shows
        // as 12 and 33% completed.
        Screens.saveAnswer(1, 1, 1, 12, 3);
        PackLevelsActivity levels = startLevels(1);
        GridView grid = levels.findViewById(R.id.gridPackLevels);
        // Only the first 18 characters are compared, the title line plus the coin line, since more
        // texts follow on the screen.
        assertEquals("World Brands 1\n45\n", Screens.texts(levels.findViewById(android.R.id.content)).substring(0, 18));
        assertEquals(3, grid.getAdapter().getCount());
        // Runs posted layout work so the grid has real children for getChildAt(0).
        Screens.idle(100);
        assertEquals("level 1\n12\n33% completed\n", Screens.texts(grid.getChildAt(0)));
        assertEquals("level 2\n0% completed\n", level(grid, 1));
        View lock = grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgLocked);
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void tappingOpensAnOpenLevelOrTellsWhyItIsLocked() throws Exception {
        PackLevelsActivity levels = startLevels(1);
        GridView grid = levels.findViewById(R.id.gridPackLevels);
        // With nothing saved level 1 has 0 stars, so 5 are missing: 5 of its 9 stars is about 55.5
        // percent, while 4 would be 44. Level 3 gets only the plain locked text.
        assertEquals("To unlock level 2 you need 5 more stars or all correct items from level 1", toastOnTap(grid, 1));
        assertEquals("This level is locked", toastOnTap(grid, 2));

        // Tapping the open level starts the item screen, which Screens.follow starts from the
        // app's own intent so its header can be read.
        grid.performItemClick(null, 0, 0);
        LevelItemsActivity items = (LevelItemsActivity) Screens.follow(levels);
        assertEquals("World Brands 1 - Level 1", ((android.widget.TextView) items.findViewById(R.id.txtHeader)).getText().toString());

        PackLevelsActivity again = startLevels(1);
        // Back from the grid leads to the pack selector rather than just closing.
        again.onBackPressed();
        assertTrue(Screens.follow(again) instanceof PackSelectorActivity);
    }

    @Test
    public void aLevelOpensWhenTheLastOpenOneIsAllAnsweredOrAtFiftyFivePercentOfStars() {
        // All of level 1 with one star each: 3 of 9 stars, yet level 2 opens.
        Screens.saveAnswer(1, 1, 1, 2, 1);
        Screens.saveAnswer(2, 1, 1, 2, 1);
        Screens.saveAnswer(3, 1, 1, 2, 1);
        GridView grid = startLevels(1).findViewById(R.id.gridPackLevels);
        // The open cell carries a coin line of 0, unlike the locked cell in the first test, which
        // has none.
        assertEquals("level 2\n0\n0% completed\n", level(grid, 1));
        assertEquals("To unlock level 3 you need 6 more stars or all correct items from level 2", toastOnTap(grid, 2));

        // Two of three items with three stars: 6 of 9 stars is 66%, so level 2 opens by stars.
        Screens.saveAnswer(3, 1, 1, 0, 0);
        // Question 3 was just set to 0 coins and 0 stars, so level 1 is no longer fully answered
        // and only these two three-star rows can open level 2.
        Screens.saveAnswer(1, 1, 1, 2, 3);
        Screens.saveAnswer(2, 1, 1, 2, 3);
        grid = startLevels(1).findViewById(R.id.gridPackLevels);
        assertEquals("level 2\n0\n0% completed\n", level(grid, 1));
        assertEquals("To unlock level 3 you need 3 more stars or all correct items from level 2", toastOnTap(grid, 2));

        // One three-star answer: 3 of 9 stars is 33%, level 2 stays locked.
        Screens.saveAnswer(2, 1, 1, 0, 0);
        grid = startLevels(1).findViewById(R.id.gridPackLevels);
        // 5 stars needed minus the 3 held gives the 2 in the message.
        assertEquals("To unlock level 2 you need 2 more stars or all correct items from level 1", toastOnTap(grid, 1));
    }
}
