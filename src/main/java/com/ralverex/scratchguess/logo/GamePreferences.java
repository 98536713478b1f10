/*
 * Stores three main-menu values (a launch count, a five-star-rating flag and the time an ad was
 * last shown), each under one key in its own private SharedPreferences file. Each save method
 * opens its file, puts one value and commits it, returning commit()'s success flag. Each restore
 * method opens the same file and reads that key with a fixed default. The methods share no fields,
 * so a save and its restore are linked only by the file name and key they both use.
 */
package com.ralverex.scratchguess.logo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * The main menu's saved values, each in its own preferences file, the way SharedPref keeps its
 * own. The context comes first.
 */
public class GamePreferences {

    /**
     * File name for the launch count; the key below is the only entry written to that file.
     */
    private static final String KEY_GAME_LAUNCH = "game_launch";
    private static final String NUM_GAME_LAUNCH = "num_game_launch";

    private static final String KEY_FIVE_STAR_RATING = "five_star_rating";
    private static final String IS_FIVE_STAR_RATING = "is_five_star_rating";

    private static final String KEY_LAST_AD_SHOWN = "last_ad_shown";
    private static final String LAST_DATE_AD_SHOWN = "last_date_ad_shown";

    /**
     * Overwrites the count rather than adding to it, so a caller that counts launches must
     * restore, add one and save.
     */
    public static boolean saveNumGameLaunch(Context context, int numLaunch) {
        SharedPreferences settings = context.getSharedPreferences(
                KEY_GAME_LAUNCH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(NUM_GAME_LAUNCH, numLaunch);

        // commit() writes synchronously and reports whether the write succeeded, which is the
        // value returned here.
        return editor.commit();
    }

    /**
     * Returns 0 until a count is saved.
     */
    public static int restoreNumGameLaunch(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                KEY_GAME_LAUNCH, Context.MODE_PRIVATE);
        return settings.getInt(NUM_GAME_LAUNCH, 0);
    }

    public static boolean saveIsFiveStarRating(Context context, boolean isFiveStar) {
        SharedPreferences settings = context.getSharedPreferences(
                KEY_FIVE_STAR_RATING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_FIVE_STAR_RATING, isFiveStar);

        return editor.commit();
    }

    /**
     * Returns false until the flag is saved.
     */
    public static boolean restoreIsFiveStarRating(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                KEY_FIVE_STAR_RATING, Context.MODE_PRIVATE);
        return settings.getBoolean(IS_FIVE_STAR_RATING, false);
    }

    /**
     * Saves the current time.
     */
    public static boolean saveLastDateAdShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                KEY_LAST_AD_SHOWN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores epoch milliseconds, which restoreLastDateAdShown wraps back into a Date.
        editor.putLong(LAST_DATE_AD_SHOWN, System.currentTimeMillis());

        return editor.commit();
    }

    /**
     * Returns a Date whose getTime() is 0 while none was saved.
     */
    public static Date restoreLastDateAdShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                KEY_LAST_AD_SHOWN, Context.MODE_PRIVATE);
        // A missing key yields the epoch itself, which sorts before any time this class could have
        // saved.
        return new Date(settings.getLong(LAST_DATE_AD_SHOWN, 0));
    }
}
