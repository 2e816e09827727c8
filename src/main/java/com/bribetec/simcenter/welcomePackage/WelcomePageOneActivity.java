/*
 * Shows the first welcome screen without an action bar; its next button opens the second screen
 * with a slide.
 */
package com.bribetec.simcenter.welcomePackage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bribetec.simcenter.R;

public class WelcomePageOneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_one);
        getSupportActionBar().hide();

        findViewById(R.id.btn_welcome_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WelcomePageOneActivity.this, WelcomePageTwoActivity.class));
                // Must follow startActivity directly to replace the default transition with the
                // slide.
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                // Removes this page from the back stack, so Back on page two skips it.
                finish();
            }
        });
    }
}
