/*
 * Runs one round of a scratch-and-guess logo game: the player scratches a covered logo image,
 * types its name, and earns coins and stars. onCreate reads the level's items and start index from
 * the intent, restores the hint and coin balances from SharedPref, opens the answers and questions
 * databases and loads the ads. The first focus gain records the scratch area's width, and only
 * then does populateNextItem load an item, because the logo bitmap is scaled to that width.
 * onCheckClick scores the answer, stores coins and stars, and opens a result popup whose Next
 * button moves on to the next unanswered item. The hint popups spend hints and lower the star
 * count, and the buy popup trades coins for hints; numStars, numUsedHintsForThisItem, showFirsHint
 * and useHintsList carry this per-item hint state between these steps.
 */
package com.ralverex.scratchguess.logo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverex.scratchguess.logo.classes.Constants;
import com.ralverex.scratchguess.logo.classes.ImageViewDraw;
import com.ralverex.scratchguess.logo.classes.LevelItem;
import com.ralverex.scratchguess.logo.classes.SharedPref;
import com.ralverex.scratchguess.logo.classes.Utility;
import com.ralverex.scratchguess.logo.db.DBAnswersHelper;
import com.ralverex.scratchguess.logo.db.DBQuestionsHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GuessActivity extends Activity  {


    /**
     * Questions helper is created and opened in prepareDatabase and supplies item counts per
     * level. The answers helper is opened in onCreate and stores each item's coins, stars and
     * scratch path. onDestroy closes both.
     */
    DBQuestionsHelper myDbQuestionsHelper;
    DBAnswersHelper myDbAnswersHelper;

    final Handler mTapjoyHandler = new Handler();
    private Handler mHandler;

    /**
     * layScratchLayout holds the scratch view, and its measured width sets the logo bitmap size.
     * layPopupShadow is made visible when any popup opens and hidden by that popup's dismiss
     * listener.
     */
    LinearLayout layScratchLayout,
            layPopupShadow;

    /**
     * The popup text views at the end are fields because the hint and buy listeners update them
     * after the popup that owns them has been built.
     */
    TextView    txtAnsweredHeader,
                txtAnswered,
                txtCoinsHeader,
                txtCoins,
                txtLevelHeader,
                txtLevel,
                txtHeader,
                txtHintsLeftPopupUse,
                txtItemHintsUsedPopupUse,
                txtTotalCoinsAvailablePopupBuy,
                txtHintsLeftPopupBuy;

    Button      btnClear,
                btnCheck,
                btnHints,
                btnBuyHints,
                btnShop,
                btnReport;

    /**
     * Rebuilt for each unanswered item in populateNextItem. getScratchedCoins renders it and
     * onBackPressed reads its scratch path, so both depend on the current item having gone through
     * that branch.
     */
    ImageViewDraw   imageViewDraw;

    EditText    edtUserAnswer,
                edtUserComment;

    /**
     * Each popup is rebuilt every time its initiate method runs, and its button listeners act only
     * while isShowing() is true.
     */
    PopupWindow popupCorrectAnswer,
                popupUseHints,
                popupBuyHints,
                popupRateUs,
                popupReportItem;

    /**
     * showFirsHint becomes true once the free first hint has been added for the current item, so
     * reopening the hint popup does not charge again. isSizeMeasuredForThisItem and
     * populateItemFirstTime let the focus handler measure the layout and load the first item only
     * once.
     */
    Boolean     isRunnableRunning      = false,
                showFirsHint           = false,
                isSizeMeasuredForThisItem =false,
                populateItemFirstTime   = true;

    static Typeface tf;

    /**
     * The current item's logo scaled to scratchLayoutWidth square; it becomes the layout
     * background once the item is answered.
     */
    Bitmap      currentBitmap;

    /**
     * Lower-cased word lists built by convertStringToArrayList. The second answer list is null
     * when the item has no second answer.
     */
    ArrayList<String>   itemFirstAnswerFromDB,
                        itemSecondAnswerFromDB,
                        itemAnswerFromUserInput;

    /**
     * numStars starts at 3 and drops to 2 and then 1 as hints 2 and 3 are shown.
     * numUsedHintsForThisItem counts hints shown, including the first, and stays between 1 and 3.
     * totalCoinsAvailable is totalUserEarnedCoins plus totalTapjoyCoins, and lastCoinsToSpend is
     * the cost of the latest purchase.
     */
    Integer   	numStars                   = 3,
                numHintsAvalible           = Constants.START_NUM_HINTS,
                numUsedHintsForThisItem    = 1,
                numAllItems,
                numAnsweredItems,
                currentReportIndex             = 0,
                previousGridPos                 = 0,
                currentItemPosInItemsList      = 0,
                totalUserEarnedCoins           = 0,
                totalTapjoyCoins                = 0,
                totalCoinsAvailable             = 0,
                lastCoinsToSpend                = 0,
                scratchLayoutWidth              = 0;


    /**
     * currentLevelItem is the same object as levelItems.get(currentItemPosInItemsList), so flags
     * set on it, such as answered, are seen when the Next listener scans levelItems.
     */
    LevelItem currentLevelItem;
    ArrayList<LevelItem> levelItems;
    private AdView adView;
    private InterstitialAd interstitialAd;

    Spinner spiReportQuestion;
    private AdRequest adRequest;

    /**
     * buyHintsList is rebuilt whenever the buy popup opens, and the item click listener indexes it
     * by list position. useHintsList keeps the hints shown for the current item across popup
     * openings.
     */
    ArrayList<BuyHintsItem> buyHintsList;
    ArrayList<UseHintsItem> useHintsList;
    UseHintsListAdapter useHintsListAdapter;

    /**
     * The hint list exists from construction and is only cleared, never replaced, so every
     * UseHintsListAdapter built for it reads the live list.
     */
    public GuessActivity(){
        useHintsList = new ArrayList<UseHintsItem>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_item);

        // Static so that the static nested list adapters, which have no activity reference, can
        // apply the same font.
        tf = Typeface.createFromAsset(getAssets(), "fonts/brlnsb.ttf");

        itemFirstAnswerFromDB = new ArrayList<String>();
        itemSecondAnswerFromDB = new ArrayList<String>();
        itemAnswerFromUserInput = new ArrayList<String>();

        // Opened before anything else because populateNextItem and onCheckClick query and write
        // it.
        myDbAnswersHelper = new DBAnswersHelper(this);
        myDbAnswersHelper.open();

        // Keeps the soft keyboard hidden when the screen opens, so the scratch area is not
        // covered.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        layScratchLayout = (LinearLayout)this.findViewById(R.id.layScratchLayout);
        layPopupShadow = (LinearLayout)this.findViewById(R.id.layPopupShadow);
        txtAnsweredHeader = (TextView)this.findViewById(R.id.txtAnsweredHeader);
        txtAnswered = (TextView)this.findViewById(R.id.txtAnswered);
        txtCoinsHeader = (TextView)this.findViewById(R.id.txtCoinsHeader);
        txtCoins = (TextView)this.findViewById(R.id.txtCoins);
        txtLevelHeader = (TextView)this.findViewById(R.id.txtLevelHeader);
        txtLevel = (TextView)this.findViewById(R.id.txtLevel);
        txtHeader = (TextView)this.findViewById(R.id.txtHeader);
        btnClear = (Button)this.findViewById(R.id.btnClear);
        btnCheck = (Button)this.findViewById(R.id.btnCheck);
        btnHints = (Button)this.findViewById(R.id.btnHints);
        btnBuyHints = (Button)this.findViewById(R.id.btnBuyHints);
        btnReport = (Button)this.findViewById(R.id.btnReport);
        btnShop = (Button)this.findViewById(R.id.btnShop);
        edtUserAnswer =(EditText)this.findViewById(R.id.edtUserAnswer);

        edtUserAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                // The keyboard's Go key checks the answer the same way the Check button does.
                if(actionId==EditorInfo.IME_ACTION_GO){
                    onCheckClick(null);
                    // Returning true consumes the Go action so the editor does not also handle it.
                    return true;
                }
                return false;
            }
        });

        mHandler = new Handler();
        setElementsFont();

        currentLevelItem = new LevelItem();
        levelItems = new ArrayList<LevelItem>();
        // levelItemsList is a serialized byte array turned back into the level's items.
        // currentItem is the index to show first, and gridPosition is handed back to
        // LevelItemsActivity on back press. Without extras levelItems stays empty, so callers must
        // supply them before focus triggers populateNextItem.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            levelItems = (ArrayList<LevelItem>)Utility.deserializeObject(extras.getByteArray("levelItemsList"));
            currentItemPosInItemsList = extras.getInt("currentItem");
            previousGridPos = extras.getInt("gridPosition");
        }

        // The hint balance is persisted, so purchases and spending carry over between sessions.
        numHintsAvalible = SharedPref.restoreNumHints(this);

        // A pending free-coins offer pays out once. If the player clicked it and the other app's
        // package is now installed, 50 coins are added to the stored earned total and the flag is
        // cleared so the reward is not repeated. Otherwise the flag stays true and the check runs
        // again on the next launch.
        if(  SharedPref.restoreClickedOnFreeCoinsOffer(this) &&
            SharedPref.restoreShowFreeCoinsOfferAgain(this)) {
            if(Utility.isAppInstalled("com.flexsolutions.diggi.android", this)) {
                totalUserEarnedCoins = SharedPref.restoreTotalUserEarnedCoins(this);
                SharedPref.saveTotalUserEarnedCoins(totalUserEarnedCoins + 50, this);
                SharedPref.saveShowFreeCoinsOfferAgain(false, this);
                Toast.makeText(this, "Reward 50 Free Coins !", Toast.LENGTH_LONG).show();
            } else {
                SharedPref.saveShowFreeCoinsOfferAgain(true, this);
            }
        }

        // Read again after the offer check so a 50-coin reward is already included. For example,
        // 120 stored plus 50 gives 170 here.
        totalUserEarnedCoins = SharedPref.restoreTotalUserEarnedCoins(this);
        totalTapjoyCoins = SharedPref.restoreTotalTapjoyCoins(this);
        totalCoinsAvailable = totalUserEarnedCoins+totalTapjoyCoins;
        btnShop.setText(Integer.toString(totalCoinsAvailable));

        // Chooses whether the hint-count button or the buy-hints button is shown for the restored
        // balance.
        setHintsButtons();

        // prepareDatabase must run before the first item is loaded, since populateNextItem asks
        // the questions helper for the level's item count.
        if(!prepareDatabase()){
            Toast.makeText(this, "Error while opening database !", Toast.LENGTH_LONG).show();
        }
