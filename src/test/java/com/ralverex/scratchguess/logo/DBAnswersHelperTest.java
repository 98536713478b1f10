/*
 * Checks DBAnswersHelper's sums and counts against rows saved with insertOrUpdateAnsware, running
 * under Robolectric. Each test instance opens a helper on the application context, and the @After
 * method closes it.
 */
package com.ralverex.scratchguess.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralverex.scratchguess.logo.db.DBAnswersHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAnswersHelperTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own freshly opened helper.
     */
    private final DBAnswersHelper answers = new DBAnswersHelper(RuntimeEnvironment.getApplication()).open();

    @After
    public void close() {
        answers.close();
    }

    @Test
    public void sumsAndCountsTakeOnlyAnsweredRowsButStarsAndLevelsTakeAll() {
        // Argument order is question id, pack, level, coins, stars, scratch bytes.
        answers.insertOrUpdateAnsware(1, 1, 1, 12, 3, null);
        answers.insertOrUpdateAnsware(2, 1, 1, 9, 2, null);
        // Question 4 has 0 stars and a path, which makes it scratched but unanswered.
        answers.insertOrUpdateAnsware(4, 1, 2, 7, 0, new byte[] {1});
        answers.insertOrUpdateAnsware(8, 2, 1, 5, 1, null);
        assertEquals(5, (int) answers.getStarsSumForPack(1));
        // 21 = 12 + 9; the 7 coins on the 0-star row are left out.
        assertEquals(21, (int) answers.getCoinsSumForPack(1));
        assertEquals(2, (int) answers.getNumAnswersByPackLevel(1, 1));
        // Level 2's only row has 0 stars, so it counts no answers.
        assertEquals(0, (int) answers.getNumAnswersByPackLevel(1, 2));
        assertEquals(2, (int) answers.getNumOpenedLevelsForPack(1));
        // Pack 3 has no rows yet still reports one opened level, while pack 1 reports its two
        // levels.
        assertEquals(1, (int) answers.getNumOpenedLevelsForPack(3));
        // Questions 1, 2 and 8 across both packs; question 4 is excluded.
        assertEquals(3, answers.getTotalNumCorrectAnswers());
        assertEquals(0, (int) answers.getCoinsSumForPack(3));
    }

    @Test
    public void saveReplacesTheQuestionsRowAndResetClearsOnlyItsPack() {
        answers.insertOrUpdateAnsware(4, 1, 2, 0, 0, new byte[] {1, 2});
        // The same question id again replaces the row, so the count stays 1 and the earlier path
        // is gone because this save passes null.
        answers.insertOrUpdateAnsware(4, 1, 2, 11, 3, null);
        assertEquals(1, answers.getTotalNumCorrectAnswers());
        assertNull(answers.getPathByQuestionId(4));
        answers.insertOrUpdateAnsware(8, 2, 1, 5, 1, null);

        // Deleting pack 1 leaves only question 8 of pack 2, so the total falls from 2 to 1.
        assertTrue(answers.resetPackInfo(1));
        assertEquals(0, (int) answers.getStarsSumForPack(1));
        assertEquals(1, answers.getTotalNumCorrectAnswers());
    }
}
