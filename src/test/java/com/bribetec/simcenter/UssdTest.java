/*
 * Tests the USSD and Emergency tabs, which load country data from the server. openCountry() waits
 * for the two countries in the stub data before tapping one. Saving a single code or a whole SIM
 * writes the same "sim_details" preferences that Manage reads. The other tests stop the server, or
 * put a server answering with a bad body in its place, to check the error layout, the retry button
 * and the cached "countries" list.
 */
package com.bribetec.simcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bribetec.simcenter.countriesPackage.CountryActivity;
import com.bribetec.simcenter.ussdPackage.UssdActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class UssdTest extends AppTest {

    /** USSD tab -> the country at position, once the list has loaded. */
    static UssdActivity openCountry(int position) {
        MainActivity main = tab(R.id.navigation_ussd);
        // The list loads asynchronously from the server, so the test waits for both rows before
        // tapping.
        await(() -> count(main.findViewById(R.id.rv_ussd_fragment)) == 2);
        item(main.findViewById(R.id.rv_ussd_fragment), position).performClick();
        return next();
    }

    @Test
    public void browsesCountrySimAndCodesAndSavesOneCode() {
        UssdActivity country = openCountry(0);
        assertEquals("India", country.getSupportActionBar().getTitle());
        item(country.findViewById(R.id.rv_ussd_activity), 0).performClick();
        UssdActivity sim = next();
        assertEquals("Bharat Mobile", sim.getSupportActionBar().getTitle());
        View codes = sim.findViewById(R.id.rv_ussd_activity);
        assertEquals(4, count(codes));
        // The row of an SMS code shows one line naming the text and the number.
        assertEquals("Send  <STOP> to 1909", ((TextView) item(codes, 3).findViewById(R.id.tv_country_call)).getText());

        // Saving one code adds its SIM to default_sims and stores only that code, keeping its id
        // 2, under the SIM's name.
        item(codes, 1).findViewById(R.id.ibtn_country).performClick();
        assertEquals("Added to Bharat Mobile", toast());
        assertEquals("[{\"id\":0,\"name\":\"Bharat Mobile\"}]", pref("sim_details", "default_sims"));
        assertEquals("[{\"id\":2,\"name\":\"Voucher\",\"ussd\":\"*124*P#\"}]", pref("sim_details", "Bharat Mobile"));

        // the row of an SMS code, recycled for a PIN code, shows no SMS line
        assertEquals(View.GONE, recycled(codes, 3, 1).findViewById(R.id.tv_country_call).getVisibility());
    }

    @Test
    public void savesAWholeSimAndAsksBeforeReplacingIt() {
        UssdActivity country = openCountry(1);
        View sims = country.findViewById(R.id.rv_ussd_activity);
        assertEquals(2, count(sims));

        // The button on a SIM row saves every code of that SIM.
        item(sims, 1).findViewById(R.id.ibtn_country).performClick();
        assertEquals("[{\"id\":0,\"name\":\"Lanka Mobile\"}]", pref("sim_details", "default_sims"));
        assertTrue(pref("sim_details", "Lanka Mobile").contains("*110*N*A#"));

        prefs("sim_details", "Lanka Mobile", "[]");
        // The SIM's key already exists, even holding "[]", so the save asks first and the stored
        // value stays unchanged until the answer is Yes.
        item(sims, 1).findViewById(R.id.ibtn_country).performClick();
        assertEquals("[]", pref("sim_details", "Lanka Mobile"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pref("sim_details", "Lanka Mobile").contains("*110*N*A#"));
        // Replacing a SIM does not add a second entry for it to default_sims.
        assertEquals("[{\"id\":0,\"name\":\"Lanka Mobile\"}]", pref("sim_details", "default_sims"));
    }

    @Test
    public void aStoppedServerShowsTheErrorAndRetryLoads() throws Exception {
        stopServer();
        // The server is stopped before the tab loads, so the request fails and the error layout
        // shows.
        MainActivity main = tab(R.id.navigation_ussd);
        View error = main.findViewById(R.id.layout_error);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No Internet Connection", text(main, R.id.tv_layout_error));
        startServer();
        // The retry button loads again, now against the restarted server, and the error layout is
        // hidden.
        main.findViewById(R.id.btn_layout_error).performClick();
        await(() -> count(main.findViewById(R.id.rv_ussd_fragment)) == 2);
        assertEquals(View.GONE, error.getVisibility());
    }

    /**
     * One cached country, read when the server cannot be reached.
     */
    static final String CACHE = "[{\"country\":\"Atlantis\"}]";

    @Test
    public void emergencyNumbersShowTheCacheThenTheServersAndATapCalls() throws Exception {
        prefs("countries", "countries", CACHE, "Atlantis", "[]");
        stopServer();
        MainActivity offline = tab(R.id.navigation_emergency);
        // With the server down, the update layout is hidden and the cached country stays as the
        // only row.
        await(() -> offline.findViewById(R.id.layout_countries_update).getVisibility() == View.GONE);
        assertEquals(1, count(offline.findViewById(R.id.rv_countries)));

        startServer();
        // This run uses a Wi-Fi-only device, and the list grows to the server's two countries.
        wifiOnly();
        MainActivity main = tab(R.id.navigation_emergency);
        await(() -> count(main.findViewById(R.id.rv_countries)) == 2);
        assertEquals(View.GONE, main.findViewById(R.id.layout_countries_update).getVisibility());
        item(main.findViewById(R.id.rv_countries), 1).performClick();
        // Permission is granted before CountryActivity is built, so a tap calls directly.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        CountryActivity country = next();
        assertEquals("Sri Lanka", country.getSupportActionBar().getTitle());
        assertEquals(3, count(country.findViewById(R.id.rv_country)));
        item(country.findViewById(R.id.rv_country), 1).performClick();
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Row 1 of Sri Lanka's numbers calls 1990 with ACTION_CALL rather than opening the dialer.
        assertEquals("tel:1990", call.getDataString());
    }

    @Test
    public void aBodyThatDoesNotDecryptLeavesTheCache() throws Exception {
        prefs("countries", "countries", CACHE);
        // The handler answers every path with status 200 and a plain text body.
        HttpServer broken = serveInstead(exchange -> {
            byte[] body = "not-the-servers-cipher-text".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            MainActivity main = tab(R.id.navigation_emergency);
            View update = main.findViewById(R.id.layout_countries_update);
            await(() -> update.getVisibility() == View.GONE);
            assertEquals(1, count(main.findViewById(R.id.rv_countries)));
            // The stored cache keeps its original text, and the list still shows one country.
            assertEquals(CACHE, pref("countries", "countries"));
        } finally {
            // stop(0) in finally frees the port even when an assertion fails, and the next test's
            // @Before starts a new server because the field is null.
            broken.stop(0);
        }
    }
}
