/*
 * Entry screen of the improvement flow: its start button opens SelectCountryActivity, and Back
 * goes to MainActivity; both paths finish this screen.
 */
package com.bribetec.simcenter.improvePackage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bribetec.simcenter.MainActivity;
import com.bribetec.simcenter.R;

public class ImproveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve);
        getSupportActionBar().hide();

        findViewById(R.id.btn_improve_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ImproveActivity.this,SelectCountryActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
                // Finishing keeps this screen off the back stack, so later steps never return to
                // it.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(ImproveActivity.this,MainActivity.class));
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finish();
    }
}
