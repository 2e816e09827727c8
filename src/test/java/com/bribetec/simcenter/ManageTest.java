/*
 * Tests the Manage tab and SimActivity over SIM data kept in the "sim_details" preferences. The
 * key default_sims holds a JSON array of SIM names, and each SIM's name is the key of a JSON array
 * of its codes. Codes added through the call, recharge, share and SMS dialogs are stored with ids
 * 1 to 4. An SMS code is stored as number---text. Codes are run by tapping: the app starts a tel:
 * intent or sends an SMS, after an optional confirmation and only with the CALL_PHONE permission
 * granted.
 */
package com.bribetec.simcenter;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.bribetec.simcenter.simPackage.SimActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class ManageTest extends AppTest {
    /**
     * One code of each kind, in id order; runsEachKindOfCodeFromHome taps positions 0 to 3 in this
     * order.
     */
    static final String CODES = "[{\"id\":1,\"name\":\"Balance\",\"ussd\":\"*100#\"},{\"id\":2,\"name\":\"Recharge\",\"ussd\":\"*102*P#\"},"
            + "{\"id\":3,\"name\":\"Share\",\"ussd\":\"*110*N*A#\"},{\"id\":4,\"name\":\"Data\",\"ussd\":\"5050---DATA\"}]";

    @Test
    public void renamesASimWithItsCodesAndDeletesASim() {
        prefs("sim_details", "default_sims", "[{\"id\":0,\"name\":\"Lanka Mobile\"},{\"id\":0,\"name\":\"Island Cell\"}]", "Lanka Mobile", CODES);
        MainActivity main = tab(R.id.navigation_manage);
        View list = main.findViewById(R.id.rv_home);

        item(list, 0).findViewById(R.id.ibtn_edit_sim).performClick();
        Dialog edit = dialog();
        // Text that is only spaces counts as empty: the error shows and the dialog stays open.
        type(edit, R.id.et_input_one, "  ");
        edit.findViewById(R.id.btn_input_one).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.error_input_one).getVisibility());
        assertTrue(edit.isShowing());
        type(edit, R.id.et_input_one, "My Mobile");
        edit.findViewById(R.id.btn_input_one).performClick();
        // Renaming rewrites the entry in default_sims in place and moves the code list to the new
        // key, removing the old key.
        assertEquals("[{\"id\":0,\"name\":\"My Mobile\"},{\"id\":0,\"name\":\"Island Cell\"}]", pref("sim_details", "default_sims"));
        assertEquals(CODES, pref("sim_details", "My Mobile"));
        assertNull(pref("sim_details", "Lanka Mobile"));

        item(list, 0).findViewById(R.id.ibtn_delete_sim).performClick();
        // No leaves both SIMs, so the count stays at 2.
        answer(BUTTON_NEGATIVE);
        assertEquals(2, count(list));
        item(list, 0).findViewById(R.id.ibtn_delete_sim).performClick();
        answer(BUTTON_POSITIVE);
        // Yes removes the SIM's entry from the list and removes its code key too.
        assertEquals("[{\"id\":0,\"name\":\"Island Cell\"}]", pref("sim_details", "default_sims"));
        assertNull(pref("sim_details", "My Mobile"));
        assertEquals(1, count(list));
    }

    /**
     * Clicks the add button, then the chosen kind in the chooser, and returns the latest dialog,
     * which is the one for that kind.
     */
    static Dialog newCode(SimActivity sim, int kind) {
        sim.findViewById(R.id.fab_new_ussd).performClick();
        dialog().findViewById(kind).performClick();
        return dialog();
    }

    @Test
    public void addsEditsAndDeletesASimsCodes() {
        prefs("sim_details", "default_sims", "[{\"id\":0,\"name\":\"Island Cell\"}]");
        MainActivity main = tab(R.id.navigation_manage);
        item(main.findViewById(R.id.rv_home), 0).performClick();
        SimActivity sim = next();
        // Opened from Manage, the activity gets the "manage" type extra, unlike the "home" type
        // from Home.
        assertEquals("manage", sim.getIntent().getStringExtra("type"));

        Dialog ussd = newCode(sim, R.id.btn_ussd);
        type(ussd, R.id.et1_input_two, "Balance");
        ussd.findViewById(R.id.btn_input_two).performClick();
        assertEquals(View.VISIBLE, ussd.findViewById(R.id.error2_input_two).getVisibility());
        // A missing code shows the second field's error, and nothing is saved yet.
        assertNull(pref("sim_details", "Island Cell"));
        type(ussd, R.id.et2_input_two, "#456#");
        ussd.findViewById(R.id.btn_input_two).performClick();
        Dialog pin = newCode(sim, R.id.btn_recharge);
        type(pin, R.id.et1_input_two, "Recharge", R.id.et2_input_two, "*123*P#");
        pin.findViewById(R.id.btn_input_two).performClick();
        Dialog share = newCode(sim, R.id.btn_share);
        type(share, R.id.et1_input_two, "Transfer", R.id.et2_input_two, "*444*N*A#");
        share.findViewById(R.id.btn_input_two).performClick();
        Dialog sms = newCode(sim, R.id.btn_sms);
        type(sms, R.id.et1_input_sms, "Roaming", R.id.et2_input_sms, "678");
        sms.findViewById(R.id.btn_input_sms).performClick();
        // An SMS needs three fields; with the text missing, the third error shows.
        assertEquals(View.VISIBLE, sms.findViewById(R.id.error3_input_sms).getVisibility());
        type(sms, R.id.et3_input_sms, "ROAM ON");
        sms.findViewById(R.id.btn_input_sms).performClick();
        // Ids follow the dialog used, from 1 to 4; the SMS entry joins number 678 and text ROAM ON
        // with "---".
        assertEquals("[{\"id\":1,\"name\":\"Balance\",\"ussd\":\"#456#\"},{\"id\":2,\"name\":\"Recharge\",\"ussd\":\"*123*P#\"},"
                + "{\"id\":3,\"name\":\"Transfer\",\"ussd\":\"*444*N*A#\"},{\"id\":4,\"name\":\"Roaming\",\"ussd\":\"678---ROAM ON\"}]",
                pref("sim_details", "Island Cell"));

        View codes = sim.findViewById(R.id.rv_ussd);
        item(codes, 0).findViewById(R.id.ibtn_edit_sim).performClick();
        Dialog editUssd = dialog();
        // The edit dialog is filled from the stored code; for an SMS, the number field shows only
        // the part before "---".
        assertEquals("#456#", ((TextView) editUssd.findViewById(R.id.et2_input_two)).getText().toString());
        type(editUssd, R.id.et2_input_two, "*456#");
        editUssd.findViewById(R.id.btn_input_two).performClick();
        item(codes, 3).findViewById(R.id.ibtn_edit_sim).performClick();
        Dialog editSms = dialog();
        assertEquals("678", ((TextView) editSms.findViewById(R.id.et2_input_sms)).getText().toString());
        type(editSms, R.id.et1_input_sms, "Roam Off", R.id.et3_input_sms, "ROAM OFF");
        editSms.findViewById(R.id.btn_input_sms).performClick();
        // Deleting position 1 removes the entry with id 2, and the other entries keep their ids.
        item(codes, 1).findViewById(R.id.ibtn_delete_sim).performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("[{\"id\":1,\"name\":\"Balance\",\"ussd\":\"*456#\"},{\"id\":3,\"name\":\"Transfer\",\"ussd\":\"*444*N*A#\"},"
                + "{\"id\":4,\"name\":\"Roam Off\",\"ussd\":\"678---ROAM OFF\"}]", pref("sim_details", "Island Cell"));
        assertEquals(3, count(codes));
    }

    static SimActivity openFromHome() {
        // One SIM whose codes are CODES, opened by tapping its row on Home.
        prefs("sim_details", "default_sims", "[{\"id\":0,\"name\":\"Lanka Mobile\"}]", "Lanka Mobile", CODES);
        item(main().findViewById(R.id.rv_home), 0).performClick();
        return next();
    }

    @Test
    public void runsEachKindOfCodeFromHome() {
        // Permissions are granted before the screen opens; aRefusedCallPermissionClosesTheScreen
        // shows the request made when they are not.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        SimActivity sim = openFromHome();
        View codes = sim.findViewById(R.id.rv_ussd);
        // When the screen is opened from Home, the add button is hidden.
        assertEquals(View.GONE, sim.findViewById(R.id.fab_new_ussd).getVisibility());

        item(codes, 0).performClick();
        // The call is captured as an intent and not placed; the # is encoded as %23 in the tel:
        // URI.
        assertEquals("tel:*100%23", nextIntent().getDataString());

        item(codes, 1).performClick();
        Dialog pin = dialog();
        pin.findViewById(R.id.btn_input_one).performClick();
        assertEquals("PIN Can't be Empty", ((TextView) pin.findViewById(R.id.error_input_one)).getText().toString());
        type(pin, R.id.et_input_one, "1234");
        pin.findViewById(R.id.btn_input_one).performClick();
        // P in *102*P# is replaced by the PIN, so 1234 gives *102*1234#, which is sent as
        // tel:*102*1234%23.
        assertEquals("tel:*102*1234%23", nextIntent().getDataString());

        item(codes, 2).performClick();
        Dialog numberAndAmount = dialog();
        type(numberAndAmount, R.id.et1_input_two, "0771234567", R.id.et2_input_two, "50");
        numberAndAmount.findViewById(R.id.btn_input_two).performClick();
        // N and A in *110*N*A# are replaced by the number and the amount, in that order.
        assertEquals("tel:*110*0771234567*50%23", nextIntent().getDataString());

        // Clearing first means an SMS sent earlier cannot satisfy the check below.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        item(codes, 3).performClick();
        // 5050---DATA is split at "---" into the destination 5050 and the text DATA.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5050", sent.getDestinationAddress());
        assertEquals("DATA", sent.getText());
        // the card of a call code, recycled for a PIN code, shows no call line
        assertEquals(View.GONE, recycled(codes, 0, 1).findViewById(R.id.tv_call).getVisibility());
    }

    @Test
    public void withConfirmDialogOnACodeRunsOnlyAfterYes() {
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        // The setting is stored as an int; 1 makes every code ask before it runs.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("confirm_dialog", 1).commit();
        SimActivity sim = openFromHome();
        View codes = sim.findViewById(R.id.rv_ussd);

        item(codes, 0).performClick();
        answer(BUTTON_NEGATIVE);
        // After No, no intent was started.
        assertNull(nextIntent());
        item(codes, 0).performClick();
        answer(BUTTON_POSITIVE);
        assertEquals("tel:*100%23", nextIntent().getDataString());

        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        item(codes, 3).performClick();
        // The SMS is held until the dialog is answered with Yes.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        answer(BUTTON_POSITIVE);
        assertEquals("DATA", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void aRefusedCallPermissionClosesTheScreen() {
        SimActivity sim = openFromHome();
        // Without a granted permission, opening the screen asks for CALL_PHONE first.
        String[] asked = shadowOf(sim).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
        // The result is passed back with request code 100; a denial finishes the screen and shows
        // a toast.
        sim.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(sim.isFinishing());
        assertEquals("Please Grant CALL Permission", toast());
    }
}
