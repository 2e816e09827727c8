/*
 * Checks a one-time flag in the welcome preferences and otherwise lays out a bottom navigation
 * whose items each swap a newly built fragment into frame_container. Fragments set the title
 * through setActionBarTitle. The options menu leads to the profile or to the improve flow and
 * finishes this activity each time, so getting back means starting it anew.
 */
package com.bribetec.simcenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.bribetec.simcenter.accountPackage.ProfileActivity;
import com.bribetec.simcenter.countriesPackage.CountriesFragment;
import com.bribetec.simcenter.homePackage.HomeFragment;
import com.bribetec.simcenter.homePackage.ManageFragment;
import com.bribetec.simcenter.improvePackage.ImproveActivity;
import com.bribetec.simcenter.ussdPackage.UssdFragment;
import com.bribetec.simcenter.welcomePackage.WelcomePageOneActivity;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher. On the very first start it hands over to the welcome pages; after that it shows
 * the fragment picked in the bottom navigation, Home first.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefsWelcome = getSharedPreferences("welcome", MODE_PRIVATE);
        // welcome_seen is set only by the start button on WelcomePageTwoActivity, so until then
        // every launch redirects, and the return skips all the layout and listener setup below.
        if (!prefsWelcome.getBoolean("welcome_seen", false)) {
            startActivity(new Intent(MainActivity.this, WelcomePageOneActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Every tap builds a new fragment, even a tap on the item already shown, so each
                // fragment reads its preferences again. Unknown ids return false and leave the
                // selection as it was.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        loadFragment(new HomeFragment());
                        return true;
                    case R.id.navigation_manage:
                        loadFragment(new ManageFragment());
                        return true;
                    case R.id.navigation_ussd:
                        loadFragment(new UssdFragment());
                        return true;
                    case R.id.navigation_emergency:
                        loadFragment(new CountriesFragment());
                        return true;
                }
                return false;
            }
        });
        // On recreation the fragment manager restores the shown fragment itself; loading Home here
        // as well would replace it.
        if (savedInstanceState == null) {
            loadFragment(new HomeFragment());
        }
    }

    private void loadFragment(Fragment fragment) {
        // replace is used without addToBackStack, so Back leaves the activity instead of stepping
        // back through tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs when the menu is first built or invalidated, so a sign-in or sign-out while this
        // activity is open is reflected only then.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Improve posts with the signed-in user's email, so guests don't get it.
        menu.findItem(R.id.menu_improve).setVisible(FirebaseAuth.getInstance().getCurrentUser() != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_profile:
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                // Finishing removes MainActivity from the stack, so the profile has to start it
                // again for the user to return.
                finish();
                return true;
            case R.id.menu_improve:
                startActivity(new Intent(MainActivity.this, ImproveActivity.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
