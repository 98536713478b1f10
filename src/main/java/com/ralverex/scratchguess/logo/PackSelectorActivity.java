/*
 * Shows the list of logo packs as cards, each with stars, coins and opened levels read from two
 * database helpers, and sends taps either to the level screen or to an external store page.
 * onCreate opens the questions database, sets up the list listeners and loads a banner ad and an
 * interstitial ad. onResume rebuilds the pack list each time, so progress changed elsewhere shows
 * up when the user returns. The order in which populateLogoPacksInfo builds the list is shared
 * with the click handler and the context menu, which both find a pack by its position. A long
 * press offers to reset a pack's answers, and every tap may show the interstitial through
 * displayInterstitialAds.
 */
package com.ralverex.scratchguess.logo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverex.scratchguess.logo.classes.Constants;
import com.ralverex.scratchguess.logo.classes.Utility;
import com.ralverex.scratchguess.logo.db.DBAnswersHelper;
import com.ralverex.scratchguess.logo.db.DBQuestionsHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class PackSelectorActivity extends Activity {



	TextView txtHeader;
	ListView lstPackItems;
	/**
	 * Rebuilt on every onResume. The click listener's switch and the context menu both index into
	 * this list by position, so adding or reordering packs means updating both of them.
	 */
	private ArrayList<PackItem> packItems;
	PackItemsAdapter packItemsAdapter;
	/**
	 * Static so the static PackItemsAdapter can use it without a reference to the activity. It is
	 * assigned in onCreate, which runs before onResume creates the adapter.
	 */
	static Typeface typeface;
	/**
	 * Opened once in prepareDatabase and kept open until onDestroy. populateLogoPacksInfo reads
	 * item counts and level counts from it on every resume.
	 */
	DBQuestionsHelper myDbQuestionsHelper;
	private AdRequest adRequest;
	/**
	 * Loaded in onCreate and loaded again right after each show, so displayInterstitialAds only
	 * has to check isLoaded before showing.
	 */
	private InterstitialAd interstitialAd;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pack_selector);
		
		// get references
		txtHeader = (TextView)this.findViewById(R.id.txtHeader);
		lstPackItems = (ListView)this.findViewById(R.id.lstPackItems);
		
		// set custom font
		typeface = Typeface.createFromAsset(this.getAssets(),"fonts/brlnsb.ttf");
		txtHeader.setTypeface(typeface);
		
		// prepare database
		if (!prepareDatabase()){
			Toast.makeText(this, "Error while opening database !", Toast.LENGTH_LONG).show();
		}
		
		// item click event for pack items
		lstPackItems.setOnItemClickListener(new PackItemsOnItemClick());
		
		//context menu
		registerForContextMenu(lstPackItems);
		
		// Create the banner AdView and load a request.
	    adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    LinearLayout layout = (LinearLayout)findViewById(R.id.layAdMob);
	    layout.addView(adView);

	    // This one local request serves both the banner and the first interstitial load.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    // Interstitial ad
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
	    interstitialAd.loadAd(adRequest);
	    
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate refreshes stars, coins and levels whenever the
		// screen comes back, for example after the level screen or after a reset.
		populateLogoPacksInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The same single item is added for every row. Its id is the list view's id, so the
		// handler finds the row through the menu info position, not the item id.
		menu.add(0, v.getId(), 0, "Reset Pack");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Final so the dialog listener can read it later, when the user answers.
		final int pos = info.position;
		
		// disable context menu for More Packs - Coming soon item
		if (packItems.get(pos).packID == Constants.PACK_COMMING_SOON)
			return false;
		
		// disable context menu for Scratch And Guess ad
		if (packItems.get(pos).packID == Constants.PACK_SCRATCH_ADS)
			return false;
		
		// disable context menu for IT pack
		if (packItems.get(pos).packID == Constants.PACK_IT)
			return false;
		
		
		DialogInterface.OnClickListener dialogClickListener;
		
		// Runs only once the user answers; choosing "No" does nothing.
		dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	// A fresh answers helper is opened just for the reset and closed right after,
		        	// so no connection stays open once the dialog is gone.
		        	DBAnswersHelper dbAnswersHelper = new DBAnswersHelper(PackSelectorActivity.this);
				    dbAnswersHelper.open();
				    Boolean resetResult = dbAnswersHelper.resetPackInfo(packItems.get(pos).packID);
				    dbAnswersHelper.close();
				    // The list is rebuilt before the toast, so the row shows current counts
				    // whether or not resetPackInfo reported success.
				    populateLogoPacksInfo();
				    if (resetResult){
				    	Toast.makeText(getApplicationContext(), "Pack " + Utility.convertLogoPackIdToString(packItems.get(pos).packID) + " reset successfully!", Toast.LENGTH_SHORT).show();
				    }else{
				    	Toast.makeText(getApplicationContext(), "Error resetting pack info. Please try again later!", Toast.LENGTH_SHORT).show();
				    }
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// show() returns at once; the reset itself happens later, inside the listener.
		builder.setMessage("Are you sure to reset " + Utility.convertLogoPackIdToString(packItems.get(pos).packID) + " pack ?").setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
		return super.onContextItemSelected(item);
	}
	
	
	
	// functions

	private void populateLogoPacksInfo(){
		packItems = new ArrayList<PackItem>();
		
		// Holds the player's progress. It stays open for every read below and is closed only after
		// the last item is added.
		DBAnswersHelper dbAnswersHelper = new DBAnswersHelper(this);
		dbAnswersHelper.open();
		
		//friends pack
		PackItem packItemFriends = new PackItem();
		packItemFriends.starsCurrent = dbAnswersHelper.getStarsSumForPack(Constants.PACK_SCRATCH_FRIENDS_ADS);
		// The maximum is three stars per item in the pack. For example, a pack with 20 items gives
		// starsMax 60, shown as "45/60" when 45 stars are earned.
		packItemFriends.starsMax = myDbQuestionsHelper.getNumItemsInPack(Constants.PACK_SCRATCH_FRIENDS_ADS) * 3;
		packItemFriends.coins = dbAnswersHelper.getCoinsSumForPack(Constants.PACK_SCRATCH_FRIENDS_ADS);
		packItemFriends.levelMax = myDbQuestionsHelper.getNumLevelsForPack(Constants.PACK_SCRATCH_FRIENDS_ADS);
		packItemFriends.levelCurrent = dbAnswersHelper.getNumOpenedLevelsForPack(Constants.PACK_SCRATCH_FRIENDS_ADS);
		packItemFriends.textColor = Color.parseColor("#e84c3d");
		packItemFriends.titleRes = R.drawable.sliding_top;
		packItemFriends.mainLayoutRes = R.drawable.pack_friends_ads_layer_list;
		packItemFriends.innerLayoutRes = R.drawable.container_friends;
		// With innerText set, the adapter shows this text in place of the stars, coins and levels
		// row.
		packItemFriends.innerText = "Bubbles Era (Ad)";
		packItemFriends.buttonText = "Download now";
		packItemFriends.packID = Constants.PACK_SCRATCH_FRIENDS_ADS;
		
		//it pack
		PackItem packItemIT = new PackItem();
		packItemIT.starsCurrent = dbAnswersHelper.getStarsSumForPack(Constants.PACK_IT);
		packItemIT.starsMax = myDbQuestionsHelper.getNumItemsInPack(Constants.PACK_IT) * 3;
		packItemIT.coins = dbAnswersHelper.getCoinsSumForPack(Constants.PACK_IT);
		packItemIT.levelMax = myDbQuestionsHelper.getNumLevelsForPack(Constants.PACK_IT);
		packItemIT.levelCurrent = dbAnswersHelper.getNumOpenedLevelsForPack(Constants.PACK_IT);
		packItemIT.textColor = Color.parseColor("#60d4d4");
		packItemIT.titleRes = R.drawable.it_top;
		packItemIT.mainLayoutRes = R.drawable.pack_it_layer_list;
		packItemIT.innerLayoutRes = R.drawable.container_it;
		// A null innerText makes the adapter show the stats row for this pack.
		packItemIT.innerText = null;
		packItemIT.buttonText = "Play";
		packItemIT.packID = Constants.PACK_IT;
		
		//brand1 pack
		PackItem packItemBrands1 = new PackItem();
		packItemBrands1.starsCurrent = dbAnswersHelper.getStarsSumForPack(Constants.PACK_WORLD_BRANDS1);
		packItemBrands1.starsMax = myDbQuestionsHelper.getNumItemsInPack(Constants.PACK_WORLD_BRANDS1) * 3;
		packItemBrands1.coins = dbAnswersHelper.getCoinsSumForPack(Constants.PACK_WORLD_BRANDS1);
		packItemBrands1.levelMax = myDbQuestionsHelper.getNumLevelsForPack(Constants.PACK_WORLD_BRANDS1);
		packItemBrands1.levelCurrent = dbAnswersHelper.getNumOpenedLevelsForPack(Constants.PACK_WORLD_BRANDS1);
		packItemBrands1.textColor = Color.parseColor("#e61fbe");
		packItemBrands1.titleRes = R.drawable.title_world_brands1;
		packItemBrands1.mainLayoutRes = R.drawable.pack_brands1_layer_list;
		packItemBrands1.innerLayoutRes = R.drawable.container_pink;
		packItemBrands1.innerText = null;
		packItemBrands1.buttonText = "Play";
		packItemBrands1.packID = Constants.PACK_WORLD_BRANDS1;
		
		//brand2 pack
		PackItem packItemBrands2 = new PackItem();
		packItemBrands2.starsCurrent = dbAnswersHelper.getStarsSumForPack(Constants.PACK_WORLD_BRANDS2);
		packItemBrands2.starsMax = myDbQuestionsHelper.getNumItemsInPack(Constants.PACK_WORLD_BRANDS2) * 3;
		packItemBrands2.coins = dbAnswersHelper.getCoinsSumForPack(Constants.PACK_WORLD_BRANDS2);
		packItemBrands2.levelMax = myDbQuestionsHelper.getNumLevelsForPack(Constants.PACK_WORLD_BRANDS2);
		packItemBrands2.levelCurrent = dbAnswersHelper.getNumOpenedLevelsForPack(Constants.PACK_WORLD_BRANDS2);
		packItemBrands2.textColor = Color.parseColor("#b2e925");
		packItemBrands2.titleRes = R.drawable.title_world_brands2;
		packItemBrands2.mainLayoutRes = R.drawable.pack_brands2_layer_list;
		packItemBrands2.innerLayoutRes = R.drawable.container_green;
		packItemBrands2.innerText = null;
		packItemBrands2.buttonText = "Play";
		packItemBrands2.packID = Constants.PACK_WORLD_BRANDS2;
		
		//sport pack
		PackItem packItemSport = new PackItem();
		packItemSport.starsCurrent = dbAnswersHelper.getStarsSumForPack(Constants.PACK_SPORT);
		packItemSport.starsMax = myDbQuestionsHelper.getNumItemsInPack(Constants.PACK_SPORT) * 3;
		packItemSport.coins = dbAnswersHelper.getCoinsSumForPack(Constants.PACK_SPORT);
		packItemSport.levelMax = myDbQuestionsHelper.getNumLevelsForPack(Constants.PACK_SPORT);
		packItemSport.levelCurrent = dbAnswersHelper.getNumOpenedLevelsForPack(Constants.PACK_SPORT);
		packItemSport.textColor = Color.parseColor("#ffde00");
		packItemSport.titleRes = R.drawable.title_sport;
		packItemSport.mainLayoutRes = R.drawable.pack_sport_layer_list;
		packItemSport.innerLayoutRes = R.drawable.container_yellow;
		packItemSport.innerText = null;
		packItemSport.buttonText = "Play";
		packItemSport.packID = Constants.PACK_SPORT;
		
		//music pack
		PackItem packItemMusic = new PackItem();
		packItemMusic.starsCurrent = dbAnswersHelper.getStarsSumForPack(Constants.PACK_MUSIC);
		packItemMusic.starsMax = myDbQuestionsHelper.getNumItemsInPack(Constants.PACK_MUSIC) * 3;
		packItemMusic.coins = dbAnswersHelper.getCoinsSumForPack(Constants.PACK_MUSIC);
		packItemMusic.levelMax = myDbQuestionsHelper.getNumLevelsForPack(Constants.PACK_MUSIC);
		packItemMusic.levelCurrent = dbAnswersHelper.getNumOpenedLevelsForPack(Constants.PACK_MUSIC);
		packItemMusic.textColor = Color.parseColor("#7e00ff");
		packItemMusic.titleRes = R.drawable.title_music;
		packItemMusic.mainLayoutRes = R.drawable.pack_music_layer_list;
		packItemMusic.innerLayoutRes = R.drawable.container_purple;
		packItemMusic.innerText = null;
		packItemMusic.buttonText = "Play";
		packItemMusic.packID = Constants.PACK_MUSIC;
		
		//cars pack
		PackItem packItemCars = new PackItem();
		packItemCars.starsCurrent = dbAnswersHelper.getStarsSumForPack(Constants.PACK_CARS);
		packItemCars.starsMax = myDbQuestionsHelper.getNumItemsInPack(Constants.PACK_CARS) * 3;
		packItemCars.coins = dbAnswersHelper.getCoinsSumForPack(Constants.PACK_CARS);
		packItemCars.levelMax = myDbQuestionsHelper.getNumLevelsForPack(Constants.PACK_CARS);
		packItemCars.levelCurrent = dbAnswersHelper.getNumOpenedLevelsForPack(Constants.PACK_CARS);
		packItemCars.textColor = Color.parseColor("#ea0000");
		packItemCars.titleRes = R.drawable.title_cars;
		packItemCars.mainLayoutRes = R.drawable.pack_cars_layer_list;
		packItemCars.innerLayoutRes = R.drawable.container_red;
		packItemCars.innerText = null;
		packItemCars.buttonText = "Play";
		packItemCars.packID = Constants.PACK_CARS;
		
		//scratch and guess ad
		PackItem packItemScratchAds = new PackItem();
		packItemScratchAds.starsCurrent = dbAnswersHelper.getStarsSumForPack(Constants.PACK_SCRATCH_ADS);
		packItemScratchAds.starsMax = myDbQuestionsHelper.getNumItemsInPack(Constants.PACK_SCRATCH_ADS) * 3;
		packItemScratchAds.coins = dbAnswersHelper.getCoinsSumForPack(Constants.PACK_SCRATCH_ADS);
		packItemScratchAds.levelMax = myDbQuestionsHelper.getNumLevelsForPack(Constants.PACK_SCRATCH_ADS);
		packItemScratchAds.levelCurrent = dbAnswersHelper.getNumOpenedLevelsForPack(Constants.PACK_SCRATCH_ADS);
		packItemScratchAds.textColor = Color.parseColor("#ea7a00");
		packItemScratchAds.titleRes = R.drawable.title_scratch_and_guess;
		packItemScratchAds.mainLayoutRes = R.drawable.pack_actors_layer_list;
		packItemScratchAds.innerLayoutRes = R.drawable.container_orange;
		packItemScratchAds.innerText = "Get more fun...";
		packItemScratchAds.buttonText = "Download now";
		packItemScratchAds.packID = Constants.PACK_SCRATCH_ADS;
		
		//coming soon
		PackItem packItemComingSoon = new PackItem();
		// Progress is queried for this entry too, although its non-null innerText means the
		// adapter hides these numbers.
		packItemComingSoon.starsCurrent = dbAnswersHelper.getStarsSumForPack(Constants.PACK_COMMING_SOON);
		packItemComingSoon.starsMax = myDbQuestionsHelper.getNumItemsInPack(Constants.PACK_COMMING_SOON) * 3;
		packItemComingSoon.coins = dbAnswersHelper.getCoinsSumForPack(Constants.PACK_COMMING_SOON);
		packItemComingSoon.levelMax = myDbQuestionsHelper.getNumLevelsForPack(Constants.PACK_COMMING_SOON);
		packItemComingSoon.levelCurrent = dbAnswersHelper.getNumOpenedLevelsForPack(Constants.PACK_COMMING_SOON);
		packItemComingSoon.textColor = Color.parseColor("#3daed4");
		packItemComingSoon.titleRes = R.drawable.more_packs;
		packItemComingSoon.mainLayoutRes = R.drawable.pack_musicians_layer_list;
		packItemComingSoon.innerLayoutRes = R.drawable.container_blue;
		packItemComingSoon.innerText = "Coming soon";
		// A null buttonText makes the adapter hide the button with INVISIBLE, so the card keeps
		// the button's space.
		packItemComingSoon.buttonText = null;
		packItemComingSoon.packID = Constants.PACK_COMMING_SOON;

		// The add order fixes the row positions: 0 is the friends ad, 1 is IT, 2 to 6 are the
		// playable packs, 7 is the scratch ad and 8 is coming soon. onItemClick's cases follow
		// this order.
		packItems.add(packItemFriends);
		packItems.add(packItemIT);
		packItems.add(packItemBrands1);
		packItems.add(packItemBrands2);
		packItems.add(packItemSport);
		packItems.add(packItemMusic);
		packItems.add(packItemCars);
		packItems.add(packItemScratchAds);
		packItems.add(packItemComingSoon);

		dbAnswersHelper.close();
		
		// The adapter wraps the list just built, so the rows show the fresh values once the list
		// uses this adapter.
		packItemsAdapter = new PackItemsAdapter(this, packItems);
		
		if (lstPackItems.getAdapter() != packItemsAdapter){
			lstPackItems.setAdapter(packItemsAdapter);
		}else{
			packItemsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Calls createDataBase and then openDataBase on a new questions helper. An IOException from
	 * creation is turned into an Error and an SQLException from opening is rethrown, so failures
	 * reach the caller as exceptions. On normal completion the method returns true.
	 */
	private Boolean prepareDatabase(){
		myDbQuestionsHelper = new DBQuestionsHelper(this);
		boolean isSuccess = false;
		try {
			myDbQuestionsHelper.createDataBase();
		}catch (IOException ioe) {
			isSuccess = true;
			throw new Error("Unable to create database");
		}

		try {
			myDbQuestionsHelper.openDataBase();
			isSuccess = true;
		} catch (SQLException sqle) {
			isSuccess = true;
			throw sqle;
		}
		return isSuccess;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only closed if prepareDatabase got far enough to assign the helper.
		if (myDbQuestionsHelper != null){
			myDbQuestionsHelper.close();
		}
		// Destroy the AdView
		adView.destroy();
	}
	
	/**
	 * Turns a tapped position into an action, following the list order built in
	 * populateLogoPacksInfo.
	 */
	public class PackItemsOnItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Built for every tap but used only by cases 1 to 6, which pass the chosen pack
			// through the "currentPack" extra.
			Intent intent = new Intent(PackSelectorActivity.this, PackLevelsActivity.class);
			switch(position){
				// Position 0 is the ad card. It opens a store page, using a market: URI when
				// IS_APP_ON_GOOGLE_PLAY is true and an http link otherwise.
				case 0:
					Intent browserIntent;
		    		browserIntent = new Intent(Intent.ACTION_VIEW);
		    		
		    		if (Constants.IS_APP_ON_GOOGLE_PLAY){
		    			browserIntent.setData(Uri.parse("market://details?id=com.flexsolutions.bubbles.era.android"));
		    		}else{
		    			browserIntent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.flexsolutions.bubbles.era.android"));
		    		}
		    		
		    		startActivity(browserIntent);
					break;
				case 1:
					intent.putExtra("currentPack", Constants.PACK_IT);
					startActivity(intent);
					// finish removes this instance, so going back from the level screen does not
					// land on it. onResume will rebuild the list if the activity is started again.
					finish();
					break;
				case 2:
					intent.putExtra("currentPack", Constants.PACK_WORLD_BRANDS1);
					startActivity(intent);
					finish();
					break;
				case 3:
					intent.putExtra("currentPack", Constants.PACK_WORLD_BRANDS2);
					startActivity(intent);
					finish();
					break;
				case 4:
					intent.putExtra("currentPack", Constants.PACK_SPORT);
					startActivity(intent);
					finish();
					break;
				case 5:
					intent.putExtra("currentPack", Constants.PACK_MUSIC);
					startActivity(intent);
					finish();
					break;
				case 6:
					intent.putExtra("currentPack", Constants.PACK_CARS);
					startActivity(intent);
					finish();
					break;
				// Position 7 opens another store page in the same way as position 0. Position 8,
				// the coming-soon card, has no case and only reaches the ad check below.
				case 7:
					Intent browserActIntent;
					browserActIntent = new Intent(Intent.ACTION_VIEW);
		    		
					if (Constants.IS_APP_ON_GOOGLE_PLAY){
		    			browserActIntent.setData(Uri.parse("market://details?id=com.tinygames.scratch.logo"));
		    		}else{
		    			browserActIntent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.universalgames.scratchpokemon"));
		    		}
		    		startActivity(browserActIntent);

					break;
			}
			
			// Interstitial ads
			displayInterstitialAds();
		}
		
	}
	/**
	 * Static, so it holds no activity reference. It reads the shared static typeface and uses the
	 * list passed in without changing it.
	 */
	private static class PackItemsAdapter extends BaseAdapter {

	    private LayoutInflater mInflater;
	    private ArrayList<PackItem> packItem;

	    public PackItemsAdapter(Context context, ArrayList<PackItem> packItem) {
	        mInflater = LayoutInflater.from(context);
	        this.packItem = packItem;
	    }

	    @Override
	    public int getCount() {
	             // Follows the list it was given, which holds nine entries from
	             // populateLogoPacksInfo.
	             return packItem.size();
	       }

	    @Override
	    public Object getItem(int position) {
	             return packItem.get(position);
	       }

	    @Override
	    public long getItemId(int position) {
	             // The position serves as the id; the click listener also goes by position.
	             return position;
	       }

	    @Override
	    public View getView(int position, View convertView, ViewGroup arg2) {
	        ViewHolder holder;
	        // Rows are recycled. The view lookups and font setup run only when a new row is
	        // inflated; after that, the holder stored as the tag is reused.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.item_pack, null);
	            holder = new ViewHolder();
	            holder.btnPlay = (TextView) convertView.findViewById(R.id.btnPlay);
	            holder.txtStars = (TextView) convertView.findViewById(R.id.txtStars);
	            holder.txtCoins = (TextView)convertView.findViewById(R.id.txtCoins);
	            holder.txtLevels = (TextView) convertView.findViewById(R.id.txtLevels);
	            holder.txtComingSoon = (TextView) convertView.findViewById(R.id.txtComingSoon);
	            holder.imgPackTitle = (ImageView) convertView.findViewById(R.id.imgPackTitle);
	            holder.layPackMain = (LinearLayout) convertView.findViewById(R.id.layPackMain);
	            holder.layPackInner = (LinearLayout) convertView.findViewById(R.id.layPackInner);
	            holder.layPackInfo = (LinearLayout) convertView.findViewById(R.id.layPackInfo);
	            
	            holder.txtStars.setTypeface(typeface);
	            holder.txtCoins.setTypeface(typeface);
	            holder.txtLevels.setTypeface(typeface);
	            holder.txtComingSoon.setTypeface(typeface);
	            holder.btnPlay.setTypeface(typeface);
	            
	            convertView.setTag(holder);
	         }else{
	            holder = (ViewHolder) convertView.getTag();
	         }
	        
	        PackItem item = packItem.get(position);
	        
	        // Both branches set visibility because a recycled row may carry another pack's state.
	        // For example, the coming-soon row's invisible button must become visible again when
	        // that row is reused for a Play pack.
	        if (item.buttonText != null){
	        	holder.btnPlay.setText(item.buttonText);
	        	holder.btnPlay.setVisibility(View.VISIBLE);
	        }else{
	        	holder.btnPlay.setVisibility(View.INVISIBLE);
	        }
	        
	        // innerText alone decides whether the card shows a message or the stats row; the two
	        // are never visible together.
	        if (item.innerText != null){
	        	holder.txtComingSoon.setTextColor(item.textColor);
	        	holder.txtComingSoon.setText(item.innerText);
	        	holder.txtComingSoon.setVisibility(View.VISIBLE);
	        	holder.layPackInfo.setVisibility(View.GONE);
	        }else{
	        	holder.txtStars.setTextColor(item.textColor);
	        	holder.txtCoins.setTextColor(item.textColor);
	        	holder.txtLevels.setTextColor(item.textColor);
	        	
	        	// The Integer fields are unboxed here, so a PackItem needs every numeric field set
	        	// before it is drawn.
	        	holder.txtStars.setText(Integer.toString(item.starsCurrent) + "/" + Integer.toString(item.starsMax));
	        	holder.txtCoins.setText(Integer.toString(item.coins));
	        	holder.txtLevels.setText(Integer.toString(item.levelCurrent) + "/" + Integer.toString(item.levelMax));
	        	
	        	holder.layPackInfo.setVisibility(View.VISIBLE);
	        	holder.txtComingSoon.setVisibility(View.GONE);
	        }
	        
        	// Set on every bind because each pack has its own drawables and a recycled row would
        	// otherwise keep the previous pack's images.
        	holder.imgPackTitle.setImageResource(item.titleRes);
        	holder.layPackMain.setBackgroundResource(item.mainLayoutRes);
        	holder.layPackInner.setBackgroundResource(item.innerLayoutRes);

	        return convertView;
	    }

	    /**
	     * Caches the child views of one row, so getView skips findViewById when a row is reused.
	     */
	    static class ViewHolder {
	        TextView btnPlay;
	        TextView txtStars;
	        TextView txtCoins;
	        TextView txtLevels;
	        TextView txtComingSoon;
	        ImageView imgPackTitle;
	        LinearLayout layPackMain;
	        LinearLayout layPackInner;
	        LinearLayout layPackInfo;
	    }
	}
	/**
	 * Plain holder for one card's display data; populateLogoPacksInfo sets every field on each of
	 * the nine items it builds.
	 */
	private class PackItem {
	     Integer mainLayoutRes;
	     Integer innerLayoutRes;
	     Integer titleRes;
	     Integer starsCurrent;
	     Integer starsMax;
	     Integer coins;
	     Integer levelCurrent;
	     Integer levelMax;
	     Integer textColor;
	     String buttonText;
	     String innerText;
	     Integer packID;
	 }	

	/**
	 * After a gate check, shows the loaded interstitial on about one call in three.
	 */
	public void displayInterstitialAds(){
		
		// Gated by ScratchAndGuessMainActivity.izminaaNSatiOdPustanjeNaUpdate(); when it returns
		// false, no random draw is made and no ad is shown.
		if (!ScratchAndGuessMainActivity.izminaaNSatiOdPustanjeNaUpdate()){
			return;
		}
		
		final int MIN = 1;
		final int MAX = 3;
		// nextInt(3) gives 0 to 2, and adding MIN gives 1 to 3. For example, a draw of 0 gives 1
		// and shows the ad, while draws of 1 or 2 give 2 or 3 and skip it.
		final int randVal = new Random().nextInt(MAX - MIN + 1) + MIN;
		
		if (randVal == 1){
			// If no ad has loaded yet, this call shows nothing and leaves the earlier load
			// running.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
				// A new request right after showing, so the next qualifying call finds a loaded
				// ad.
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		}
	}
}
