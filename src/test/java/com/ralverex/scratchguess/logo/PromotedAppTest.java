/*
 * Tests the promoted-app dialog that the main menu builds from a server's JSON answer. Before
 * setup, each start replaces the activity's OkHttp client with one whose interceptor sends every
 * request, with its path and query, to a MockWebServer, and whose dispatcher runs on a
 * single-thread executor. The test shuts that executor down and awaits it, so the response has
 * been handled before the main looper is idled. Cases covered: OK opening the store, a recent ad
 * holding back non-forced answers, and an installed app or a cut-off body showing nothing.
 */
package com.ralverex.scratchguess.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The ad server can't be reached here: its answer comes from a server on this machine, and the
 * activity's client sends SERVER_AD's request there.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotedAppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance per test, so each test gets its own server, which
     * stopServer shuts down.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Starts the menu with the given server answer and waits until the answer is handled. */
    private ScratchAndGuessMainActivity startMenu(String body) throws Exception {
        // One queued response answers the next request, so each startMenu call feeds exactly one
        // body.
        server.enqueue(new MockResponse().setBody(body));
        ExecutorService calls = Executors.newSingleThreadExecutor();
        ActivityController<ScratchAndGuessMainActivity> controller =
                Robolectric.buildActivity(ScratchAndGuessMainActivity.class);
        // The activity object exists before onCreate, which lets the client be swapped before
        // setup sends the request.
        ScratchAndGuessMainActivity menu = controller.get();
        menu.client = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(calls))
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(server.url(chain.request().url().encodedPath() + "?" + chain.request().url().encodedQuery()))
                        .build()))
                .build();
        controller.setup();
        // Waiting up to 10 seconds for the request shows that setup sent it, and the path check
        // pins the method in the query.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/services/service_prank_call.php?method=scratch_guess_logo", request.getPath());
        // Shutdown followed by awaitTermination blocks until the callback thread is done, so
        // anything it posted to the main looper is queued before idle runs it.
        calls.shutdown();
        assertTrue(calls.awaitTermination(10, TimeUnit.SECONDS));
        Screens.idle(1000);
        return menu;
    }

    /**
     * force 1 marks an app that must show even right after another ad was shown.
     */
    private static String json(String pkg, int force) {
        return "{\"result\":true,\"package\":\"" + pkg + "\",\"message\":\"Try our new game\",\"force\":" + force + "}";
    }

    @Test
    public void promotedAppShowsItsMessageAndOkOpensTheStore() throws Exception {
        ScratchAndGuessMainActivity menu = startMenu(json("com.example.newgame", 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Try our new game", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        Intent link = shadowOf(menu).getNextStartedActivity();
        assertEquals("market://details?id=com.example.newgame", link.getDataString());
        // A nonzero time shows that the last-shown date was stored during this flow.
        assertNotEquals(0, GamePreferences.restoreLastDateAdShown(app).getTime());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void withinTwoDaysOnlyAForcedAppShowsAndClosesTheMenu() throws Exception {
        // Marks an ad as just shown, so the next non-forced answer is held back.
        GamePreferences.saveLastDateAdShown(app);
        startMenu(json("com.example.newgame", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ScratchAndGuessMainActivity menu = startMenu(json("com.example.newgame", 1));
        // OK on the forced dialog finishes the menu, unlike the non-forced dialog in the first
        // test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(0);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void installedAppOrBrokenBodyShowsNothing() throws Exception {
        // Registers the promoted package as installed, so even a forced answer shows no dialog.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.newgame"));
        startMenu(json("com.example.newgame", 1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A body cut off mid-JSON must end with no dialog and no crash.
        startMenu("{\"result\":tr");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }
}
