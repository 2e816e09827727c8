/*
 * Drives the app through a first start and a later start inside Robolectric, and saves what each
 * screen draws as a PNG. launch() resolves the package's launcher intent to an activity class and
 * builds it through setup, the way a phone's launcher would. screenshot() lets the main looper
 * drain, then measures, lays out and draws the decor view into a bitmap the size of the display.
 * start() must go through the welcome pages and save a SIM before the second launch, because Home
 * only lists stored SIMs.
 */
package com.bribetec.simcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start (README): Robolectric, its host here, launches the launcher activity as a
 * phone's launcher would, with the server replacement running. On this first start a user walks
 * through the welcome pages and saves a SIM from Available USSD; then the app is started again
 * and Home shows the stored SIM. What shows is written to target/start-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    static Activity launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Class.forName on the intent's component follows whatever activity the manifest marks as
        // launcher, and setup runs create, start and resume.
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
    }

    static void screenshot(Activity activity, String name) throws IOException {
        // A condition that is already true idles the main looper once and returns, so posted work
        // is done before drawing.
        await(() -> true);
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        View root = activity.getWindow().getDecorView();
        // The view was never attached to a real window, so it is measured and laid out at the
        // display size by hand; otherwise it would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and a missing target folder
        // makes this throw.
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/" + name);
    }

    @Test
    public void start() throws Exception {
        // The first launch's activity is not kept; it starts the welcome page that next() then
        // builds.
        launch();
        Activity welcome = next();
        screenshot(welcome, "start-welcome.png");
        welcome.findViewById(R.id.btn_welcome_next).performClick();
        next().findViewById(R.id.btn_welcome_start).performClick();
        next();

        Activity country = UssdTest.openCountry(0);
        item(country.findViewById(R.id.rv_ussd_activity), 0).findViewById(R.id.ibtn_country).performClick();

        // This is the second start: the welcome pages are now marked as seen, so Home opens.
        Activity home = launch();
        // The SIM list can fill after the activity is built, so the screenshot waits for at least
        // one row.
        await(() -> count(home.findViewById(R.id.rv_home)) > 0);
        screenshot(home, "start-home.png");
    }
}
