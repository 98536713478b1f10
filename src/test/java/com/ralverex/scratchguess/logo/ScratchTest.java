/*
 * Runs the scratch view with native graphics so drawn pixels can be read back. The tests check
 * that a finger stroke reveals the picture along its line and nowhere else, that more scratching
 * earns fewer coins after a right answer, and that a stroke stored as bytes and replayed into a
 * new view gives the same bitmap and the same bytes. Opening items, stroking and answering go
 * through GuessTest's helpers.
 */
package com.ralverex.scratchguess.logo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.ralverex.scratchguess.logo.classes.ImageViewDraw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Drawing is real here, so the scratched pixels can be counted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {

    @Test
    public void draggingAFingerShowsThePictureAlongTheStroke() throws Exception {
        GuessActivity guess = GuessTest.openItem(1, 1, 0);
        ImageViewDraw view = guess.imageViewDraw;
        // A pixel of 0 is fully transparent: before any stroke none of the picture shows.
        assertEquals(0, GuessActivity.loadBitmapFromView(view).getPixel(50, 100));
        // Points (20,100), (100,100) and (180,100) draw a level line at y 100, so (50,100) lies on
        // it and (50,20) lies far from it.
        GuessTest.scratch(view, 20, 100, 100, 100, 180, 100);
        Bitmap drawn = GuessActivity.loadBitmapFromView(view);
        assertNotEquals(0, drawn.getPixel(50, 100));
        assertEquals(0, drawn.getPixel(50, 20));
    }

    /**
     * Opens the item at the given position in pack 1, level 1, scratches, answers with the given
     * text and reads the coin total shown afterwards.
     */
    private static int coinsFor(int position, String answer, float... stroke) throws Exception {
        GuessActivity guess = GuessTest.openItem(1, 1, position);
        GuessTest.scratch(guess.imageViewDraw, stroke);
        GuessTest.answer(guess, answer);
        return Integer.parseInt(((TextView) guess.findViewById(R.id.txtCoins)).getText().toString());
    }

    @Test
    public void scratchingMoreEarnsFewerCoins() throws Exception {
        int little = coinsFor(0, "Sunny Cola", 100, 100, 110, 100);
        // A zigzag of 14 points sweeps the whole 200 by 200 view from top to bottom, against a
        // single 10-pixel stroke for the other item.
        int much = coinsFor(1, "Blue Falcon", 5, 5, 195, 15, 5, 30, 195, 45, 5, 60, 195, 75, 5, 90,
                195, 105, 5, 120, 195, 135, 5, 150, 195, 165, 5, 180, 195, 195);
        assertTrue(little + " coins for a little, " + much + " for much", much < little);
    }

    @Test
    public void aStoredStrokeReplaysToTheSamePicture() throws Exception {
        GuessActivity guess = GuessTest.openItem(1, 1, 0);
        GuessTest.scratch(guess.imageViewDraw, 20, 60, 90, 120, 160, 40);
        byte[] stored = guess.imageViewDraw.getPathAsByte();

        // The new view gets the same bitmap and only the stored bytes; layout gives it the same
        // 200 by 200 size, so the two bitmaps can be compared.
        ImageViewDraw replayed = new ImageViewDraw(guess, guess.currentBitmap);
        replayed.drawPathFromDatabase(stored);
        replayed.layout(0, 0, 200, 200);
        assertTrue(GuessActivity.loadBitmapFromView(replayed).sameAs(GuessActivity.loadBitmapFromView(guess.imageViewDraw)));
        // Bytes read back after the replay equal the stored ones, so storing and replaying
        // round-trip.
        assertArrayEquals(stored, replayed.getPathAsByte());
    }
}
