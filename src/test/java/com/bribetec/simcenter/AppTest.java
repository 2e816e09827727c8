/*
 * Shared base for the Robolectric tests. Every test begins signed out. One BackendServer on
 * BackendServer.PORT, serving files under stubs/server/data, is kept in a static field and started
 * lazily; tests may stop it, replace it or restart it. The other helpers stand in for a user:
 * clicks start activities, and next() builds whichever activity was asked for last, so a test
 * chains screens by clicking and then calling next(). item() lays out a RecyclerView so its
 * holders exist. await() pumps the main looper while background work finishes. The pref helpers
 * read and write SharedPreferences strings.
 */
package com.bribetec.simcenter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the tests share: the server replacement, a signed-out start, and a user's moves on the
 * app's screens as Robolectric hosts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so it outlives a single test instance; null means no server is running, and
     * startServer and stopServer keep the two in step.
     */
    static BackendServer server;

    @Before
    public void signedOutWithServer() throws Exception {
        // Signing out before each test keeps a signed-in user from an earlier test from leaking
        // into the next one.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        // The server starts only when none is running, either on the first test or after a test
        // stopped it.
        if (server == null) {
            startServer();
        }
    }

    static void startServer() throws Exception {
        server = new BackendServer(BackendServer.PORT, new File("stubs/server/data"));
        server.start();
    }

    /** Stops the server; the next test starts it again if this one doesn't. */
    static void stopServer() {
        server.stop();
        server = null;
    }

    /** Another server on the backend's port in place of the server replacement; stop it with stop(0). */
    static HttpServer serveInstead(HttpHandler handler) throws IOException {
        // The replacement is stopped first so that the port is free for the new server.
        stopServer();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", BackendServer.PORT), 0);
        other.createContext("/", handler);
        other.start();
        return other;
    }

    static com.google.firebase.auth.FirebaseUser signIn(String uid) {
        // ImproveTest expects the email given here as the first field of every posted form.
        return com.google.firebase.auth.FirebaseAuth.getInstance().signInForTest(uid, "Ann", "ann@example.com");
    }

    /** A device without a mobile radio, such as a tablet, on Wi-Fi. */
    static void wifiOnly() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Null network info for the mobile type leaves the device with no mobile network at all.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    static void await(BooleanSupplier condition) {
        // The deadline is 10000 ms. Each round idles the looper, checks the condition, then sleeps
        // 20 ms, which gives at most about 500 checks. The real sleep lets background threads,
        // such as HTTP calls, finish between rounds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure instead of a silent early return.
                throw new AssertionError(e);
            }
        }
        // fail throws an AssertionError, so a test that times out stops here.
        fail("condition not met in 10 s");
    }

    /** A later start: the welcome pages were seen. */
    static MainActivity main() {
        // commit writes synchronously, so the flag is stored before the activity is built.
        app().getSharedPreferences("welcome", Context.MODE_PRIVATE).edit().putBoolean("welcome_seen", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A later start, then a tab of the bottom navigation. */
    static MainActivity tab(int item) {
        MainActivity main = main();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Idling runs the work posted by the selection, so the tab's views exist before the caller
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Creates the activity that was started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next() {
        // Robolectric takes the intent off the started-activities queue, so each call consumes one
        // startActivity. A second next() with no new start fails the assertNotNull.
        Intent intent = nextIntent();
        assertNotNull("no activity started", intent);
        try {
            // The cast is unchecked: a wrong target type fails with ClassCastException where the
            // result is assigned, not here.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The item view at a position, after laying the list out. */
    static View item(View list, int position) {
        RecyclerView recyclerView = (RecyclerView) list;
        // An exact 1000×3000 px layout binds enough rows. A position that is still not laid out
        // gives a null holder, and reading its itemView then throws NullPointerException.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1000, 3000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The item view at a position, recycled to show another position, as a scrolled list does. */
    @SuppressWarnings("unchecked")
    static View recycled(View list, int position, int shown) {
        View itemView = item(list, position);
        RecyclerView recyclerView = (RecyclerView) list;
        // This rebinds the holder at the first position with the data of shown. Any view that the
        // earlier binding left visible stays visible unless the adapter resets it.
        recyclerView.getAdapter().bindViewHolder(recyclerView.getChildViewHolder(itemView), shown);
        return itemView;
    }

    static int count(View list) {
        RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
        // This returns 0 before an adapter is set, so await can poll a list that is still loading.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest alert dialog. */
    static void answer(int which) {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(which).performClick();
        // Idling lets the work posted by the click handler finish before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the dialog's fields by id, in pairs of id and text. */
    static void type(Dialog dialog, Object... idsAndTexts) {
        // The arguments come in pairs of an Integer id and a String text. An odd count throws
        // ArrayIndexOutOfBoundsException on the last pair.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with a TextView as its view is read from that view; any other toast falls back
        // to Robolectric's recorded text.
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static void prefs(String name, String... keysAndValues) {
        android.content.SharedPreferences.Editor editor = app().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        // The arguments are key and value pairs, and every value is stored as a String.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    static String pref(String name, String key) {
        // This returns null when the key is absent, which the tests use to check that a key was
        // removed.
        return app().getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
    }
}
