/*
 * Shows the levels of one logo pack in a grid, marks each as locked or unlocked, and opens the
 * chosen level's item list. onCreate opens the questions database, and each onResume rebuilds the
 * level list from the questions and answers databases. That list feeds both the grid adapter and
 * the click listener. The pack id arrives as the "currentPack" intent extra. Banner and
 * interstitial ads are set up once, and a 50% roll decides whether an interstitial is shown after
 * a level is opened.
 */
package com.ralverex.scratchguess.logo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverex.scratchguess.logo.classes.SharedPref;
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

public class PackLevelsActivity extends Activity {

DBQuestionsHelper myDbQuestionsHelper;
/**
 * currentPack stays 1 only when the intent has no extras at all; numLevelsInCurrentPack is
 * refreshed on every onResume.
 */
int currentPack = 1, numLevelsInCurrentPack;
GridView gridPackLevels;
TextView txtHeader, txtAllCoins;
/**
 * Static so the static adapter can read it; it must be set in onCreate before the grid draws any
 * cell.
 */
static Typeface typeface;

ArrayList<PackLevelItem> packLevelItems;
PackLevelItemsAdapter packLevelItemsAdapter;

private InterstitialAd interstitialAd;
private AdRequest adRequest;
private AdView adView;

/**
 * One-based number of the last unlocked level found by the latest rebuild; it is never reset, only
 * overwritten for each unlocked level.
 */
int nextLevelToUnlock = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pack_levels);
		
		gridPackLevels = (GridView) findViewById(R.id.gridPackLevels);
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtAllCoins = (TextView) findViewById(R.id.txtAllCoins);
		
		// The typeface is loaded before the text views are styled, since both headers use it right
		// away.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/brlnsb.ttf");
		txtHeader.setTypeface(typeface);
		txtAllCoins.setTypeface(typeface);
		
		// Bundle.getInt gives 0 when the extras exist but lack "currentPack".
		Bundle extras = getIntent().getExtras();
		if (extras!=null) {
			currentPack = extras.getInt("currentPack");
		}
		
		txtHeader.setText(Utility.convertLogoPackIdToString(currentPack));
		
		//Open Database
		if (!prepareDatabase())
			Toast.makeText(this, "Error while opening database !", Toast.LENGTH_LONG).show();
		
		// The listener reads packLevelItems, so clicks depend on onResume having filled that list.
		gridPackLevels.setOnItemClickListener(new PackLevelItemsOnItemClick());
		
		adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);  
	    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
	    LinearLayout layAdMob = (LinearLayout)findViewById(R.id.layAdMob);
	    layAdMob.addView(adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
	    interstitialAd.loadAd(adRequest);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds on every resume, so stars and coins earned in a level show up when the user
		// comes back.
		populatePackLevelItemsFromDatabases();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only if onCreate never reached prepareDatabase.
		if (myDbQuestionsHelper!=null)
		       myDbQuestionsHelper.close();
		adView.destroy();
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
	public void onBackPressed() {
		// Always returns to the pack selector explicitly, rather than relying on the back stack.
		Intent selectPackIntent = new Intent(this, PackSelectorActivity.class);
		startActivity(selectPackIntent);
		finish();
	}
	
	/**
	 * Called while the list holds only the levels before the one being checked, so it measures
	 * stars over earlier levels. Each item is counted as worth 3 stars.
	 */
	private Boolean isLevelLockedByStars(int currentLevel) {
		Boolean isLocked = true;
		int sumStars = 0;
		int numItemsInAllLockedPack = 0;
		for (PackLevelItem packLevelItem : packLevelItems) {
			//Stars sum
			sumStars += packLevelItem.sumStars;
			//Items sum
			numItemsInAllLockedPack += packLevelItem.numItems;
		}
		//Stars percentage
		int percentageStars = 0;
		if (numItemsInAllLockedPack>0) {
			 // Example: 10 items and 17 stars give 1700 / 30 = 56%, which meets the 55% threshold
			 // and unlocks the level.
			 percentageStars = (int)(sumStars * 100.0F / (numItemsInAllLockedPack * 3));
		}
		//Check for unlock
		if (percentageStars>=55)
			isLocked = false;
		
		return isLocked;
	}
	
private void populatePackLevelItemsFromDatabases() {
		
		// The level count comes from the questions database, while progress comes from the answers
		// database opened below and closed after the loop.
		numLevelsInCurrentPack = myDbQuestionsHelper.getNumLevelsForPack(currentPack);
		
		//Open Database
		DBAnswersHelper myDbAnswersHelper = new DBAnswersHelper(this);
		myDbAnswersHelper.open();
		
		//Get total user coins
		int totalUserCoins = SharedPref.restoreTotalUserEarnedCoins(this);
		int totalTapjoyCoins = SharedPref.restoreTotalTapjoyCoins(this);
		// The shown total adds the two stored coin counters.
		txtAllCoins.setText(Integer.toString(totalUserCoins + totalTapjoyCoins));
		
		//Populate Collection for the currentPack
		packLevelItems = new ArrayList<PackLevelsActivity.PackLevelItem>();
		//Whether all items of the previous unlocked level are completed
		Boolean isPreviousLevelCompleted = false;
		//Init counters for stars calculus for nextLevelToUnlock packLevelItem
		int numItemsUnlocked = 0, sumStars = 0;
		// Levels are numbered from 1, so level i is stored at list index i-1.
		for(int i=1; i<=numLevelsInCurrentPack; i++) {			
			
			//Get current level num items
			int numItemsInCurrentLevel = myDbQuestionsHelper.getNumItemsInLevel(currentPack, i);
			//Get sumCoins, stars and done items for current level
			int sumCoins = 0, numItemsDone = 0, sumStarsInLevel = 0;
			// Only answers with at least one star count toward coins, stars and done items.
			Cursor cur = myDbAnswersHelper.getAnswersByPackLevel(currentPack, i);
			if (cur!=null) {
			    if (cur.moveToFirst()) {
			    	do {
			    		int iStars = cur.getInt(cur.getColumnIndex("stars"));
			    		if(iStars>0) {
			    			sumCoins += cur.getInt(cur.getColumnIndex("coins"));
			    			sumStarsInLevel += iStars; 
			    			numItemsDone++;
			    		}			    		
			    	}while (cur.moveToNext());
			    }
			    if (cur!=null)
			        cur.close();
			}			
			PackLevelItem packLevelItem = new PackLevelItem();
			packLevelItem.sumCoins = sumCoins;
			packLevelItem.numItems = numItemsInCurrentLevel;
			// Example: 7 of 12 items done gives 700 / 12 = 58%. The guard stops a division by zero
			// for an empty level.
			if (numItemsInCurrentLevel>0)
				packLevelItem.completedPercentage = (int)(numItemsDone * 100.0F / numItemsInCurrentLevel);
			else
				packLevelItem.completedPercentage = 0;
			packLevelItem.sumStars = sumStarsInLevel;
			
			//Increment counters for stars
			sumStars += packLevelItem.sumStars;
			
			//Check if Locked
			if(packLevelItem.sumStars>0 ||    //Level has ever completed
			   i==1 ||						//First level			
			   isPreviousLevelCompleted ||  //Previous Level is completed
			   !isLevelLockedByStars(i)) { //Enough stars collected
				// Unlocked when the level already has stars, is level 1, follows a fully completed
				// unlocked level, or earlier levels reach 55% of their possible stars.
				packLevelItem.locked = false;
			
				nextLevelToUnlock = i;
				packLevelItem.toastMessage = "";
				numItemsUnlocked += numItemsInCurrentLevel;
				// A level with zero items counts as completed, because 0 equals 0. A locked level
				// leaves this flag unchanged.
				if (numItemsDone==numItemsInCurrentLevel)
					isPreviousLevelCompleted = true;
				else
					isPreviousLevelCompleted = false;
			} else {
				// Locked levels always have zero stars here, so they add nothing to the running
				// star sum.
				packLevelItem.locked = true;
				packLevelItem.toastMessage = "This level is locked";
			}
			
			//Add to levels
			packLevelItems.add(packLevelItem);
		}
			
		//Create Toast Message for nextLevelToUnlock level
		try {
			// The message goes on the item after the last unlocked level, at index
			// nextLevelToUnlock. When that level is the last one, get throws and the catch leaves
			// every message unchanged.
			if (nextLevelToUnlock<=packLevelItems.size() ) {
				//sumStars currently collected so far
				float perc = 55;
				// Stars still needed to reach 55% of the unlocked items. Example: 20 unlocked
				// items and 25 stars give 20*3*0.55 - 25 = 33 - 25 = 8.
				int percentageStars = (int)Math.ceil(numItemsUnlocked * 3.0F * perc / 100.0F - sumStars);
				packLevelItems.get(nextLevelToUnlock).toastMessage = "To unlock level " + Integer.toString(nextLevelToUnlock+1) + 
						" you need " + Integer.toString(percentageStars) + " more stars or all correct" +
						" items from level " + Integer.toString(nextLevelToUnlock);
			}
		} catch(Exception ex) { ex.printStackTrace(); }
	    //Close Database
	    myDbAnswersHelper.close();
	    //Fill adapter
        packLevelItemsAdapter = new PackLevelItemsAdapter(this, packLevelItems);
        // A fresh adapter is built on each rebuild, so it differs from the attached one and
        // setAdapter runs.
        if (gridPackLevels.getAdapter()!=packLevelItemsAdapter)
        	gridPackLevels.setAdapter(packLevelItemsAdapter);
        else
        	packLevelItemsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A failure here does not return false. A create failure is raised as an Error, and an open
	 * failure rethrows the SQLException.
	 */
	private Boolean prepareDatabase() {
		Boolean successStatus = true;
		myDbQuestionsHelper = new DBQuestionsHelper(this);
 
		try {
 			myDbQuestionsHelper.createDataBase();
	 	} catch (IOException ioe) {
	 		successStatus = true;
	 		throw new Error("Unable to create database");
 		}
	 	
	 	try {
	 		myDbQuestionsHelper.openDataBase();
	 	}catch(SQLException sqle){
	 		successStatus = true;
	 		throw sqle;
	 	}
		return successStatus;
	}
	
	/**
	 * Static, so it holds no activity reference. It reads the font through the static typeface
	 * field instead.
	 */
	static private class PackLevelItemsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<PackLevelItem> levelItem;

        public PackLevelItemsAdapter(Context context, ArrayList<PackLevelItem> retArray) {
            mInflater = LayoutInflater.from(context);
            levelItem = retArray;
        }

        @Override
        public int getCount() {
            return levelItem.size();
        }

        @Override
        public Object getItem(int position) {
            return levelItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The view-holder pattern: lookups and font setup happen only when a cell is inflated,
            // and recycled cells reuse the stored holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_pack_level, null);
                holder = new ViewHolder();
                //Init UI
                holder.txtLevelTitle = (TextView) convertView.findViewById(R.id.txtLevelTitle);
                holder.layPackLevelItem = (LinearLayout) convertView.findViewById(R.id.layPackLevelItem);
                holder.txtCoins = (TextView) convertView.findViewById(R.id.txtCoins);
                holder.txtLevelCompleted = (TextView) convertView.findViewById(R.id.txtLevelCompleted);
                holder.imgLocked = (ImageView) convertView.findViewById(R.id.imgLocked);
                //Set fonts
                holder.txtLevelTitle.setTypeface(PackLevelsActivity.typeface);
                holder.txtLevelCompleted.setTypeface(PackLevelsActivity.typeface);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            PackLevelItem packLevelItem = levelItem.get(position);
            
            //LevelTitle
            holder.txtLevelTitle.setText("level " + Integer.toString(position+1) );
            //Check if Locked Level
            if (packLevelItem.locked) {
            	// Both branches set every visibility, background and color, because a recycled
            	// cell may come from a level in the other state.
            	holder.imgLocked.setVisibility(View.VISIBLE);
            	holder.txtCoins.setVisibility(View.GONE);
            	holder.layPackLevelItem.setBackgroundResource(R.drawable.wite_lock_wrap);
            	holder.txtLevelCompleted.setTextColor(Color.parseColor("#cccccc"));
                holder.txtLevelTitle.setTextColor(Color.parseColor("#b2d6e2"));
                //Coins
            	holder.txtCoins.setText(Integer.toString(0));
            	//Completed Percentage
            	holder.txtLevelCompleted.setText(Integer.toString(0) + "% completed");
            }
            else {
            	holder.txtCoins.setVisibility(View.VISIBLE);
            	holder.imgLocked.setVisibility(View.GONE);
            	holder.layPackLevelItem.setBackgroundResource(R.drawable.wite_wrap_stars);
            	holder.txtLevelCompleted.setTextColor(Color.parseColor("#9d9d9d"));
                holder.txtLevelTitle.setTextColor(Color.parseColor("#33a0cc"));
            	//Coins
            	holder.txtCoins.setText(Integer.toString(packLevelItem.sumCoins));
            	//Completed Percentage
   	            holder.txtLevelCompleted.setText(Integer.toString(packLevelItem.completedPercentage) + "% completed");
            }                          
            return convertView;
        }
    
        /**
         * Caches a cell's child views so getView can skip findViewById for recycled cells.
         */
        static class ViewHolder {
        	TextView txtLevelTitle;
        	LinearLayout layPackLevelItem;
        	TextView txtCoins;
        	TextView txtLevelCompleted;
           	ImageView imgLocked;
        }
	}
	
    /**
     * One row per level: coins and stars from starred answers, item count from the questions
     * database, and the toast shown when a locked level is tapped.
     */
    private class PackLevelItem {
    	Integer sumCoins;
    	Integer numItems;
    	Boolean locked;
    	Integer completedPercentage;
    	Integer sumStars;
    	String toastMessage;
    }
    
    public class PackLevelItemsOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Positions match the list order, because the same list backs the adapter.
			if (packLevelItems.get(position).locked) {
    			Toast.makeText(PackLevelsActivity.this, packLevelItems.get(position).toastMessage, Toast.LENGTH_LONG).show();
    			return;
    		}
			//Open next Activity
			Intent levelItemsIntent = new Intent(PackLevelsActivity.this, LevelItemsActivity.class);
			levelItemsIntent.putExtra("currentPack", currentPack);
			// Grid positions are zero-based, so one is added to get the level number.
			levelItemsIntent.putExtra("currentLevel", position+1);
			startActivity(levelItemsIntent);
			// This activity finishes before the ad call. The call still uses this activity's
			// preloaded interstitial.
			finish();
			
			//Display Interstitial advertisement
			displayInterstitialAds();
		}
		
	}
	
public void displayInterstitialAds() {
	//Display ads only when the main activity allows it
    if (!ScratchAndGuessMainActivity.izminaaNSatiOdPustanjeNaUpdate())
        return;
        
	//Display advertisement here
    Random r = new Random();
    // nextInt(2) gives 0 or 1, so randNumber is 1 or 2. The ad shows only on 1, and only if it has
    // finished loading.
    int randNumber = r.nextInt(2) + 1;
    
    //Show the ad with a 50% chance
    if (randNumber==1)
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
}

}
