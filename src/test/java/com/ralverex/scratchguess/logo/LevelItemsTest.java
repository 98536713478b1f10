/*
 * Checks LevelItemsActivity, the grid of one level's items, started through Screens.start with
 * currentPack and currentLevel extras; GuessTest also uses startItems as its way into the guess
 * screen. One test checks how each cell reflects its saved answer row. The other follows a tap
 * into GuessActivity and back out to the level list.
 */
package com.ralverex.scratchguess.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverex.scratchguess.logo.db.DBAnswersHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelItemsTest {

    /**
     * The two extras tell the screen which pack's level to load.
     */
    static LevelItemsActivity startItems(int pack, int level) {
        return Screens.start(LevelItemsActivity.class,
                new Intent().putExtra("currentPack", pack).putExtra("currentLevel", level));
    }

    @Test
    public void itemGridShowsStarsCoinsAndPictures() {
        // Question 2 is answered with 9 coins and 2 stars; question 3 below is only scratched,
        // with 0 stars and a path.
        Screens.saveAnswer(2, 1, 1, 9, 2);
        DBAnswersHelper answers = new DBAnswersHelper(RuntimeEnvironment.getApplication()).open();
        answers.insertOrUpdateAnsware(3, 1, 1, 0, 0, new byte[] {1});
        answers.close();
        LevelItemsActivity items = startItems(1, 1);
        // 2/9 matches the 2 stars saved out of 3 stars possible on each of the 3 items.
        assertEquals("2/9", ((TextView) items.findViewById(R.id.txtCompleted)).getText().toString());
        GridView grid = items.findViewById(R.id.gridLevel);
        assertEquals(3, grid.getAdapter().getCount());

        // An untouched item shows the default avatar, grey stars and 0 coins.
        View fresh = grid.getAdapter().getView(0, null, grid);
        assertEquals(R.drawable.img_avatar, shadowOf(((ImageView) fresh.findViewById(R.id.imgAvatar)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_grey_stars, shadowOf(((ImageView) fresh.findViewById(R.id.imgStars)).getDrawable()).getCreatedFromResId());
        assertEquals("0\n", Screens.texts(fresh));

        // An answered item shows its real picture, decoded 15 pixels wide, gold stars for 2 and
        // its 9 coins.
        View answered = grid.getAdapter().getView(1, null, grid);
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) answered.findViewById(R.id.imgAvatar)).getDrawable();
        assertEquals(15, picture.getBitmap().getWidth());
        assertEquals(R.drawable.ic_gold_stars_2, shadowOf(((ImageView) answered.findViewById(R.id.imgStars)).getDrawable()).getCreatedFromResId());
        assertEquals("9\n", Screens.texts(answered));
        // After idling, the laid-out child shows the same text, so the binding holds in the real
        // grid and not only through getView.
        Screens.idle(100);
        assertEquals("9\n", Screens.texts(grid.getChildAt(1)));

        // A scratched but unanswered item shows the scratch avatar.
        View scratched = grid.getAdapter().getView(2, null, grid);
        assertEquals(R.drawable.img_avatar_scratch, shadowOf(((ImageView) scratched.findViewById(R.id.imgAvatar)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAnItemOpensItsGuessScreenAndBackReturns() throws Exception {
        // The second item of level 2 is Nova Phone, and the guess screen shows level 2.
        LevelItemsActivity items = startItems(1, 2);
        GridView grid = items.findViewById(R.id.gridLevel);
        grid.performItemClick(null, 1, 1);
        GuessActivity guess = (GuessActivity) Screens.follow(items);
        assertEquals("Nova Phone", guess.currentLevelItem.getCorrectAnswer1());
        assertEquals("2", ((TextView) guess.findViewById(R.id.txtLevel)).getText().toString());

        // Back from the guess screen rebuilds the item grid with the pack and level in its header,
        // and back again leads to the pack's level list.
        guess.onBackPressed();
        LevelItemsActivity back = (LevelItemsActivity) Screens.follow(guess);
        assertEquals("World Brands 1 - Level 2", ((TextView) back.findViewById(R.id.txtHeader)).getText().toString());
        back.onBackPressed();
        assertTrue(Screens.follow(back) instanceof PackLevelsActivity);
    }
}
