/*
 * Last welcome page: its start button records that the welcome pages were seen, opens MainActivity
 * with a slide and finishes, so Back cannot return here.
 */
package com.bribetec.simcenter.welcomePackage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bribetec.simcenter.MainActivity;
import com.bribetec.simcenter.R;

public class WelcomePageTwoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_two);
        getSupportActionBar().hide();

        findViewById(R.id.btn_welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded here, so later starts of MainActivity skip the welcome pages.
                getSharedPreferences("welcome", MODE_PRIVATE).edit().putBoolean("welcome_seen", true).commit();
                // The flag is committed before MainActivity starts because its onCreate reads the
                // flag at once; otherwise it would send the user back to page one.
                startActivity(new Intent(WelcomePageTwoActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                finish();
            }
        });
    }
}
