/*
 * Tests the Improve flow, where a signed-in user submits a code to the server. form() walks from
 * Main's menu through the country and type screens to SubmitActivity. It clears server.forms at
 * the end, so only the submission under test is recorded. The tests cover the validation toasts in
 * order, the fields posted to the server, the dialog that leads either to a new form or back to
 * Main, the exit confirmation, and the hidden menu item for guests.
 */
package com.bribetec.simcenter;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.view.View;

import com.bribetec.simcenter.improvePackage.SelectCountryActivity;
import com.bribetec.simcenter.improvePackage.SelectTypeActivity;
import com.bribetec.simcenter.improvePackage.SubmitActivity;

import org.junit.Test;

public class ImproveTest extends AppTest {

    /** Main's Improve -> start -> the country at position -> the type button -> the form. */
    static SubmitActivity form(int country, int typeButton) {
        signIn("uid-ann");
        MainActivity main = main();
        // Choosing Improve finishes Main, which the next line asserts before building the started
        // activity.
        shadowOf(main).clickMenuItem(R.id.menu_improve);
        assertTrue(main.isFinishing());
        Activity improve = next();
        improve.findViewById(R.id.btn_improve_start).performClick();
        // The spinner position picks the country; by the tests' assertions, position 0 posts India
        // and position 1 posts Sri Lanka.
        SelectCountryActivity selectCountry = next();
        ((Spinner) selectCountry.findViewById(R.id.spinner_country)).setSelection(country);
        selectCountry.findViewById(R.id.btn_improve_next).performClick();
        SelectTypeActivity selectType = next();
        selectType.findViewById(typeButton).performClick();
        selectType.findViewById(R.id.btn_improve_next).performClick();
        // Clearing here drops forms posted by earlier tests, so size() == 1 means this submission.
        server.forms.clear();
        return next();
    }

    static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void postsASimCodeAfterEachRequiredFieldAndOffersANewForm() {
        SubmitActivity submit = form(1, R.id.rb_sim_code);
        assertEquals("Sim Code Details", text(submit, R.id.tv_details));
        View button = submit.findViewById(R.id.btn_improve_submit);
        // Each click with one more field filled shows the next toast, in the order sim name,
        // number name, number.
        button.performClick();
        assertEquals("Sim Name Can't be Empty", toast());
        fill(submit, R.id.et_sim, "Lanka Mobile");
        button.performClick();
        assertEquals("Number Name Can't be Empty", toast());
        fill(submit, R.id.et_name, "Balance");
        button.performClick();
        assertEquals("Number Can't be Empty", toast());
        fill(submit, R.id.et_number, "*100#");
        button.performClick();

        // Posting is asynchronous, so the test waits for both the recorded form and the result
        // dialog.
        await(() -> server.forms.size() == 1 && dialog().findViewById(R.id.btn_submit_new) != null);
        // A form is recorded as the user's email plus one text that joins labelled fields with "
        // ------ "; usage is empty because it was never filled.
        assertArrayEquals(new String[]{"ann@example.com", "Country - Sri Lanka ------ Type - Sim Code ------ Sim Name - Lanka Mobile"
                + " ------ Number Name - Balance ------ Number - *100# ------ usage - "}, server.forms.get(0));
        dialog().findViewById(R.id.btn_submit_new).performClick();
        assertTrue(next() instanceof SelectCountryActivity);
    }

    @Test
    public void anotherTypeHidesTheSimNameAndLeadsBackToTheApp() {
        SubmitActivity submit = form(0, R.id.rb_emergency_number);
        // For any type other than a SIM code, the SIM name field is gone, and Sim Name is posted
        // empty.
        assertEquals(View.GONE, submit.findViewById(R.id.layout_sim).getVisibility());
        fill(submit, R.id.et_name, "Police");
        fill(submit, R.id.et_number, "100");
        fill(submit, R.id.et_usage, "Emergency");
        submit.findViewById(R.id.btn_improve_submit).performClick();

        await(() -> server.forms.size() == 1 && dialog().findViewById(R.id.btn_submit_my) != null);
        assertEquals("Country - India ------ Type - Emergency Number ------ Sim Name -  ------ Number Name - Police"
                + " ------ Number - 100 ------ usage - Emergency", server.forms.get(0)[1]);
        dialog().findViewById(R.id.btn_submit_my).performClick();
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void exitAsksFirstAndBackIsIgnored() {
        SelectCountryActivity selectCountry = org.robolectric.Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        // Back is ignored here; the only way out is the exit button and its dialog.
        selectCountry.onBackPressed();
        assertFalse(selectCountry.isFinishing());
        selectCountry.findViewById(R.id.btn_improve_exit).performClick();
        // No keeps the screen open; Yes finishes it and opens Main.
        answer(BUTTON_NEGATIVE);
        assertFalse(selectCountry.isFinishing());
        selectCountry.findViewById(R.id.btn_improve_exit).performClick();
        answer(BUTTON_POSITIVE);
        assertTrue(selectCountry.isFinishing());
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void guestsGetNoImprove() {
        // No signIn happens here, so the user is still the guest left by the @Before sign-out.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(app());
        main().onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_improve).isVisible());
        assertTrue(menu.findItem(R.id.menu_profile).isVisible());
    }
}
