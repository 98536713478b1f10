/*
 * Launches the app from its package's launch intent, as a launcher would, and runs the posts due
 * in the first two seconds. It then prints the first activity's visible texts, followed by those
 * of any popup window and alert dialog still showing. It asserts nothing; its output is for
 * reading.
 */
package com.ralverex.scratchguess.logo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app the way a phone's launcher does and prints what the screen shows. Not part of
 * the suite: run it with mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the entry activity, so the class is loaded from its component
        // name instead of being fixed here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Screens.start(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        // Runs posts due within two seconds, so anything the screen shows after a delay is there
        // before printing.
        Screens.idle(2000);

        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(Screens.texts(activity.getWindow().getDecorView()));
        PopupWindow popup = Screens.popup();
        // Screens.popup returns the latest popup even if it was dismissed, hence the isShowing
        // check.
        if (popup != null && popup.isShowing()) {
            System.out.println("== popup");
            System.out.print(Screens.texts(popup.getContentView()));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            System.out.print(Screens.texts(dialog.getWindow().getDecorView()));
        }
    }
}
