/*
 * Static helpers that persist single game values in Android SharedPreferences. Each value lives in
 * its own preferences file, named by the first constant of a pair, under one entry key named by
 * the second. Every value has three methods: a save that commits synchronously and returns whether
 * the write succeeded, a restore that returns a fixed default when nothing is stored, and a clear
 * that wipes that value's whole file. The class holds no state; each call opens the file by name
 * through the Context it is given.
 */
package com.ralverex.scratchguess.logo.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
	
	
	
	/**
	 * Each pair below gives a file name and then the key of the single entry stored in that file.
	 */
	private static final String KEY_HINTS = "hints";
	private static final String HINT = "hint";
	

	
	private static final String KEY_COINS = "coins";
	private static final String COINS = "coins_available";
	
	private static final String KEY_RATE = "rate";
	private static final String RATE = "num_rate";
	
	private static final String KEY_ONLY_ONE_TIME_SHOW = "one_time_show";
	private static final String ONE_TIME = "one_time";
	
	/**
	 * KEY_BONUS_DATE is used as the entry key, not as a file name, even though it carries the KEY_
	 * prefix.
	 */
	private static final String KEY_LAST_BONUS_DATE = "last_bonus_date";
	private static final String KEY_BONUS_DATE = "bonus_date";
	
	private static final String KEY_TAPJOY_COINS = "coins_tapjoy";
	private static final String COINS_TAPJOY = "coins_tapjoy_available";
	
	private static final String KEY_SHOW_ADD_OFFER = "show_add_offer";
	private static final String SHOW_ADD_OFFER = "add_offer";
	
	private static final String KEY_CLICK_ADD_OFFER = "click_free_coins";
	private static final String CLICK_ADD_OFFER = "free_coins";
	
	
	
	/**
	 * commit writes to storage before it returns and reports failure as false, so calling it on
	 * the UI thread blocks until the write finishes.
	 */
	public static boolean saveNumHints(int numHints, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_HINTS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(HINT, numHints);

		return editor.commit();
	}

	public static int restoreNumHints(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_HINTS, Context.MODE_PRIVATE);
		return settings.getInt(HINT, Constants.START_NUM_HINTS);
	}

	/**
	 * clear() removes every entry in the hints file, not only HINT. The result of commit is
	 * discarded.
	 */
	public static void clearNumHints(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_HINTS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	

	
	
	public static boolean saveTotalUserEarnedCoins(int coins, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_COINS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(COINS, coins);

		return editor.commit();
	}

	public static int restoreTotalUserEarnedCoins(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_COINS, Context.MODE_PRIVATE);
		// Returns 0 until coins are first saved, and again after a clear.
		return settings.getInt(COINS, 0);
	}

	public static void clearTotalUserEarnedCoins(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_COINS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	
	
	
	public static boolean saveShowRateUsAgain(boolean rate, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_RATE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(RATE, rate);

		return editor.commit();
	}

	public static boolean restoreShowRateUsAgain(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_RATE, Context.MODE_PRIVATE);
		// Returns true until false has been saved, so the prompt stays enabled by default.
		return settings.getBoolean(RATE, true);
	}

	public static void clearRateUs(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_RATE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	
	

	/**
	 * The value stored here is an int, the caller's count of correct answers, even though the
	 * method name reads like a flag.
	 */
	public static boolean saveOneTimeShowRateUsAgain(int numCorrectAnswers, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_ONLY_ONE_TIME_SHOW, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(ONE_TIME, numCorrectAnswers);

		return editor.commit();
	}

	public static int restoreOneTimeShowRateUsAgain(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_ONLY_ONE_TIME_SHOW, Context.MODE_PRIVATE);
		// Returns 0 when nothing has been stored.
		return settings.getInt(ONE_TIME, 0);
	}

	public static void clearOneTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_ONLY_ONE_TIME_SHOW, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	
	
	
	
	
	
	
	/**
	 * Stores the long exactly as given; the caller chooses its units. A restored 0 means nothing
	 * was ever saved or the file was cleared.
	 */
	public static boolean saveLastDatePlayed(long time, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_LAST_BONUS_DATE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(KEY_BONUS_DATE, time);

		return editor.commit();
	}

	public static long restoreLastDatePlayed(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_LAST_BONUS_DATE, Context.MODE_PRIVATE);
		return settings.getLong(KEY_BONUS_DATE, 0);
	}

	public static void clearLastDatePlayed(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_LAST_BONUS_DATE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	
	
	
	
	/**
	 * This total lives in a separate file from saveTotalUserEarnedCoins, so clearing one leaves
	 * the other unchanged.
	 */
	public static boolean saveTotalTapjoyCoins(int coins, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_TAPJOY_COINS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(COINS_TAPJOY, coins);

		return editor.commit();
	}

	public static int restoreTotalTapjoyCoins(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_TAPJOY_COINS, Context.MODE_PRIVATE);
		return settings.getInt(COINS_TAPJOY, 0);
	}

	public static void clearTotalTapjoyCoins(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_TAPJOY_COINS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	
	
	
	
	public static boolean saveClickedOnFreeCoinsOffer(boolean click, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_CLICK_ADD_OFFER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(CLICK_ADD_OFFER, click);

		return editor.commit();
	}

	public static boolean restoreClickedOnFreeCoinsOffer(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_CLICK_ADD_OFFER, Context.MODE_PRIVATE);
		// Returns false until a click has been saved.
		return settings.getBoolean(CLICK_ADD_OFFER, false);
	}

	public static void clearClickedOnFreeCoinsOffer(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_CLICK_ADD_OFFER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	
	
	
	
	public static boolean saveShowFreeCoinsOfferAgain(boolean show, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_SHOW_ADD_OFFER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SHOW_ADD_OFFER, show);

		return editor.commit();
	}

	public static boolean restoreShowFreeCoinsOfferAgain(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_SHOW_ADD_OFFER, Context.MODE_PRIVATE);
		// Returns true until false has been saved. clearShowFreeCoinsOfferAgain therefore turns
		// the offer back on.
		return settings.getBoolean(SHOW_ADD_OFFER, true);
	}

	public static void clearShowFreeCoinsOfferAgain(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				KEY_SHOW_ADD_OFFER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	
}