//Ad Mob set
        adRequest = new AdRequest.Builder().build();

        // The same AdRequest serves the banner and every interstitial load, including the reloads
        // in displayInterstitialAds.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");
        LinearLayout layAdMob = (LinearLayout)findViewById(R.id.layAdMob);
        layAdMob.addView(adView);
        adView.loadAd(adRequest);

        // Loaded here so an interstitial can already be ready when the first Next tap calls
        // displayInterstitialAds.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(adRequest);
    }

    public void displayInterstitialAds(){
        // Nothing is shown unless ScratchAndGuessMainActivity.izminaaNSatiOdPustanjeNaUpdate()
        // returns true.
        if(!ScratchAndGuessMainActivity.izminaaNSatiOdPustanjeNaUpdate()) return;
        int startNum  = 1;
        int endNum  = 1;
        Random r = new Random();
        int generatedNum =  r.nextInt(endNum) + startNum;

        // Shows the loaded interstitial and then replaces it with a fresh one that starts loading
        // with the shared request, so a later call has its own ad. If no ad has finished loading,
        // nothing happens.
        if(generatedNum==1 && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd = new InterstitialAd(GuessActivity.this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Null checks cover the case where a helper was never created.
        if(myDbAnswersHelper!=null)myDbAnswersHelper.close();
        if(myDbQuestionsHelper!=null) myDbQuestionsHelper.close();
        adView.destroy();
    }

    public void onClearClick(View v){
        edtUserAnswer.setText("");
    }

    public void onShopClick(View v){
        initiateBuyHintPopup();
    }



    /**
     * Runs only for an unanswered item; for an answered one it just shows a toast.
     */
    public void onCheckClick(View v) {

        if(!currentLevelItem.getAnswered()) {
            Boolean isCorrectAnswer = false;
            Boolean isCorrectAnswerFromSecondCaption = false;
            String userAnswer = edtUserAnswer.getText().toString().trim();

            // Trimmed input is split into lower-cased words. For example, "Coca, Cola!" becomes
            // [coca, cola].
            itemAnswerFromUserInput = convertStringToArrayList(userAnswer);

            // checkForCorrectAnswer sorts both lists in place, so the similarity percentage below
            // is computed on the sorted, space-joined words. Matching words in any order, for
            // example "cola coca", therefore scores as an exact match.
            isCorrectAnswer = checkForCorrectAnswer(itemFirstAnswerFromDB, itemAnswerFromUserInput);
            int accuracyFromFirstCaption = Utility.getStringSimilarityPercentage(
                                            convertArrayListToItemName(itemAnswerFromUserInput).trim(),
                                            convertArrayListToItemName(itemFirstAnswerFromDB).trim());

            int accuracyFromSecondCaption = 0;
            // The second answer is compared only when the item has one. Otherwise its accuracy
            // stays 0 and cannot win the comparison below.
            if (itemSecondAnswerFromDB != null) {
                isCorrectAnswerFromSecondCaption = checkForCorrectAnswer(itemSecondAnswerFromDB, itemAnswerFromUserInput);
                accuracyFromSecondCaption = Utility.getStringSimilarityPercentage(
                        convertArrayListToItemName(itemAnswerFromUserInput).trim(),
                        convertArrayListToItemName(itemSecondAnswerFromDB).trim());
            }

            // The better of the two similarity scores is used. For example, 62 from the first
            // answer and 91 from the second gives 91.
            int usedAccuracy = accuracyFromFirstCaption;
            if(accuracyFromFirstCaption<accuracyFromSecondCaption){
                usedAccuracy = accuracyFromSecondCaption;
            }

            // Accepts an exact word match against either answer, or a similarity at or above
            // Constants.CORRECT_ANSWER_PERCENAGE.
            if (isCorrectAnswer || isCorrectAnswerFromSecondCaption || usedAccuracy >= Constants.CORRECT_ANSWER_PERCENAGE) {

                // Coins are worked out first, while imageViewDraw still holds the player's
                // scratching, because the layout is changed to the full logo further down.
                Integer scratchedCoins = getScratchedCoins();

                // A toast with the accuracy appears only for answers accepted by similarity rather
                // than as a perfect match.
                if (usedAccuracy >= Constants.CORRECT_ANSWER_PERCENAGE && usedAccuracy!=100) {
                    displayCorrectWrongToast(true, usedAccuracy);

                }

                // The stars come from numStars, which the hint popups lowered. The last argument,
                // the scratch path, is passed as null for an answered item.
                currentLevelItem.setCoins(scratchedCoins);
                currentLevelItem.setStars(numStars);
                myDbAnswersHelper.insertOrUpdateAnsware(currentLevelItem.getStaticDbID(),
                        currentLevelItem.getPack(),
                        currentLevelItem.getLevel(),
                        currentLevelItem.getCoins(),
                        currentLevelItem.getStars(),
                        null);

                // Earned coins are persisted at once, and the shop button shows earned plus
                // numTapjoy coins through totalCoinsAvailable.
                totalUserEarnedCoins += scratchedCoins;
                SharedPref.saveTotalUserEarnedCoins(totalUserEarnedCoins, this);
                totalCoinsAvailable = totalUserEarnedCoins + totalTapjoyCoins;
                btnShop.setText(Integer.toString(totalCoinsAvailable));

                // Setting answered on the shared LevelItem makes the Next scan skip this item and
                // blocks a second check.
                currentLevelItem.setAnswered(true);
                InputMethodManager inputManager = (InputMethodManager)
                        this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(edtUserAnswer.getWindowToken(), 0);

                // Reveals the whole logo as the layout background and replaces the player's text
                // with the stored first answer.
                layScratchLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), currentBitmap));
                edtUserAnswer.setText(currentLevelItem.getCorrectAnswer1());
                txtCoins.setText(Integer.toString((currentLevelItem.getCoins())));
                // numAnsweredItems was read when the item was loaded, before this answer was
                // saved, so one is added. For example, 4 of 12 becomes "5/12".
                txtAnswered.setText(Integer.toString(numAnsweredItems + 1) + "/" + Integer.toString(numAllItems));
                //Initiate POPUP

                initiateCorrectAnswerPopup();
            } else {
                // Empty input gets a prompt instead of an accuracy toast.
                if (userAnswer.equals("") && userAnswer != null) {
                    Toast.makeText(this, "Enter your answer!", Toast.LENGTH_LONG).show();
                } else {
                    displayCorrectWrongToast(false, usedAccuracy);
                }
            }
        } else {

            Toast.makeText(this, "You already answered correct this item!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Joins the words, each followed by a space, so [coca, cola] gives "coca cola " and callers
     * trim it. If the loop throws, the text built so far is returned, which is "" for a null list.
     */
    private String convertArrayListToItemName(ArrayList<String> arrayList){
        String name="";
        try {
            for (String word : arrayList) {
                name = name + word + " ";
            }
        }catch(Exception e){

        }
        return name;
    }

    public void OnHintClick(View v){
        // Hints are offered only while the item is still unanswered.
        if(!currentLevelItem.getAnswered()) {
            initiateUseHintPopup();
        }
    }

    public void OnBuyHintClick(View v){
        initiateBuyHintPopup();
    }

    public void onAskFriendsClick(View v){
        // Enables the drawing cache on the whole scratch screen and passes the cached image to
        // saveBitmap, which writes it out and shares it.
        LinearLayout layScreen = (LinearLayout) this.findViewById(R.id.layScratchScreen);
        layScreen.setDrawingCacheEnabled(true);
        saveBitmap(layScreen.getDrawingCache());
    }


    public void saveBitmap(Bitmap bitmap) {
        // Every call writes the same file under the external storage Pictures folder, replacing
        // the previous screenshot.
        String imagePath = Environment.getExternalStorageDirectory() + File.separator + "Pictures/screenshot.png";
        File imageFile = new File(imagePath);

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // The quality value 20 has no effect on PNG output, which is lossless. Write errors
            // are only logged, and in that case nothing is shared.
            bitmap.compress(Bitmap.CompressFormat.PNG, 20, fos);
            fos.flush();
            fos.close();
            shareScreenLogoHelp(imagePath);

        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }
    private void shareScreenLogoHelp(String imagePath) {
        Uri uri = Uri.parse("file://"+imagePath);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT,"Please help me with this logo!  https://share.example/logo-help");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Ask Friend For Help"));

    }

    @Override
    public void onBackPressed(){
        //Save...
        if(!currentLevelItem.getAnswered()) {
            // An unanswered item's scratching is stored as bytes with 0 stars, so it can be
            // redrawn through drawPathFromDatabase when the item is opened again. If there is no
            // path, nothing is written.
            byte[] dataToStore = imageViewDraw.getPathAsByte();
            if(dataToStore!=null){
                currentLevelItem.setStars(0);
                myDbAnswersHelper.insertOrUpdateAnsware(
                        currentLevelItem.getStaticDbID(),
                        currentLevelItem.getPack(),
                        currentLevelItem.getLevel(),

                        currentLevelItem.getCoins(),
                        currentLevelItem.getStars(),
                        dataToStore);
            }
        }

        // Returns to the level's item grid with the pack, level and saved grid position, then
        // finishes this screen so it is not left on the back stack.
        Intent levelItemsActivity = new Intent(GuessActivity.this, LevelItemsActivity.class);
        levelItemsActivity.putExtra("currentPack",currentLevelItem.getPack());
        levelItemsActivity.putExtra("currentLevel",currentLevelItem.getLevel());
        levelItemsActivity.putExtra("gridPosition",previousGridPos);
        startActivity(levelItemsActivity);
        this.finish();
        super.onBackPressed();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views have no width before their first layout, and focus is the first point where the
        // scratch area's width can be read. The flag limits this to one measurement per item, and
        // populateNextItem clears it again.
        if(hasFocus && !isSizeMeasuredForThisItem){
            scratchLayoutWidth = layScratchLayout.getWidth();
            isSizeMeasuredForThisItem = true;
            // Only the first item is loaded from here. Later items are loaded by the Next listener
            // using the width already stored.
            if(populateItemFirstTime) {
                populateItemFirstTime = false;
                populateNextItem();
            }
        }
    }

    private void populateNextItem(){

        // Clearing the flag lets the next focus gain measure the scratch area again.
        isSizeMeasuredForThisItem = false;
        currentLevelItem = levelItems.get(currentItemPosInItemsList);

        layScratchLayout.removeAllViews();
        // Counts come from both databases: answered items for this pack and level, and all items
        // in the level. They feed the "answered/total" header.
        numAnsweredItems = myDbAnswersHelper.getNumAnswersByPackLevel(
                currentLevelItem.getPack(),
                currentLevelItem.getLevel());
        numAllItems = myDbQuestionsHelper.getNumItemsInLevel(currentLevelItem.getPack(), currentLevelItem.getLevel());
        txtAnswered.setText(Integer.toString(numAnsweredItems) + "/" + Integer.toString(numAllItems));
        txtLevel.setText(Integer.toString(currentLevelItem.getLevel()));
        txtHeader.setText(Utility.convertLogoPackIdToString(currentLevelItem.getPack()));

        // Needs scratchLayoutWidth already set, since the asset is scaled to a square of that
        // size.
        currentBitmap = getBitmapFromAsset(currentLevelItem.getImage());
        // An answered item shows the whole logo and its answer. An unanswered one gets the cover
        // background, a new scratch view over the bitmap, zero coins and any saved scratch path
        // redrawn.
        if (currentLevelItem.getAnswered()) {
            layScratchLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(),currentBitmap));
            edtUserAnswer.setText(currentLevelItem.getCorrectAnswer1());
        } else {
            edtUserAnswer.setText("");
            layScratchLayout.setBackgroundResource(R.drawable.scratching_fild);
            currentLevelItem.setCoins(0);
            imageViewDraw = new ImageViewDraw(this, currentBitmap);
            imageViewDraw.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            imageViewDraw.setImageBitmap(currentBitmap);

            if(currentLevelItem.getScratchPath()!=null) {
                imageViewDraw.drawPathFromDatabase(currentLevelItem.getScratchPath());
            }
            layScratchLayout.addView(imageViewDraw);
        }
        txtCoins.setText(Integer.toString((currentLevelItem.getCoins())));
        itemFirstAnswerFromDB = convertStringToArrayList(currentLevelItem.getCorrectAnswer1());
        // An empty second answer leaves the list null, which makes onCheckClick skip the second
        // comparison.
        if(currentLevelItem.getCorrectAnswer2().equals("") || currentLevelItem.getCorrectAnswer2() ==null ){
            itemSecondAnswerFromDB = null;
        } else {
            itemSecondAnswerFromDB = convertStringToArrayList(currentLevelItem.getCorrectAnswer2());
        }

        // Runs the milestone check one second later on the main thread, through a new Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkForRateUsAndAdsOfferDialog();
            }
        }, 1000);

    }

    /**
     * Acts only at certain totals of correct answers across all levels. At 7, 15 and 30 it shows
     * the rate popup, and at 10, 20 and 40 it opens OfferActivity. The last handled total is
     * saved, so loading several items at the same total triggers the action once.
     */
    private void checkForRateUsAndAdsOfferDialog(){

        int numCorrectAnswers = myDbAnswersHelper.getTotalNumCorrectAnswers();
        switch(numCorrectAnswers)
        {
            case 7:
                Boolean showRateUsAgain = SharedPref.restoreShowRateUsAgain(this);
                int oneTimeShowRateUs = SharedPref.restoreOneTimeShowRateUsAgain(this);
                // Shown only if the player has not opted out and this milestone was not already
                // handled. The milestone is recorded after the popup opens.
                if(showRateUsAgain && oneTimeShowRateUs !=numCorrectAnswers) {
                    //Rate us
                    initiateRateUsPopup();
                    SharedPref.saveOneTimeShowRateUsAgain(numCorrectAnswers,this);
                }
                break;
            case (10):
                oneTimeShowRateUs = SharedPref.restoreOneTimeShowRateUsAgain(this);
                Boolean showOfferAgain = SharedPref.restoreShowFreeCoinsOfferAgain(this);
                // The milestone is recorded even when the other app is already installed, so the
                // check does not repeat; the offer screen opens only when that app is absent.
                if(oneTimeShowRateUs !=numCorrectAnswers && showOfferAgain) {

                    SharedPref.saveOneTimeShowRateUsAgain(numCorrectAnswers,this);

                    if(!Utility.isAppInstalled("com.flexsolutions.diggi.android", this)) {
                        Intent goToOfferScreen = new Intent(this, OfferActivity.class);
                        startActivity(goToOfferScreen);
                    }
                }
                break;
            case (15):
                //Rate please
                showRateUsAgain = SharedPref.restoreShowRateUsAgain(this);
                oneTimeShowRateUs = SharedPref.restoreOneTimeShowRateUsAgain(this);
                if(showRateUsAgain && oneTimeShowRateUs !=numCorrectAnswers) {
                    initiateRateUsPopup();
                    SharedPref.saveOneTimeShowRateUsAgain(numCorrectAnswers,this);
                }

                break;
            case (20):
                //Diggi
                oneTimeShowRateUs = SharedPref.restoreOneTimeShowRateUsAgain(this);
                showOfferAgain = SharedPref.restoreShowFreeCoinsOfferAgain(this);
                if(oneTimeShowRateUs !=numCorrectAnswers && showOfferAgain) {

                    SharedPref.saveOneTimeShowRateUsAgain(numCorrectAnswers,this);

                    if(!Utility.isAppInstalled("com.flexsolutions.diggi.android", this)) {
                        Intent goToOfferScreen = new Intent(this, OfferActivity.class);
                        startActivity(goToOfferScreen);
                    }
                }
                break;
            case (30):
                showRateUsAgain = SharedPref.restoreShowRateUsAgain(this);
                oneTimeShowRateUs = SharedPref.restoreOneTimeShowRateUsAgain(this);
                if(showRateUsAgain && oneTimeShowRateUs !=numCorrectAnswers) {
                    initiateRateUsPopup();
                    SharedPref.saveOneTimeShowRateUsAgain(numCorrectAnswers,this);
                }
                break;
            case (40):
                oneTimeShowRateUs = SharedPref.restoreOneTimeShowRateUsAgain(this);
                showOfferAgain = SharedPref.restoreShowFreeCoinsOfferAgain(this);
                if(oneTimeShowRateUs !=numCorrectAnswers  && showOfferAgain )
                {
                    SharedPref.saveOneTimeShowRateUsAgain(numCorrectAnswers,this);

                    if(!Utility.isAppInstalled("com.flexsolutions.diggi.android", this)) {
                        Intent goToOfferScreen = new Intent(this, OfferActivity.class);
                        startActivity(goToOfferScreen);
                    }
                }
                break;
            default:
                break;
        }


    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already have a
     * non-zero width and height, since Bitmap.createBitmap rejects zero sizes.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getWidth(), v.getHeight());
        v.draw(c);
        return b;
    }

    /**
     * Counts every pixel whose ARGB value is not 0 in a render of the scratch view and turns that
     * share of the image into coins. For example, 40000 such pixels in a 400 by 400 view is 25
     * percent, which is passed to Utility.convertPercentsToCoins.
     */
    private Integer getScratchedCoins(){
        Bitmap bitmap = loadBitmapFromView(imageViewDraw);
        final int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();
        final int wholeArea = imageWidth * imageHeight;
        int scratchedArea = 0;
        // The outer loop walks rows and the inner loop walks columns, and getPixel takes column
        // then row, so every pixel is visited exactly once.
        for (int x = 0; x < imageHeight; x++) {
            for (int y= 0; y < imageWidth; y++) {
                int color = bitmap.getPixel(y, x);
                if (color != 0) {
                    scratchedArea++;
                }
            }
        }
        // Floating-point division avoids integer truncation until the cast. For example, 39999 of
        // 160000 gives 24.99, which becomes 24.
        float percent = scratchedArea * 100.0F / (wholeArea);

        return Utility.convertPercentsToCoins((int)percent);
    }

    private Bitmap getBitmapFromAsset(String strName)
    {
        AssetManager assetManager = getAssets();
        InputStream istr = null;
        Bitmap  bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false decodes the asset at its own pixel size, ignoring screen density; the
        // only resize is the explicit square scaling below.
        options.inScaled = false;

        Rect rect = new Rect();

        try {
            // Assets live at imgs/<pack id>/<image name>.jpg, with surrounding spaces trimmed from
            // the name.
            istr = assetManager.open("imgs/" + Integer.toString(currentLevelItem.getPack()) + "/" +strName.trim()+".jpg");
            bitmap = BitmapFactory.decodeStream(istr, rect, options);
            bitmap = Bitmap.createScaledBitmap(bitmap, scratchLayoutWidth,scratchLayoutWidth, false);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the asset could not be opened, the cover drawable is used, so callers always receive
        // a bitmap.
        if(bitmap == null) bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.scratching_fild);
        return bitmap;
    }

    private ArrayList<String> convertStringToArrayList(String stringToConvert){
        ArrayList<String> convertedList = new ArrayList<String>();
        // Runs of separators count as one, and trailing empty pieces are dropped, so "Coca-Cola,
        // Inc." gives [coca-cola, inc]. An empty string still yields one empty word.
        String splitedByPositionString[] = stringToConvert.split("[ .,?!]+"); //Splits String by spaces and punctuation
        for(int i=0;i<splitedByPositionString.length; i++){
            convertedList.add(splitedByPositionString[i].toLowerCase());
        }
        return convertedList;
    }

    /**
     * Comparison ignores word order but not repeated words. For example, [cola, coca] matches
     * [coca, cola], while [coca, coca] does not match [coca]. Both lists are reordered in place.
     */
    private Boolean checkForCorrectAnswer(ArrayList<String> correctAnswerArray, ArrayList<String> userAnswerArray){
        Boolean isEqual =false;

        Collections.sort(correctAnswerArray, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(userAnswerArray, String.CASE_INSENSITIVE_ORDER);

        if(correctAnswerArray.equals(userAnswerArray)){
            isEqual = true;
        }
        return isEqual;
    }

    /**
     * Applies the custom font to the main screen's header texts and buttons. Popups and list rows
     * set it on their own views.
     */
    private void setElementsFont() {

        txtAnsweredHeader.setTypeface(tf);
        txtAnswered.setTypeface(tf);
        txtCoinsHeader.setTypeface(tf);
        txtCoins.setTypeface(tf);
        txtLevelHeader.setTypeface(tf);
        txtLevel.setTypeface(tf);
        txtHeader.setTypeface(tf);
        btnClear.setTypeface(tf);
        btnCheck.setTypeface(tf);
        btnReport.setTypeface(tf);
        btnShop.setTypeface(tf);
    }


    /**
     * The database has to be created before it can be opened. An IOException from createDataBase
     * is thrown again as an Error, and an SQLException from openDataBase is passed on to the
     * caller.
     */
    private Boolean prepareDatabase(){

        Boolean isSuccess = true;

        myDbQuestionsHelper = new DBQuestionsHelper(this);
        try {
            myDbQuestionsHelper.createDataBase();
        } catch (IOException ioe) {
            isSuccess = true;
            throw new Error("Unable to create database");
        }

        try {

            myDbQuestionsHelper.openDataBase();

        } catch (SQLException sqle) {
            isSuccess = true;
            throw sqle;
        }
        return isSuccess;
    }
    /**
     * Exactly one of the two buttons is visible: the hint button with the remaining count while
     * hints are left, otherwise the buy button.
     */
    private void setHintsButtons(){
        if(numHintsAvalible >0){
            btnHints.setVisibility(View.VISIBLE);
            btnBuyHints.setVisibility(View.GONE);
            btnHints.setText(Integer.toString(numHintsAvalible));
        } else {
            btnBuyHints.setVisibility(View.VISIBLE);
            btnHints.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a toast from a custom layout with a correct or wrong image and the accuracy
     * percentage, centred vertically.
     */
    private void displayCorrectWrongToast(Boolean isCorrect, int accuracyPercentage){
        // Set the Layout Resource
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_correct_wrong,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        TextView txtMessage = (TextView) layout.findViewById(R.id.txtToastMessage);

        if(isCorrect){
            image.setImageResource(R.drawable.correct);
            txtMessage.setText("Accuracy: "+Integer.toString(accuracyPercentage) + "%");
        } else {
            image.setImageResource(R.drawable.wrong);
            txtMessage.setText("Accuracy: "+Integer.toString(accuracyPercentage) + "%");
        }

// Toast...
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if(isCorrect) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shows the result popup with the coins and stars just stored on the item. The shadow is
     * hidden again by the dismiss listener.
     */
    private void initiateCorrectAnswerPopup(){

        try {

            layPopupShadow.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.popup_correct_answer, (ViewGroup) findViewById(R.id.popup_element));

            popupCorrectAnswer = new PopupWindow(layout);
            popupCorrectAnswer.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupCorrectAnswer.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupCorrectAnswer.setFocusable(true);
            popupCorrectAnswer.setOutsideTouchable(false);
            popupCorrectAnswer.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    layPopupShadow.setVisibility(View.GONE);
                }
            });
            popupCorrectAnswer.setAnimationStyle(R.style.AnimationPopup);
            // Shown before its texts are filled in; the views belong to the displayed layout, so
            // later setText calls still appear.
            popupCorrectAnswer.showAtLocation(layout, Gravity.CENTER, 0, 0);

            TextView txtYourScoreText = (TextView)layout.findViewById(R.id.txtYourScoreText);
            txtYourScoreText.setTypeface(tf);

            TextView txtCoinsAwarded = (TextView)layout.findViewById(R.id.txtCoinsAwarded);
            txtCoinsAwarded.setTypeface(tf);
            txtCoinsAwarded.setText(Integer.toString(currentLevelItem.getCoins()));

            TextView txtCorrectAnswerTitle = (TextView)layout.findViewById(R.id.txtCorrectAnswerTitle);
            txtCorrectAnswerTitle.setTypeface(tf);

            ImageView ivStarsImage = (ImageView)layout.findViewById(R.id.imgStarsAwarded);
            // Stars range from 1 to 3 and pick both the image and the title. Any other value
            // leaves the layout's defaults.
            switch(currentLevelItem.getStars())
            {
                case 1:
                    ivStarsImage.setImageResource(R.drawable.ic_gold_stars_1);
                    txtCorrectAnswerTitle.setText("Nice!");
                    break;
                case 2:
                    ivStarsImage.setImageResource(R.drawable.ic_gold_stars_2);
                    txtCorrectAnswerTitle.setText("Good!");
                    break;
                case 3:
                    ivStarsImage.setImageResource(R.drawable.ic_gold_stars_3);
                    txtCorrectAnswerTitle.setText("Excellent!");
                    break;
            }


            Button btnPacks = (Button)layout.findViewById(R.id.btnPacks);
            btnPacks.setTypeface(tf);
            btnPacks.setOnClickListener(packsButtonClickListener);

            Button btnMenu = (Button)layout.findViewById(R.id.btnMenu);
            btnMenu.setTypeface(tf);
            btnMenu.setOnClickListener(menuButtonClickListener);

            Button btnNext = (Button)layout.findViewById(R.id.btnNext);
            btnNext.setTypeface(tf);
            btnNext.setOnClickListener(nextButtonClickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private View.OnClickListener packsButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Acts only while the result popup is showing. It opens the pack selector and finishes
            // this screen.
            if (popupCorrectAnswer != null && popupCorrectAnswer.isShowing()) {
                popupCorrectAnswer.dismiss();
                Intent packSelectorActivity = new Intent(GuessActivity.this, PackSelectorActivity.class);

                startActivity(packSelectorActivity);
                //Finish current activity
                finish();
            }
        }
    };

    private View.OnClickListener menuButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Returns to the level list of the current pack and finishes this screen.
            if (popupCorrectAnswer != null && popupCorrectAnswer.isShowing()) {
                popupCorrectAnswer.dismiss();
                Intent packLevelsActivity = new Intent(GuessActivity.this, PackLevelsActivity.class);
                packLevelsActivity.putExtra("currentPack", currentLevelItem.getPack());
                startActivity(packLevelsActivity);
                finish(); //Finish current activity
            }
        }
    };

    private View.OnClickListener nextButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (popupCorrectAnswer != null && popupCorrectAnswer.isShowing()) {
                // Resets the per-item hint state so the next item starts with 3 stars and a fresh
                // first hint.
                numUsedHintsForThisItem = 1;
                numStars = 3;
                showFirsHint = false;
                useHintsList.clear();
                Boolean levelFinished = false;
                // Move to the next unanswered item, wrapping around the level
                for (int i = 1; i <= levelItems.size(); i++) {
                    // At most size steps are taken, and the last one lands back on the current
                    // item. For example, with 4 items at index 3 the scan visits 0, 1, 2 and then
                    // 3; if all are answered, the level is finished.
                    if (currentItemPosInItemsList == (levelItems.size() - 1)) currentItemPosInItemsList = 0;
                    else {
                        currentItemPosInItemsList++;
                    }

                    if(!levelItems.get(currentItemPosInItemsList).getAnswered()){
                        // An ad chance follows each move to a new item.
                        populateNextItem();
                        displayInterstitialAds();
                        break;
                    } else if(i==levelItems.size()) {
                        levelFinished = true;
                        Toast.makeText(GuessActivity.this, "Congratulations! You have answered all items in this level. Open new  levels or packs and keep playing !", Toast.LENGTH_LONG).show();
                        // The Next button is hidden and the popup stays open, so the player leaves
                        // through the packs or menu buttons.
                        v.setVisibility(View.GONE);
                    }
                }

                if(!levelFinished) {
                    popupCorrectAnswer.dismiss();
                }
            }
        }
    };

    /**
     * Opens the hint popup. On the first opening for an item it adds hint 1, spends one hint and
     * keeps 3 stars; later openings only show the hints already collected.
     */
    private void initiateUseHintPopup(){
        try {

            layPopupShadow.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) GuessActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.popup_use_hints, (ViewGroup) findViewById(R.id.popup_element));

            popupUseHints = new PopupWindow(layout);
            popupUseHints.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupUseHints.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupUseHints.setFocusable(true);
            popupUseHints.setOutsideTouchable(false);
            popupUseHints.setBackgroundDrawable(new BitmapDrawable());
            popupUseHints.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    layPopupShadow.setVisibility(View.GONE);
                }
            });
            popupUseHints.setAnimationStyle(R.style.AnimationPopup);
            popupUseHints.showAtLocation(layout, Gravity.CENTER, 0, 0);

            TextView txtHintsTitlePopupUse = (TextView)layout.findViewById(R.id.txtHintsTitlePopupUse);
            TextView txtHintsLeftPopupUseText = (TextView)layout.findViewById(R.id.txtHintsLeftPopupUseText);

            txtItemHintsUsedPopupUse = (TextView)layout.findViewById(R.id.txtItemHintsUsedPopupUse);
            txtHintsLeftPopupUse = (TextView)layout.findViewById(R.id.txtHintsLeftPopupUse);

            Button btnExit = (Button)layout.findViewById(R.id.btnExit);
            btnExit.setTypeface(tf);
            btnExit.setOnClickListener(exitHintButtonClickListener);

            Button btnNextHint = (Button)layout.findViewById(R.id.btnNext);
            btnNextHint.setTypeface(tf);
            btnNextHint.setOnClickListener(nextHintButtonClickListener);

            ListView lstUseHints = (ListView)layout.findViewById(R.id.lstUseHints);

            txtHintsTitlePopupUse.setTypeface(tf);
            txtHintsLeftPopupUseText.setTypeface(tf);
            txtItemHintsUsedPopupUse.setTypeface(tf);
            txtHintsLeftPopupUse.setTypeface(tf);

            if(!showFirsHint){
                showFirsHint = true;
                UseHintsItem oneHint = new UseHintsItem();
                // Every listed pack gets the same title. A pack not listed leaves hintTitle null,
                // and the row shows no title.
                switch(currentLevelItem.getPack()) {
                    case Constants.PACK_WORLD_BRANDS1:
                        oneHint.hintTitle = "Hint 1:";
                        break;
                    case Constants.PACK_WORLD_BRANDS2:
                        oneHint.hintTitle = "Hint 1:";
                        break;
                    case Constants.PACK_SPORT:
                        oneHint.hintTitle = "Hint 1:";
                        break;
                    case Constants.PACK_MUSIC:
                        oneHint.hintTitle = "Hint 1:";
                        break;
                    case Constants.PACK_CARS:
                        oneHint.hintTitle = "Hint 1:";
                        break;
                    case Constants.PACK_IT:
                        oneHint.hintTitle = "Hint 1:";
                        break;
                }
                oneHint.hintBody = currentLevelItem.getHint1();
                useHintsList.add(oneHint);
                // The first hint is charged here, persisted, and the hint buttons are refreshed,
                // which can switch them to the buy button at zero.
                numHintsAvalible--;

                SharedPref.saveNumHints(numHintsAvalible, this);
                setHintsButtons();

                numStars = 3;
                currentLevelItem.setStars(numStars);

            }

            txtHintsLeftPopupUse.setText(Integer.toString(numHintsAvalible));
            txtItemHintsUsedPopupUse.setText(Integer.toString(numUsedHintsForThisItem) + "/3");

            // A new adapter is built over the shared useHintsList each time. The next-hint
            // listener calls notifyDataSetChanged on the latest one.
            useHintsListAdapter = new UseHintsListAdapter(this, useHintsList);
            lstUseHints.setAdapter(useHintsListAdapter);
            lstUseHints.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener exitHintButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (popupUseHints != null && popupUseHints.isShowing()) {
                // Closes the hint popup; the dismiss listener hides the shadow.
                popupUseHints.dismiss();
            }

        }
    };

    private View.OnClickListener nextHintButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The counter is raised first and rolled back when the request is refused. For
            // example, from 3 a tap gives 4, which is refused and reset to 3, and with no hints
            // left, 1 becomes 2 and returns to 1.
            numUsedHintsForThisItem++;

            if(numUsedHintsForThisItem>3) {
                Toast.makeText(GuessActivity.this, "No more hints avalible for this item !", Toast.LENGTH_LONG).show();
                numUsedHintsForThisItem = 3;
                return;
            }

            if(numHintsAvalible <1) {
                Toast.makeText(GuessActivity.this, "No more hints avalible, you can buy hints !", Toast.LENGTH_LONG).show();
                numUsedHintsForThisItem--;
                return;
            }

            // The second hint costs one hint and lowers the stars to 2. The balance is saved and
            // the popup counters are refreshed.
            if (numUsedHintsForThisItem == 2) {
                UseHintsItem oneHint = new UseHintsItem();
                switch(currentLevelItem.getPack()) {
                    case Constants.PACK_WORLD_BRANDS1:
                        oneHint.hintTitle = "Hint 2:";
                        break;
                    case Constants.PACK_WORLD_BRANDS2:
                        oneHint.hintTitle = "Hint 2:";
                        break;
                    case Constants.PACK_SPORT:
                        oneHint.hintTitle = "Hint 2:";
                        break;
                    case Constants.PACK_MUSIC:
                        oneHint.hintTitle = "Hint 2:";
                        break;
                    case Constants.PACK_CARS:
                        oneHint.hintTitle = "Hint 2:";
                        break;
                    case Constants.PACK_IT:
                        oneHint.hintTitle = "Hint 2:";
                        break;
                }
                oneHint.hintBody = currentLevelItem.getHint2();
                useHintsList.add(oneHint);
                useHintsListAdapter.notifyDataSetChanged();
                numStars = 2;

                numHintsAvalible--;
                SharedPref.saveNumHints(numHintsAvalible,GuessActivity.this);

                txtItemHintsUsedPopupUse.setText(Integer.toString(numUsedHintsForThisItem)+"/3");
                txtHintsLeftPopupUse.setText(Integer.toString(numHintsAvalible));
                currentLevelItem.setStars(numStars);
                setHintsButtons();
            } else if(numUsedHintsForThisItem == 3){

                UseHintsItem oneHint = new UseHintsItem();
                switch(currentLevelItem.getPack()) {
                    case Constants.PACK_WORLD_BRANDS1:
                        oneHint.hintTitle = "Initials:";
                        break;
                    case Constants.PACK_WORLD_BRANDS2:
                        oneHint.hintTitle = "Initials:";
                        break;
                    case Constants.PACK_SPORT:
                        oneHint.hintTitle = "Initials:";
                        break;
                    case Constants.PACK_MUSIC:
                        oneHint.hintTitle = "Initials:";
                        break;
                    case Constants.PACK_CARS:
                        oneHint.hintTitle = "Initials:";
                        break;
                    case Constants.PACK_IT:
                        oneHint.hintTitle = "Initials:";
                        break;
                }
                oneHint.hintBody = currentLevelItem.getHint3();
                useHintsList.add(oneHint);
                useHintsListAdapter.notifyDataSetChanged();
                numStars = 1;

                numHintsAvalible--;
                SharedPref.saveNumHints(numHintsAvalible,GuessActivity.this);

                txtItemHintsUsedPopupUse.setText(Integer.toString(numUsedHintsForThisItem)+"/3");
                txtHintsLeftPopupUse.setText(Integer.toString(numHintsAvalible));
                setHintsButtons();
                currentLevelItem.setStars(numStars);
            }

        }
    };

    /**
     * Opens the shop popup with the current hint and coin balances and the fixed list of offers.
     */
    private void initiateBuyHintPopup(){
        try {

            layPopupShadow.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) GuessActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.popup_buy_hints, (ViewGroup) findViewById(R.id.popup_element));
            popupBuyHints = new PopupWindow(layout);
            popupBuyHints.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupBuyHints.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupBuyHints.setFocusable(true);
            popupBuyHints.setOutsideTouchable(false);
            popupBuyHints.setBackgroundDrawable(new BitmapDrawable());
            popupBuyHints.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    layPopupShadow.setVisibility(View.GONE);
                }
            });
            popupBuyHints.setAnimationStyle(R.style.AnimationPopup);

            popupBuyHints.showAtLocation(layout, Gravity.CENTER, 0, 0);

            // The free-coins part of the shop is hidden when Constants.IS_APP_ON_GOOGLE_PLAY is
            // false.
            if(!Constants.IS_APP_ON_GOOGLE_PLAY){
                //App is not on Google Play, hide the free hints offer
                LinearLayout layGetFreeHintsContainer = (LinearLayout)layout.findViewById(R.id.layGetFreeHintsContainer);
                layGetFreeHintsContainer.setVisibility(View.GONE);
            }

            TextView   txtAddHintsTitle = (TextView)layout.findViewById(R.id.txtAddHintsTitle);
            txtHintsLeftPopupBuy = (TextView)layout.findViewById(R.id.txtHintsLeft);
            txtTotalCoinsAvailablePopupBuy = (TextView)layout.findViewById(R.id.txtTotalCoinsAvailable);
            TextView  txtBuyText = (TextView)layout.findViewById(R.id.txtBuyText);
            TextView  txtCostText = (TextView)layout.findViewById(R.id.txtCostText);
            TextView  txtEarnCoinsTitle = (TextView)layout.findViewById(R.id.txtEarnCoinsTitle);
            Button btnFreeCoins = (Button)layout.findViewById(R.id.btnFreeCoins);
            btnFreeCoins.setOnClickListener(freeHintsButtonClickListener);

            ListView lstBuyHints = (ListView)layout.findViewById(R.id.lstBuyHints);
            lstBuyHints.setOnItemClickListener(buyHintsItemClickListener);

            txtAddHintsTitle.setTypeface(tf);
            txtHintsLeftPopupBuy.setTypeface(tf);
            txtTotalCoinsAvailablePopupBuy.setTypeface(tf);
            txtBuyText.setTypeface(tf);
            txtCostText.setTypeface(tf);
            btnFreeCoins.setTypeface(tf);
            txtEarnCoinsTitle.setTypeface(tf);


            txtHintsLeftPopupBuy.setText(Integer.toString(numHintsAvalible));

            txtTotalCoinsAvailablePopupBuy.setText(Integer.toString(totalCoinsAvailable));

            // A new list is built for each opening, and the item click listener reads it by
            // position, so the two must stay in step.
            buyHintsList = new ArrayList<BuyHintsItem>();
            populateBuyCoinsItemsList(buyHintsList);
            BuyHintsListAdapter buyHintsListAdapter = new BuyHintsListAdapter(this, buyHintsList);
            lstBuyHints.setAdapter(buyHintsListAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the five offers in ascending order. The cost per hint falls with size: 50 for 5 is 10
     * coins per hint, and 1000 for 170 is about 5.9.
     */
    private void populateBuyCoinsItemsList(ArrayList<BuyHintsItem> buyHintsItems){
        BuyHintsItem offer1 = new BuyHintsItem();
        offer1.cost = 50;
        offer1.hints = 5;
        BuyHintsItem offer2 = new BuyHintsItem();
        offer2.cost = 100;
        offer2.hints = 15;
        BuyHintsItem offer3 = new BuyHintsItem();
        offer3.cost = 250;
        offer3.hints = 40;
        BuyHintsItem offer4 = new BuyHintsItem();
        offer4.cost = 600;
        offer4.hints = 100;
        BuyHintsItem offer5 = new BuyHintsItem();
        offer5.cost = 1000;
        offer5.hints = 170;
        buyHintsItems.add(offer1);
        buyHintsItems.add(offer2);
        buyHintsItems.add(offer3);
        buyHintsItems.add(offer4);
        buyHintsItems.add(offer5);
    }

    private View.OnClickListener freeHintsButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only shows a toast while the shop popup is open.
            if (popupBuyHints != null && popupBuyHints.isShowing()) {
                Toast.makeText(GuessActivity.this, "Try again later !", Toast.LENGTH_LONG).show();
            }
        }
    };

    private AdapterView.OnItemClickListener buyHintsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // The purchase needs totalCoinsAvailable to cover the cost. For example, with 80
            // earned, 0 in totalTapjoyCoins and the 50-coin offer, the total drops to 30 and,
            // since 0 is less than 50, the earned total is saved as 30.
            if(totalCoinsAvailable>=buyHintsList.get(position).cost){
                lastCoinsToSpend = buyHintsList.get(position).cost;
                totalCoinsAvailable -= lastCoinsToSpend;
                if(totalTapjoyCoins < lastCoinsToSpend){
                    totalUserEarnedCoins -= lastCoinsToSpend;
                    SharedPref.saveTotalUserEarnedCoins(totalUserEarnedCoins, GuessActivity.this);
                }

                // Purchased hints are added to the balance and persisted. The popup, shop button
                // and hint buttons are then refreshed.
                numHintsAvalible += buyHintsList.get(position).hints;
                SharedPref.saveNumHints(numHintsAvalible, GuessActivity.this);
                txtTotalCoinsAvailablePopupBuy.setText(Integer.toString(totalCoinsAvailable));
                txtHintsLeftPopupBuy.setText(Integer.toString(numHintsAvalible));
                btnShop.setText(Integer.toString(totalCoinsAvailable));
                setHintsButtons();
                Toast.makeText(GuessActivity.this, "You bought "+ Integer.toString(buyHintsList.get(position).hints) +" hints!", Toast.LENGTH_LONG).show();
            } else{
                // The message for too few coins points to the free button only when that button is
                // visible.
                if(Constants.IS_APP_ON_GOOGLE_PLAY) {
                    Toast.makeText(GuessActivity.this, "You don't have enough coins! Click the button \"FREE\" to earn free coins! ", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(GuessActivity.this, "You don't have enough coins!", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * List adapter for the shop offers, reusing row views through a ViewHolder kept in each row's
     * tag. Only the cost and hint count are set per row; the other two texts keep their layout
     * text.
     */
    private static class BuyHintsListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<BuyHintsItem> buyHintsItem;

        public BuyHintsListAdapter(Context context, ArrayList<BuyHintsItem> itemDetailsArrayList) {
            mInflater = LayoutInflater.from(context);
            this.buyHintsItem= itemDetailsArrayList;
        }

        @Override
        public int getCount() {
            return buyHintsItem.size();
        }

        @Override
        public Object getItem(int position) {
            return buyHintsItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_buy_hint, null);
                holder = new ViewHolder();
                holder.txtCostCoins = (TextView) convertView.findViewById(R.id.txtCostCoins);
                holder.txtNumHints = (TextView) convertView.findViewById(R.id.txtNumHints);
                holder.txtBuy = (TextView) convertView.findViewById(R.id.txtBuy);
                holder.txtHintsText  = (TextView) convertView.findViewById(R.id.txtHintsText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtCostCoins.setTypeface(tf);
            holder.txtNumHints.setTypeface(tf);
            holder.txtBuy.setTypeface(tf);
            holder.txtHintsText.setTypeface(tf);


            BuyHintsItem item = buyHintsItem.get(position);
            holder.txtCostCoins.setText(Integer.toString(item.cost));
            holder.txtNumHints.setText(Integer.toString(item.hints));

            return convertView;
        }

        static class ViewHolder {
            TextView txtCostCoins;
            TextView txtNumHints;
            TextView txtBuy;
            TextView txtHintsText;
        }
    }

    /**
     * One shop offer: cost in coins and number of hints granted.
     */
    private class BuyHintsItem {
        int cost, hints;
    }

    /**
     * List adapter for the hints shown for the current item. It keeps the activity's own list, so
     * entries added there appear after notifyDataSetChanged.
     */
    private static class UseHintsListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<UseHintsItem> useHintsItem;

        public UseHintsListAdapter(Context context, ArrayList<UseHintsItem> itemDetailsArrayList) {
            mInflater = LayoutInflater.from(context);
            this.useHintsItem= itemDetailsArrayList;
        }

        @Override
        public int getCount() {
            return useHintsItem.size();
        }

        @Override
        public Object getItem(int position) {
            return useHintsItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_use_hint, null);
                holder = new ViewHolder();
                holder.txtHintTitle = (TextView) convertView.findViewById(R.id.txtHintTitle);
                holder.txtHintBody = (TextView) convertView.findViewById(R.id.txtHintBody);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtHintTitle.setTypeface(tf);
            holder.txtHintBody.setTypeface(tf);

            UseHintsItem item = useHintsItem.get(position);
            holder.txtHintTitle.setText(item.hintTitle);

            holder.txtHintBody.setText(item.hintBody);

            return convertView;
        }

        static class ViewHolder {
            TextView txtHintTitle;
            TextView txtHintBody;
        }
    }

    /**
     * One shown hint: a title such as "Hint 2:" and its text from the item.
     */
    private class UseHintsItem {
        String hintTitle,hintBody;
    }

    /**
     * Builds the rating popup, whose three buttons decide whether the milestone check may show it
     * again.
     */
    private void initiateRateUsPopup(){
        try {

            layPopupShadow.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) GuessActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.popup_rate_us, (ViewGroup) findViewById(R.id.popup_element));
            popupRateUs = new PopupWindow(layout);
            popupRateUs.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupRateUs.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupRateUs.setFocusable(true);
            popupRateUs.setOutsideTouchable(false);
            popupRateUs.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    layPopupShadow.setVisibility(View.GONE);
                }
            });
            popupRateUs.setAnimationStyle(R.style.AnimationPopup);
            popupRateUs.showAtLocation(layout, Gravity.CENTER, 0, 0);

            TextView txtRateUsTitle = (TextView)layout.findViewById(R.id.txtRateUsTitle);

            txtRateUsTitle.setTypeface(tf);

            Button btnNeverRate = (Button)layout.findViewById(R.id.btnNeverRate);
            btnNeverRate.setTypeface(tf);
            btnNeverRate.setOnClickListener(neverRateButtonClickListener);

            Button btnRateLater = (Button)layout.findViewById(R.id.btnRateLater);
            btnRateLater.setTypeface(tf);
            btnRateLater.setOnClickListener(rateLaterButtonClickListener);

            Button btnRateNow = (Button)layout.findViewById(R.id.btnRateNow);
            btnRateNow.setTypeface(tf);
            btnRateNow.setOnClickListener(rateNowButtonClickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener neverRateButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(popupRateUs != null && popupRateUs.isShowing()) {
                // "Never" stores false, so later milestones skip the rating popup.
                SharedPref.saveShowRateUsAgain(false, GuessActivity.this);
                popupRateUs.dismiss();
            }
        }
    };

    private View.OnClickListener rateLaterButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(popupRateUs != null && popupRateUs.isShowing()) {
                // "Later" keeps the flag true, so the next rating milestone can show it again.
                SharedPref.saveShowRateUsAgain(true, GuessActivity.this);
                popupRateUs.dismiss();
            }
        }
    };

    private View.OnClickListener rateNowButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(popupRateUs != null && popupRateUs.isShowing()) {
                Intent rateUsLogoIntent = new Intent(Intent.ACTION_VIEW);
                // Opens the app's store page, using a market URI when
                // Constants.IS_APP_ON_GOOGLE_PLAY is true and a web URL otherwise. The flag is
                // then set to false so it is not asked again.
                if(Constants.IS_APP_ON_GOOGLE_PLAY)
                    rateUsLogoIntent.setData(Uri.parse("market://details?id=com.ralverex.scratchguess.logo"));
                else
                    rateUsLogoIntent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralverex.scratchguess.logo"));
                startActivity(rateUsLogoIntent);
                SharedPref.saveShowRateUsAgain(false, GuessActivity.this);
                popupRateUs.dismiss();
            }
        }
    };

    public void onReportClick(View v){
        initiateReportItemPopup();
    }

    private void initiateReportItemPopup(){
        try {
            // Builds the report popup with a spinner of four fixed reasons and a comment field.
            String spinnerReasonsArray[] = {"Wrong content","Wrong spelling","Too easy","Too difficult"};

            layPopupShadow.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) GuessActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.popup_report_item, (ViewGroup) findViewById(R.id.popup_element));

            popupReportItem = new PopupWindow(layout);
            popupReportItem.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupReportItem.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popupReportItem.setFocusable(true);
            popupReportItem.setOutsideTouchable(false);
            popupReportItem.setBackgroundDrawable(new BitmapDrawable());
            popupReportItem.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    layPopupShadow.setVisibility(View.GONE);
                }
            });
            popupReportItem.setAnimationStyle(R.style.AnimationPopup);
            popupReportItem.showAtLocation(layout, Gravity.CENTER, 0, 0);

            spiReportQuestion = (Spinner)layout.findViewById(R.id.spiReportQuestion);
            edtUserComment = (EditText)layout.findViewById(R.id.edtUserComment);

            //SPINNER ADAPTER + List
            List<String> list = new ArrayList<String>();
            // The adapter is attached while empty and filled afterwards, and ArrayAdapter.add
            // updates the spinner.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spiReportQuestion.setAdapter(dataAdapter);

            for(String reason : spinnerReasonsArray){
                dataAdapter.add(reason);
            }
            spiReportQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Keeps the selected reason's position, 0 to 3, in currentReportIndex.
                    currentReportIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
            TextView txtReportTitle = (TextView)layout.findViewById(R.id.txtReportTitle);

            txtReportTitle.setTypeface(tf);

            Button btnReport = (Button)layout.findViewById(R.id.btnReport);
            btnReport.setTypeface(tf);
            btnReport.setOnClickListener(reportButtonClickListener);

            Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
            btnCancel.setTypeface(tf);
            btnCancel.setOnClickListener(cancelButtonClickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener reportButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Dismisses the report popup.
            if(popupReportItem != null && popupReportItem.isShowing()) {
                popupReportItem.dismiss();
            }
        }
    };

    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Closes the report popup, and the dismiss listener hides the shadow.
            if(popupReportItem != null && popupReportItem.isShowing()) {
                popupReportItem.dismiss();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
