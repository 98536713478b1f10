/*
 * Shows every question of one pack and level as a grid of tiles, combining the static question
 * rows with saved progress (coins, stars, scratch layer) from the answers database. onCreate reads
 * the pack, level and grid position from the launching intent, opens the questions database, and
 * wires up clicks and ads. onResume then rebuilds the item list and adapter each time the screen
 * comes to the foreground. Tapping a tile serializes the whole list into an intent for
 * GuessActivity along with the tapped index. Back navigates to PackLevelsActivity for the same
 * pack, and the nested adapter draws each tile from the shared levelItems list.
 */
package com.ralverex.scratchguess.logo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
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

import com.ralverex.scratchguess.logo.classes.LevelItem;
import com.ralverex.scratchguess.logo.classes.Utility;
import com.ralverex.scratchguess.logo.db.DBAnswersHelper;
import com.ralverex.scratchguess.logo.db.DBQuestionsHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class LevelItemsActivity extends Activity{

    GridView gridLevel;
    /**
     * These defaults apply only when the intent has no extras bundle; if the bundle exists but
     * lacks a key, getInt yields 0 instead.
     */
    Integer currentLevel = 1;
    Integer currentPack = 1;
    LevelItemsAdapter levelItemsAdapter;
    ArrayList<LevelItem> levelItems;
    TextView txtHeader;
    TextView txtCompleted;
    DBQuestionsHelper myDbQuestionsHelper;
    /**
     * Grid scroll position received as the gridPosition extra; the click handler sends the current
     * one to GuessActivity under the same key, and zero skips restoring.
     */
    Integer previousGridPos = 0;

    /**
     * Loaded once in onCreate and shown at random from displayInterstitialAds.
     */
    private InterstitialAd interstitialAd;

    // Ads
    private AdView adView;
    private AdRequest adRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_items);

        // Set layout font
        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/brlnsb.ttf");

        txtHeader = (TextView)findViewById(R.id.txtHeader);
        txtCompleted = (TextView)findViewById(R.id.txtCompleted);

        txtHeader.setTypeface(font);
        txtCompleted.setTypeface(font);

        gridLevel = (GridView)findViewById(R.id.gridLevel);

        // Fetch the variables sent from previous Activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentPack = extras.getInt("currentPack");
            currentLevel = extras.getInt("currentLevel");
            previousGridPos = extras.getInt("gridPosition");
        }

        // Setting header with pack # and level #
        txtHeader.setText(Utility.convertLogoPackIdToString(currentPack) + " - Level " + Integer.toString(currentLevel));

        if(!prepareDatabase()){
            Toast.makeText(this, "Error while opening database !", Toast.LENGTH_LONG).show();
        }

        // Tile clicks go to LevelItemsOnItemClick, which reads levelItems as last filled by
        // populateItemsInfoFromDatabases.
        gridLevel.setOnItemClickListener(new LevelItemsOnItemClick());

        // Initialize ads
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // The banner is created in code and added to the layAdMob container instead of being
        // declared in the layout.
        LinearLayout layout = (LinearLayout) findViewById(R.id.layAdMob);

        layout.addView(adView);

        // This one request object is used for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        interstitialAd.loadAd(adRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes stars and coins whenever the activity
        // returns to the foreground; it relies on prepareDatabase having run in onCreate, which
        // the lifecycle order ensures.
        populateItemsInfoFromDatabases();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myDbQuestionsHelper != null) {
            myDbQuestionsHelper.close();
        }

        // Clean up ads
        adView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back explicitly starts PackLevelsActivity with the current pack and finishes this one,
        // instead of just popping the stack.
        Intent myIntent = new Intent(LevelItemsActivity.this, PackLevelsActivity.class);
        myIntent.putExtra("currentPack", currentPack);
        startActivity(myIntent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Rebuilds levelItems from scratch: one LevelItem per question row, with coins, stars and
     * scratch path overlaid from the answers row that has the same question id, when one exists.
     * It also totals the earned stars for the completion text and then attaches a new adapter to
     * the grid.
     */
    private void populateItemsInfoFromDatabases(){
        // Query all questions for currentPack and currentLevel
        levelItems = new ArrayList<>();
        Cursor qCursor = myDbQuestionsHelper.getAllQuestionsForPackAndLevel(currentPack, currentLevel);
        int itemsCnt = 0;
        int completedStars = 0;
        int coins;
        int stars;

        if (qCursor != null) {
            // The answers database is opened once for the whole loop and closed after the last
            // row.
            DBAnswersHelper aDB = new DBAnswersHelper(this);
            aDB.open();
            qCursor.moveToFirst();
            do {
                // Reset on each row so values from the previous question cannot carry over.
                coins = 0; // Declare and set defaults
                stars = 0;
                LevelItem li = new LevelItem();

                // Getting all info from static database
                li.setCorrectAnswer1(qCursor.getString(qCursor.getColumnIndex(DBQuestionsHelper.KEY_CORRECT_ANSWER1)));
                li.setCorrectAnswer2(qCursor.getString(qCursor.getColumnIndex(DBQuestionsHelper.KEY_CORRECT_ANSWER2)));
                li.setImage(qCursor.getString(qCursor.getColumnIndex(DBQuestionsHelper.KEY_IMAGE)));
                li.setHint1(qCursor.getString(qCursor.getColumnIndex(DBQuestionsHelper.KEY_HINT1)));
                li.setHint2(qCursor.getString(qCursor.getColumnIndex(DBQuestionsHelper.KEY_HINT2)));
                li.setHint3(qCursor.getString(qCursor.getColumnIndex(DBQuestionsHelper.KEY_HINT3)));
                // The static id is the key that links a question to its row in the answers
                // database.
                li.setStaticDbID(qCursor.getInt(qCursor.getColumnIndex(DBQuestionsHelper.KEY_ID)));
                li.setPack(currentPack);
                li.setLevel(currentLevel);

                // Getting info from ANSWERS database (coins and stars)
                Cursor aCursor = aDB.getAnswerByQuestionId(li.getStaticDbID());
                // An answers row exists only for questions that already have saved progress;
                // without one the item gets zero coins and stars and its scratch path is not set.
                if (aCursor.moveToFirst()) {
                    coins = aCursor.getInt(aCursor.getColumnIndex("coins"));
                    stars = aCursor.getInt(aCursor.getColumnIndex("stars"));
                    li.setCoins(coins);
                    li.setStars(stars);
                    // Get the scratch layer if it's saved
                    byte[] b = aCursor.getBlob(aCursor.getColumnIndex("path"));
                    li.setScratchPath(b);

                    completedStars += stars;
                } else {
                    li.setCoins(0);
                    li.setStars(0);
                }

                // Update item completion status
                if ((li.getStars() > 0)) {
                    li.setAnswered(true);
                } else {
                    li.setAnswered(false);
                }
                levelItems.add(li);
                if (aCursor != null) {
                    aCursor.close();
                }
                itemsCnt++;
            } while (qCursor.moveToNext());

            // Close open resources
            if (qCursor != null) {
                qCursor.close();
            }
            aDB.close();
        }

        // Update Items Completed
        txtCompleted.setText(Integer.toString(completedStars) + "/" + Integer.toString(itemsCnt * 3));


        // Now let's put all this data into the Adapter
        levelItemsAdapter = new LevelItemsAdapter(getApplicationContext(), levelItems);

        // Link the adapter to the grid
        if (gridLevel.getAdapter() != levelItemsAdapter) {
            gridLevel.setAdapter(levelItemsAdapter);
        } else {
            levelItemsAdapter.notifyDataSetChanged();
        }

        // Scrolls the grid back to the position received in the intent extras.
        if (!previousGridPos.equals(0)) { // Restore the previous grid position
            gridLevel.setSelection(previousGridPos);
        }
    }

    /**
     * Decodes a pack image from assets at imgs/<packId>/<trimmed name>.jpg at one eighth of its
     * width and height (inSampleSize 8), so an 800x800 image becomes 100x100. If opening or
     * decoding fails, it falls back to the avatar drawable.
     */
    private static Bitmap getBitmapFromAsset(Context context, String imageName, Integer packId) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inDither = false;
        options.inSampleSize = 8;
        Rect r = new Rect();

        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open("imgs/" + Integer.toString(packId) + "/" + imageName.trim() + ".jpg");
            bitmap = BitmapFactory.decodeStream(is, r, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_avatar);
        }

        return (bitmap);
    }


    /**
     * Passes GuessActivity the whole serialized item list, the tapped index and the first visible
     * grid position, then finishes this activity before possibly showing an interstitial.
     */
    public class LevelItemsOnItemClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent myIntent = new Intent(LevelItemsActivity.this, GuessActivity.class);
            myIntent.putExtra("levelItemsList", Utility.serializeObject(levelItems));
            myIntent.putExtra("currentItem", position);
            myIntent.putExtra("gridPosition", gridLevel.getFirstVisiblePosition());
            startActivity(myIntent);
            finish();

            displayInterstitialAds();
        }
    }

    /**
     * Renders each LevelItem as a tile with an image, a coin count and a star strip, reusing
     * recycled views through a ViewHolder kept in the view's tag.
     */
    private static class LevelItemsAdapter extends BaseAdapter {
        Context context;
        private ArrayList<LevelItem> levelItem;
        private LayoutInflater mInflater;

        public LevelItemsAdapter(Context c, ArrayList<LevelItem> items) {
            mInflater = LayoutInflater.from(c);
            levelItem = items;
            context = c;
        }

        @Override
        public int getCount() {
            return levelItem.size();
        }

        @Override
        public Object getItem(int i) { return levelItem.get(i); }

        /**
         * The list position doubles as the item id.
         */
        @Override
        public long getItemId(int i) { return i; }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;

            // Inflates and looks up child views only when the grid has no recycled view to offer.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_level, null);
                holder = new ViewHolder();
                holder.txtCoins = (TextView) convertView.findViewById(R.id.txtCoins);
                holder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
                holder.imgStars = (ImageView) convertView.findViewById(R.id.imgStars);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LevelItem currentLevelItem = levelItem.get(i);

            // Only answered items reveal the real image, decoded from assets on each bind.
            // Unanswered ones show a placeholder that depends on whether a scratch layer was
            // saved, and always show 0 coins.
            if (currentLevelItem.getAnswered()) {
                Bitmap bmp = getBitmapFromAsset(context, currentLevelItem.getImage(), currentLevelItem.getPack());
                holder.imgAvatar.setImageBitmap(bmp);
                holder.txtCoins.setText(Integer.toString(currentLevelItem.getCoins()));
            } else {
                if (currentLevelItem.getScratchPath() == null) {
                    holder.imgAvatar.setImageResource(R.drawable.img_avatar);
                } else {
                    holder.imgAvatar.setImageResource(R.drawable.img_avatar_scratch);
                }
                holder.txtCoins.setText("0");
            }

            // The star count from 0 to 3 selects the matching star drawable.
            switch (currentLevelItem.getStars()) {
                case 0: holder.imgStars.setImageResource(R.drawable.ic_grey_stars); break;
                case 1: holder.imgStars.setImageResource(R.drawable.ic_gold_stars_1); break;
                case 2: holder.imgStars.setImageResource(R.drawable.ic_gold_stars_2); break;
                case 3: holder.imgStars.setImageResource(R.drawable.ic_gold_stars_3); break;
            }

            return convertView;
        }
        static class ViewHolder {
            TextView txtCoins;
            ImageView imgAvatar;
            ImageView imgStars;
        }
    }

    /**
     * Copies the questions database into place if needed and opens it, leaving the helper in
     * myDbQuestionsHelper for queries and for onDestroy. A failed create becomes an Error and a
     * failed open rethrows the SQLException, so any value it returns is true.
     */
    private Boolean prepareDatabase() {
        Boolean success = false;
        myDbQuestionsHelper = new DBQuestionsHelper(this);

        try {
            myDbQuestionsHelper.createDataBase();
        } catch (IOException ioe) {
            success = true;
            throw new Error("Unable to create database");
        }

        try {
            myDbQuestionsHelper.openDataBase();
            success = true;
        } catch (SQLException sqle) {
            success = true;
            throw sqle;
        }

        return success;
    }

    /**
     * Shows the interstitial on about half of the calls (a random 1 or 2, shown on 1). It does so
     * only when ScratchAndGuessMainActivity.izminaaNSatiOdPustanjeNaUpdate() returns true and the
     * ad has finished loading.
     */
    public void displayInterstitialAds() {

        if (!ScratchAndGuessMainActivity.izminaaNSatiOdPustanjeNaUpdate()) return;

        Random r = new Random();

        int randNumber = r.nextInt(2) + 1;
        if (randNumber == 1) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
}
