/*
 * Robolectric tests of the account screens. They cover showing the profile, signing out with and
 * without syncing through GlobalMethods, restoring synced data on the next sign-in, editing the
 * profile, uploading a picture and deleting the account. Each test first seeds preferences and a
 * signed-in user through AppTest's helpers, then drives the real activities by clicking their
 * views and answering their dialogs. unsynced is the common starting point: the sign-out question
 * is open and needSync is true.
 */
package com.bribetec.simcenter;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bribetec.simcenter.accountPackage.EditProfileActivity;
import com.bribetec.simcenter.accountPackage.ProfileActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class AccountTest extends AppTest {
    /**
     * The default_sims JSON for one SIM, in the shape HomeModel parses; the SIM's name is also the
     * preference key that holds its codes.
     */
    static final String SIMS = "[{\"id\":0,\"name\":\"Lanka Mobile\"}]";

    static SharedPreferences settings(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A signed-in user with SIMs and settings that are not synced yet, on the profile. */
    static ProfileActivity unsynced(String uid) {
        signIn(uid);
        // Key/value pairs in order: first default_sims, then the SIM's codes under the SIM's own
        // name, both of which a sync has to carry over.
        prefs("my_sim_details", "default_sims", SIMS, "Lanka Mobile", ManageTest.CODES);
        // These two ints are checked again after the restore.
        settings("settings").edit().putInt("style", 1).putInt("confirm_dialog", 1).commit();
        // needSync true is what makes sign-out ask about syncing first, unlike the plain sign-out
        // in the first test.
        settings("customize").edit().putBoolean("needSync", true).commit();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The sync question is left open for the caller to answer.
        profile.findViewById(R.id.btn_sign_out).performClick();
        return profile;
    }

    static EditProfileActivity editProfile() {
        // Opens the editor the way a user would, from the profile's edit button, and returns the
        // activity that click started.
        Robolectric.buildActivity(ProfileActivity.class).setup().get().findViewById(R.id.btn_profile_edit).performClick();
        return next();
    }

    @Test
    public void profileShowsTheUserGoesBackAndSignsOut() {
        signIn("uid-ann");
        prefs("my_sim_details", "default_sims", SIMS);
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.menu_profile);
        ProfileActivity profile = next();
        assertEquals("Ann", text(profile, R.id.tv_bribetec_username));
        assertEquals("ann@example.com", text(profile, R.id.tv_bribetec_email));
        profile.findViewById(R.id.btn_profile_back).performClick();
        // Back from the profile starts a new MainActivity, since opening the profile finished the
        // old one.
        assertTrue(next() instanceof MainActivity);

        // A fresh profile with nothing marked unsynced: sign-out needs no answer and wipes the
        // local SIMs at once.
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_sign_out).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(pref("my_sim_details", "default_sims"));
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    @Config(qualifiers = "w1100dp")
    public void syncBeforeSignOutThenCustomizationBringsItBack() {
        unsynced("uid-ann");
        // Yes runs syncSettings with signOutAfter, so the sign-out waits for the server's reply;
        // that is why the check uses await.
        answer(BUTTON_POSITIVE);
        await(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        assertNull(pref("my_sim_details", "default_sims"));
        assertTrue(next() instanceof MainActivity);

        signIn("uid-ann");
        // Signing in again with is_customize_settings set makes Home fetch the synced data and
        // write it back into the local files.
        settings("customize").edit().putBoolean("is_customize_settings", true).commit();
        View home = main().findViewById(R.id.rv_home);
        await(() -> count(home) == 1);
        // The restored codes, the settings int and the two-column grid show that both synced lists
        // came back; the flag is cleared once the restore is done.
        assertEquals(ManageTest.CODES, pref("my_sim_details", "Lanka Mobile"));
        assertEquals(1, settings("settings").getInt("confirm_dialog", 0));
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) home).getLayoutManager()).getSpanCount());
        assertFalse(settings("customize").getBoolean("is_customize_settings", true));
    }

    @Test
    public void signOutWithoutSyncStoresNothing() {
        unsynced("uid-bob");
        // No signs out at once without any request, so the server holds nothing for this uid.
        answer(BUTTON_NEGATIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(pref("my_sim_details", "default_sims"));
        assertNull(server.settings("uid-bob", "sim_center_settings"));
    }

    @Test
    public void aFailedSyncKeepsTheUserAndTheData() {
        // With the server stopped the POST fails, so only the error listener runs.
        stopServer();
        unsynced("uid-carl");
        answer(BUTTON_POSITIVE);
        await(() -> "Sync failed".equals(toast()));
        // The success path never ran: the user is still signed in, the SIMs are kept and needSync
        // is still true.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);
        assertEquals(SIMS, pref("my_sim_details", "default_sims"));
        assertTrue(settings("customize").getBoolean("needSync", false));
    }

    @Test
    public void customizationWithNothingStoredShowsTheLocalList() {
        signIn("uid-new");
        // Two local SIMs and no server record for this uid: the restore keeps the local list and
        // still clears the flag.
        prefs("my_sim_details", "default_sims", "[{\"id\":0,\"name\":\"A\"},{\"id\":0,\"name\":\"B\"}]");
        settings("customize").edit().putBoolean("is_customize_settings", true).commit();
        View home = main().findViewById(R.id.rv_home);
        await(() -> count(home) == 2);
        assertFalse(settings("customize").getBoolean("is_customize_settings", true));
    }

    @Test
    public void leavingHomeBeforeTheCustomizationAnswersFetchesItOnTheNextHome() throws Exception {
        signIn("uid-ann");
        prefs("my_sim_details", "default_sims", SIMS);
        settings("customize").edit().putBoolean("is_customize_settings", true).commit();
        CountDownLatch answer = new CountDownLatch(1);
        // The server holds its reply until the latch opens, so Home's request is still pending
        // when the test switches to Manage.
        HttpServer slow = serveInstead(exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        try {
            MainActivity main = main();
            BottomNavigationView navigation = main.findViewById(R.id.navigation);
            navigation.setSelectedItemId(R.id.navigation_manage);
            main.getSupportFragmentManager().executePendingTransactions();
            // Released only after Home has been replaced, so the reply arrives for a fragment that
            // is no longer shown.
            answer.countDown();
            navigation.setSelectedItemId(R.id.navigation_home);
            // Switching back builds a new HomeFragment, which must still finish the restore, clear
            // the flag and show the one SIM.
            await(() -> !settings("customize").getBoolean("is_customize_settings", true));
            assertEquals(1, count(main.findViewById(R.id.rv_home)));
        } finally {
            // Stopped in finally, so the held server is shut down even when an assertion fails.
            slow.stop(0);
        }
    }

    @Test
    public void editsNameAndPasswordAndRefusesEmail() {
        signIn("uid-ann");
        wifiOnly();
        EditProfileActivity edit = editProfile();
        assertEquals("Ann", text(edit, R.id.tv_profile_name_edit));

        edit.findViewById(R.id.btn_profile_name_edit).performClick();
        Dialog name = dialog();
        // An empty name is refused inside the dialog with an inline error and no request.
        name.findViewById(R.id.btn_profile_edit_layout).performClick();
        assertEquals("Please enter a name", ((android.widget.TextView) name.findViewById(R.id.error_profile_edit_layout)).getText());
        // Surrounding spaces are trimmed, as the checks on both the screen and the user show.
        type(name, R.id.et_profile_edit_layout, " Bob ");
        name.findViewById(R.id.btn_profile_edit_layout).performClick();
        await(() -> text(edit, R.id.tv_profile_name_edit).equals("Bob"));
        assertEquals("Bob", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());

        edit.findViewById(R.id.btn_profile_password_edit).performClick();
        Dialog password = dialog();
        password.findViewById(R.id.btn_profile_edit_layout).performClick();
        assertEquals(View.VISIBLE, password.findViewById(R.id.error_profile_edit_layout).getVisibility());
        // A short password passes the dialog's empty check but is rejected after the attempt, with
        // a toast.
        type(password, R.id.et_profile_edit_layout, "abc");
        password.findViewById(R.id.btn_profile_edit_layout).performClick();
        await(() -> "Please enter a strong password".equals(toast()));
        edit.findViewById(R.id.btn_profile_password_edit).performClick();
        type(dialog(), R.id.et_profile_edit_layout, "secret99");
        dialog().findViewById(R.id.btn_profile_edit_layout).performClick();
        await(() -> "Password updated".equals(toast()));

        edit.findViewById(R.id.btn_profile_email_edit).performClick();
        // The email cannot be edited; the toast appears synchronously on the click, without a
        // dialog.
        assertEquals("Can't change primary email", toast());
    }

    /**
     * Opens the picture-source dialog, picks gallery or camera by button id and returns the intent
     * the editor started.
     */
    static Intent pickPicture(Activity edit, int source) {
        edit.findViewById(R.id.btn_profile_picture_edit).performClick();
        dialog().findViewById(source).performClick();
        return nextIntent();
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraBecomesTheUsersPhoto() {
        FirebaseUser user = signIn("uid-pic");
        EditProfileActivity edit = editProfile();
        // A 40x30 PNG is registered under a content URI, so the gallery result resolves to real
        // image bytes.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(app().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));

        Intent chooser = pickPicture(edit, R.id.btn_user_image_gallery);
        // The gallery path goes through a chooser that wraps ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        await(() -> user.getPhotoUrl() != null);
        // The photo URL points at the stored file, named after the uid with a jpg extension.
        File stored = new File(user.getPhotoUrl().getPath());
        assertEquals("uid-pic.jpg", stored.getName());
        assertTrue(stored.length() > 0);
        assertEquals("Profile picture updated", toast());

        // The file is deleted so the camera step has to write it again, and toasts are reset so
        // the next await sees only the new one.
        assertTrue(stored.delete());
        ShadowToast.reset();
        Intent camera = pickPicture(edit, R.id.btn_user_image_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries the bitmap itself in the "data" extra, not a URI.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        await(() -> "Profile picture updated".equals(toast()));
        assertTrue(stored.length() > 0);
    }

    @Test
    public void deletingTheAccountRemovesLocalStoredAndServerData() {
        FirebaseUser user = signIn("uid-del");
        prefs("my_sim_details", "default_sims", SIMS);
        EditProfileActivity edit = editProfile();
        // Syncs directly, without signing out, so a server record exists to be deleted.
        new GlobalMethods().syncSettings(edit, false, user);
        FirebaseStorage.getInstance().getReference().child("user_images/uid-del.jpg").putBytes(new byte[]{1, 2, 3});
        // The uploaded picture is checked as a file in the temp dir's firebase-storage folder.
        File picture = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/user_images/uid-del.jpg");
        await(() -> server.settings("uid-del", "sim_center_settings") != null && picture.exists());

        edit.findViewById(R.id.btn_profile_delete).performClick();
        answer(BUTTON_POSITIVE);
        // Deletion removes both the server settings and the picture, then signs out, wipes local
        // data and returns to MainActivity.
        await(() -> server.settings("uid-del", "sim_center_settings") == null && !picture.exists());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(pref("my_sim_details", "default_sims"));
        assertTrue(next() instanceof MainActivity);
    }
}
