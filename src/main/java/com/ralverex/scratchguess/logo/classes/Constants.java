/*
 * Compile-time settings shared across the game: hint counts, share text and links, pack ids, the
 * coin cap per item, and ad and FB identifiers. The class holds only static fields and runs no
 * code of its own.
 */
package com.ralverex.scratchguess.logo.classes;

import com.ralverex.scratchguess.logo.R;

public class Constants {
	public static final int COINS_REFRESH_TIME_MS = 1000;
	public static final int NUM_BONUS_HINTS  = 3;
	/**
	 * SharedPref.restoreNumHints returns this value when no hint count has been saved yet, and
	 * again after clearNumHints, so a new player starts with 12 hints.
	 */
	public static final int START_NUM_HINTS = 12;

    public static final String START_PLAYING_NAME           = "I just start playing  Scratch & Guess Logo excellent game for Android";
    public static final String START_PLAYING_CAPTION		= "Scratch and Guess who or what is on the picture";
    public static final String START_PLAYING_DESC			= "Play Scratch & Guess Logo, the first game ever where you can have fun while answering the scratched results from the image.";
    public static final String SCRATCH_GUESS_ICON_URL    = "http://www.game-images.example/logo_imgs/ic_scratch_logo.png";
    public static final String GAME_LINK_GOOGLEPLAY = "https://play.google.com/store/apps/details?id=com.ralverex.scratchguess.logo";
    public static final String GAME_ITEMS_IMGS_LINK	= "http://www.game-images.example/logo_imgs/";

	public static final int CORRECT_ANSWER_PERCENAGE			= 80;

	public static final String SCRATCH_AND_GUESS_PACKAGE				= "com.flexsolutions.diggi.android";
	public static final int SCRATCH_RESOURCE							= R.drawable.scratching_fild;

	public static final Boolean IS_APP_ON_GOOGLE_PLAY							= true;

	// FB
	public static final String FB_APP_ID						= "YOUR_FACEBOOK_APP_ID";
	/**
	 * This field is not final, so any code in the app can replace the array or change its entries
	 * at run time.
	 */
	public static String[] permissions = { 
		    "publish_stream", 		// Enables your app to post content, comments, and likes to a user's stream
		    "publish_actions"		// Enables your app to perform authorized actions on behalf of the user
		};
		
	/**
	 * Utility.convertLogoPackIdToString maps each of these ids to a display name. Ids 7 to 9 have
	 * no case there, so they get the default name.
	 */
	public static final int PACK_WORLD_BRANDS1		= 1;
	public static final int PACK_WORLD_BRANDS2		= 2;
	public static final int PACK_SPORT				= 3;
	public static final int PACK_MUSIC				= 4;
	public static final int PACK_CARS				= 5;
	public static final int PACK_IT					= 6;
	public static final int PACK_COMMING_SOON		= 10;
	public static final int PACK_SCRATCH_ADS		= 11;
	public static final int PACK_SCRATCH_FRIENDS_ADS= 12;
	public static final int ITEM_MAX_COINS			= 20;
	public static final String ADMOB_LOGO_INTERSTITIAL_ID 			= "YOUR_ADMOB_INTERSTITIAL_ID"; 	
	public static final String ADMOB_LOGO_BANNER_ID 				= "YOUR_ADMOB_BANNER_ID"; 	
	
}
