/*
 * Pins two scoring rules in Utility: the similarity percentage between a typed and a right answer,
 * and the coins granted for how much of a picture was scratched.
 */
package com.ralverex.scratchguess.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralverex.scratchguess.logo.classes.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void similarityIsCaseBlindLevenshteinOverTheLongerLength() {
        assertEquals(100, Utility.getStringSimilarityPercentage("Sunny Cola", "sunny cola"));
        // nike against nikee is one edit over the longer length 5, giving 80.
        assertEquals(80, Utility.getStringSimilarityPercentage("nike", "nikee"));
        // adidas against adibas is one edit over 6, about 83.3, and 84 is expected, so the result
        // rounds up.
        assertEquals(84, Utility.getStringSimilarityPercentage("adidas", "adibas"));
        assertEquals(0, Utility.getStringSimilarityPercentage("abc", "xyz"));
        assertEquals(4, Utility.getStringSimilarityPercentage("", "nike"));
    }

    @Test
    public void coinsFallAsMoreIsScratched() {
        // From 0 to 10 percent the full 15 coins are kept; from 84 percent up, only 1 is granted.
        assertEquals(15, Utility.convertPercentsToCoins(0));
        assertEquals(15, Utility.convertPercentsToCoins(10));
        assertEquals(14, Utility.convertPercentsToCoins(11));
        assertEquals(8, Utility.convertPercentsToCoins(45));
        assertEquals(7, Utility.convertPercentsToCoins(50));
        assertEquals(2, Utility.convertPercentsToCoins(80));
        assertEquals(2, Utility.convertPercentsToCoins(83));
        assertEquals(1, Utility.convertPercentsToCoins(84));
        assertEquals(1, Utility.convertPercentsToCoins(100));
        // Every step from 0 to 100 percent must never raise the coins.
        for (int percent = 1; percent <= 100; percent++) {
            assertTrue(Utility.convertPercentsToCoins(percent) <= Utility.convertPercentsToCoins(percent - 1));
        }
    }
}
