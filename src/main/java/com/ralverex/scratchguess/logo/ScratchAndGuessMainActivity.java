/*
 * Runs the game's start screen. It wires the play, info and store-link buttons, grants a daily
 * hint bonus through a popup, asks for a rating on set launch counts, and shows interstitial and
 * server-driven promotion dialogs. onCreate starts the promotion request, then schedules the bonus
 * check and the rating prompt on the main thread. The promotion path runs from a background HTTP
 * call, through Gson parsing into the shared serverAdResponse field, to a dialog built on the UI
 * thread. The rating prompt, interstitials and promotion request each return early unless
 * izminaaNSatiOdPustanjeNaUpdate reports that the current time is past its fixed cutoff.
 */
package com.ralverex.scratchguess.logo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverex.scratchguess.logo.classes.Constants;
import com.ralverex.scratchguess.logo.classes.SharedPref;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ScratchAndGuessMainActivity extends Activity {

    /**
     * One client serves the whole activity; each runServerAdsRequest call enqueues a new
     * asynchronous call on it.
     */
    OkHttpClient client = new OkHttpClient();
    final String SERVER_AD = "https://scratchgame.example/services/service_prank_call.php?method=scratch_guess_logo";
    /**
     * Written on the OkHttp callback thread, then read inside the Runnable posted to the UI
     * thread. It stays null until a response parses, and a later response replaces it.
     */
    ServerAdResponse serverAdResponse;

    Typeface font;

    Button btnPlay;

    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    private Handler mHandler;

    /**
     * Kept as a field so thanksButtonClickListener can dismiss the popup created in
     * initiateDailyCoinsPopup.
     */
    PopupWindow popupDailyCoins;

    Button btnFbLogin;

    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Any exception thrown while setting up the request is printed and swallowed, so the
        // screen still loads; network results arrive later in the callback instead.
        try {
            runServerAdsRequest();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        font = Typeface.createFromAsset(getAssets(), "fonts/brlnsb.ttf");
        btnPlay = findViewById(R.id.btnPlay);
        btnFbLogin = findViewById(R.id.btnFbLogin);
        btnPlay.setTypeface(font);

        mHandler = new Handler();

        adRequest = new AdRequest.Builder()
                .build();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(adRequest);

        // Posting with a 500 ms delay runs the bonus check after onCreate has returned, so the
        // popup is shown once the activity's window is in place rather than during creation.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                checkForDailyBonusHints();
            }
        }, 500);

        // numRun is the launch count as stored before this launch. It is bumped and saved below,
        // so a stored 4 triggers the prompt on this launch, and the next launch reads 5.
        int numRun = GamePreferences.restoreNumGameLaunch(this);
        boolean isFiveStarRating = GamePreferences.restoreIsFiveStarRating(this);
        if(isFiveStarRating == false) {
            // The prompt appears only on these five counts, and only until a five-star rating has
            // been saved. The isFinishing check skips the dialog if the activity is closing when
            // the 1 s delay ends.
            if(numRun == 4 || numRun == 7 || numRun == 12 || numRun == 18 || numRun == 25){
                // 1 seconds in millis
                Handler handlerRateUs = new Handler();
                handlerRateUs.postDelayed(new Runnable() {
                    public void run() {
                        if(!isFinishing()) {
                                showRateUsDialog();
                        }
                    }
                }, 1000);
            }
        }
        numRun++;
        GamePreferences.saveNumGameLaunch(this, numRun);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    /**
     * Shows a non-cancelable rating dialog whose only exit is touching the star bar; any rating
     * change dismisses it.
     */
    private void showRateUsDialog(){

        if(!izminaaNSatiOdPustanjeNaUpdate())
            return;

        final LayoutInflater inflater = LayoutInflater.from(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ScratchAndGuessMainActivity.this);
        builder.setTitle(null);
        View vDialog = inflater.inflate(R.layout.dialog_rate, null, false);
        RatingBar ratingBar = vDialog.findViewById(R.id.ratingBar);
        // Starting from zero means the user's first touch always counts as a change and fires the
        // listener.
        ratingBar.setRating(0f);
        builder.setCancelable(false);
        builder.setView(vDialog);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only exactly 5 stars opens the store page and stores the flag that stops future
                // prompts. Any lower rating just shows thanks, so the prompt can return on a later
                // listed launch count.
                if (rating == 5f) {
                    ScratchAndGuessMainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralverex.scratchguess.logo")));
                    GamePreferences.saveIsFiveStarRating(ScratchAndGuessMainActivity.this, true);
                }
                else{
                    Toast.makeText(getApplicationContext(), "Thanks for your rating", Toast.LENGTH_LONG).show();
                }

                mAlertDialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The interstitial is requested after starting the pack selector. It shows only if it has
     * already loaded, so a slow load means no ad on this tap.
     */
    public void onPlayClick(View v) {

        Intent i = new Intent(ScratchAndGuessMainActivity.this, PackSelectorActivity.class);
        startActivity(i);
        displayInterstitialAds();
    }

    public void onCopyrightClick(View v) {
        Intent i = new Intent(ScratchAndGuessMainActivity.this, CopyrightActivity.class);
        startActivity(i);
    }

    public void onFbLoginClick(View v) {

    }

    public void onFbLikeClick(View v) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/pages/Example-Game/100000000000000"));
        startActivity(intent);
    }


    public void OnBannerClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Constants.IS_APP_ON_GOOGLE_PLAY chooses between a market: URI for the Play Store and a
        // web URL for another store. onNewGamesClick makes the same choice.
        if (Constants.IS_APP_ON_GOOGLE_PLAY)
            intent.setData(Uri.parse("market://details?id=com.flexsolutions.bubbles.era.android"));
        else
            intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.flexsolutions.bubbles.era.android"));

        startActivity(intent);
    }

    public void onNewGamesClick(View v) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Constants.IS_APP_ON_GOOGLE_PLAY)
            intent.setData(Uri.parse("market://details?id=com.universalgames.scratchpokemon"));
        else
            intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.universalgames.scratchpokemon"));

        startActivity(intent);
    }

    /**
     * Grants the bonus when the stored last-played time is 0 or when at least 24 whole hours have
     * passed since it.
     */
    private void checkForDailyBonusHints(){
        Date lastDatePlayed;
        long millis;
        long diffInHours = 0;

        Calendar c = Calendar.getInstance();

        millis = SharedPref.restoreLastDatePlayed(this);
        lastDatePlayed = new Date(millis);

        if(millis != 0) {
            // Integer division truncates to whole hours. For example, 23 h 59 min gives 23, so no
            // bonus is granted, while 24 h 1 min gives 24 and the bonus is granted.
            diffInHours = (c.getTime().getTime() - lastDatePlayed.getTime()) / (60 * 60 * 1000);

            if (diffInHours >= 24) {
                initiateDailyCoinsPopup();
            }

            Log.i("diffInHours", Long.toString(diffInHours));
        }
        else{
            initiateDailyCoinsPopup();
        }
    }

    /**
     * Awards 3 hints and resets the 24-hour window before any UI work. If building the popup
     * throws, the catch hides the shadow again, but the hints and new timestamp are already saved.
     */
    private void initiateDailyCoinsPopup(){

        try {

            Calendar c = Calendar.getInstance();
            SharedPref.saveNumHints(SharedPref.restoreNumHints(this) + Constants.NUM_BONUS_HINTS, this);
            SharedPref.saveLastDatePlayed(c.getTime().getTime(), this);

            // The shadow layer is shown before the popup. It is hidden only by the popup's dismiss
            // listener or by the catch block below.
            final LinearLayout layPopupShadow = findViewById(R.id.layPopupShadowDailyCoins);
            layPopupShadow.setVisibility(View.VISIBLE);

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_daily_coins, (ViewGroup) findViewById(R.id.popup_element));
            popupDailyCoins = new PopupWindow(popupView);
            popupDailyCoins.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popupDailyCoins.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupDailyCoins.setFocusable(true);
            popupDailyCoins.setOutsideTouchable(false);
            popupDailyCoins.setBackgroundDrawable(new BitmapDrawable());
            popupDailyCoins.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    layPopupShadow.setVisibility(View.GONE);
                }
            });
            popupDailyCoins.setAnimationStyle(R.style.AnimationPopup);
            popupDailyCoins.showAtLocation(popupView, Gravity.CENTER, 0, 0);

            TextView txtHintsAwardedTitle, txtLevelScoreAwardedTitle, txtHintsAwarded;

            Button btnThanks;

            txtHintsAwardedTitle = popupView.findViewById(R.id.txtYourScoreText);
            txtHintsAwardedTitle.setTypeface(font);

            txtLevelScoreAwardedTitle = popupView.findViewById(R.id.txtYourScoreText1);
            txtLevelScoreAwardedTitle.setTypeface(font);

            txtHintsAwarded = popupView.findViewById(R.id.txtHintsAwarded);
            txtHintsAwarded.setTypeface(font);
            // The displayed count comes from the same constant that was added to the stored hints,
            // so what is shown matches what was awarded.
            txtHintsAwarded.setText(Integer.toString(Constants.NUM_BONUS_HINTS));

            txtLevelScoreAwardedTitle = popupView.findViewById(R.id.txtCorrectAnswerTitle);
            txtLevelScoreAwardedTitle.setTypeface(font);

            btnThanks = popupView.findViewById(R.id.btnThanks);
            btnThanks.setTypeface(font);
            btnThanks.setOnClickListener(thanksButtonClickListener);

        }
        catch(Exception ex){
            ex.printStackTrace();
            findViewById(R.id.layPopupShadowDailyCoins).setVisibility(View.GONE);
        }

    }

    /**
     * Dismissing goes through the popup's OnDismissListener, which also hides the shadow layer.
     * The null and isShowing checks let a tap arrive after the popup is gone, or before one was
     * created, without error.
     */
    private View.OnClickListener thanksButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(popupDailyCoins != null){
                if(popupDailyCoins.isShowing())
                    popupDailyCoins.dismiss();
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

    /**
     * Returns true when the stored ad-shown time is 0 or when at least 48 hours have passed since
     * it; otherwise it returns false.
     */
    private boolean checkForServerAdsDisplay() {
        final int MS_PER_HOUR = 1000 * 60 * 60;
        final int DEFAULT_HOURS_GAP = 48;
        Calendar c = Calendar.getInstance();

        Date lastAdShown = GamePreferences.restoreLastDateAdShown(this);
        if (lastAdShown.getTime() != 0) {
            // 48 hours in millis
            final long AD_GAP_MILLIS = MS_PER_HOUR * DEFAULT_HOURS_GAP;
            long timeSpan = (c.getTime().getTime() - lastAdShown.getTime());
            if (timeSpan >= AD_GAP_MILLIS)
                return true;
        } else
            return true;

        return false;
    }

    /**
     * Asks PackageManager for the package. NameNotFoundException means it is not installed, so
     * only a package that is found yields true.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    public void displayInterstitialAds() {

        if(!izminaaNSatiOdPustanjeNaUpdate())
            return;

        Random rand = new Random();

        // nextInt(1) always returns 0, so randomNum is always 1 and the ad is shown whenever it
        // has finished loading.
        int randomNum = rand.nextInt((1 - 1) + 1) + 1;
        if (randomNum == 1) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Fetches a promotion description from the server and, when its rules allow, shows a dialog
     * that sends the user to the store page of the named package.
     */
    public void runServerAdsRequest() throws Exception {

        if(!izminaaNSatiOdPustanjeNaUpdate())
            return;

        Request request = new Request.Builder()
                .url(SERVER_AD)
                .build();

        // enqueue runs the callback on an OkHttp worker thread, so all view and dialog work below
        // is posted back with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-successful status closes the response and throws out of the callback, so
                // no dialog is shown.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                //Parse the JSON response
                Gson gson = new Gson();
                boolean jsonErrorOccured = false;
                try {
                    // Gson reads the body stream directly. The finally block closes the response
                    // whether or not parsing succeeded.
                    serverAdResponse = gson.fromJson(response.body().charStream(), ServerAdResponse.class);
                } catch (IllegalStateException | JsonSyntaxException exception) {
                    jsonErrorOccured = true;
                } finally {
                    response.close();
                }

                // An empty body parses to null
                if (jsonErrorOccured || serverAdResponse == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The activity may have been closed while the request was in flight; in
                        // that case no dialog is shown.
                        if(isFinishing())
                            return;

                        String appPackage = serverAdResponse.getPackageID();
                        final int forceInstall = serverAdResponse.getForce();

                        // force 0 obeys the 48-hour gap. Any other value shows the dialog no
                        // matter when the last one was shown.
                        if (forceInstall==0) {
                            if (!checkForServerAdsDisplay())
                                return;
                        }

                        if (serverAdResponse.isResult()) {
                            // The dialog appears when result is true and the package is either not
                            // installed or is this app's own package. A response naming this app
                            // therefore passes the check even though it is installed.
                            if (!(isAppInstalled(appPackage, ScratchAndGuessMainActivity.this)) || appPackage.equals(getApplicationContext().getPackageName())) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(ScratchAndGuessMainActivity.this);
                                builder.setMessage(serverAdResponse.getMessage())
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The ad-shown time is saved only when OK is tapped,
                                                // so the 48-hour gap counts from that tap. With
                                                // force 1 the activity also finishes after opening
                                                // the store.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                                                GamePreferences.saveLastDateAdShown(ScratchAndGuessMainActivity.this);
                                                if (forceInstall == 1) {
                                                    finish();
                                                }
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Gson target for the promotion JSON. Fields are filled by name, and the JSON key "package"
     * maps to packageID because package is a Java keyword.
     */
    private class ServerAdResponse {

        boolean result;

        /**
         * A missing key leaves the field at its default, so packageID and message can be null
         * while result defaults to false and force to 0.
         */
        @SerializedName("package")
        String packageID;

        String message;

        int force;

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }

        public String getPackageID() {
            return packageID;
        }

        public void setPackageID(String packageID) {
            this.packageID = packageID;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getForce() {
            return force;
        }

        public void setForce(int force) {
            this.force = force;
        }
    }

    /**
     * Gate used by the rating prompt, the interstitials and the promotion request. It returns true
     * only once the current time is past a fixed instant parsed in UTC. If parsing fails it
     * returns false, which turns off all three.
     */
    public static boolean izminaaNSatiOdPustanjeNaUpdate(){

        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");

        // Parsing in UTC makes the cutoff the same instant on every device, whatever the device's
        // time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date releaseDate;

        try {

            releaseDate = dateFormat.parse("2020-08-30 23:30");

            // A strict comparison is used, so the gate stays closed at the exact cutoff
            // millisecond and opens just after it.
            if (System.currentTimeMillis() > releaseDate.getTime()){
                return true;
            }

        } catch (ParseException e) {

            e.printStackTrace();

        }

        return false;
    }

}
