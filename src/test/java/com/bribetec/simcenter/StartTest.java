/*
 * Tests the first start, which runs through the welcome pages into Main while a later start opens
 * Main directly, and Home's list of stored SIMs, where a tap opens that SIM's codes.
 */
package com.bribetec.simcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bribetec.simcenter.simPackage.SimActivity;
import com.bribetec.simcenter.welcomePackage.WelcomePageOneActivity;
import com.bribetec.simcenter.welcomePackage.WelcomePageTwoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheWelcomePagesThenMain() {
        // With no welcome flag stored, Main finishes itself and starts the first welcome page.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());

        Activity one = next();
        assertTrue(one instanceof WelcomePageOneActivity);
        one.findViewById(R.id.btn_welcome_next).performClick();
        Activity two = next();
        assertTrue(two instanceof WelcomePageTwoActivity);
        two.findViewById(R.id.btn_welcome_start).performClick();
        MainActivity main = next();
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.navigation) != null);

        // a later start goes straight to MainActivity
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void homeShowsAGuestsSimsAndATapOpensItsCodes() {
        // Two SIMs are stored, but only Island Cell has codes, and its row is at position 1.
        prefs("sim_details", "default_sims", "[{\"id\":0,\"name\":\"Lanka Mobile\"},{\"id\":0,\"name\":\"Island Cell\"}]",
                "Island Cell", "[{\"id\":1,\"name\":\"Balance\",\"ussd\":\"#456#\"},{\"id\":4,\"name\":\"Roam\",\"ussd\":\"678---ROAM ON\"}]");
        MainActivity main = main();
        await(() -> count(main.findViewById(R.id.rv_home)) == 2);
        assertEquals("Sim Center", main.getSupportActionBar().getTitle());

        item(main.findViewById(R.id.rv_home), 1).performClick();
        SimActivity sim = next();
        // From Home, the type extra is "home", and the title is the SIM's name.
        assertEquals("home", sim.getIntent().getStringExtra("type"));
        assertEquals("Island Cell", sim.getSupportActionBar().getTitle());
        assertEquals(2, count(sim.findViewById(R.id.rv_ussd)));
    }
}
