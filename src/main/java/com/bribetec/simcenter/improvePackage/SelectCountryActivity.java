/*
 * First screen of the improve flow. The user picks a country in a spinner, and Next passes its
 * text as the "country" extra to SelectTypeActivity, then finishes this screen so only one step is
 * on the stack. Exit asks for confirmation and returns to a new MainActivity. Because Back does
 * nothing, Exit is the only way out.
 */
package com.bribetec.simcenter.improvePackage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Spinner;

import com.bribetec.simcenter.MainActivity;
import com.bribetec.simcenter.R;

/**
 * First step after the start screen. The chosen country is passed on to SelectTypeActivity.
 */
public class SelectCountryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        getSupportActionBar().hide();
        final Spinner spinner = (Spinner) findViewById(R.id.spinner_country);
        findViewById(R.id.btn_improve_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectCountryActivity.this,SelectTypeActivity.class);
                // The displayed text of the selected item is sent, not its position.
                intent.putExtra("country",spinner.getSelectedItem().toString());
                startActivity(intent);
                // Called right after startActivity, so the slide animation replaces the default
                // transition.
                overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
                finish();
            }
        });
        findViewById(R.id.btn_improve_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons share this listener; only Yes leaves, and No just lets the
                        // dialog close.
                        if (which == dialog.BUTTON_POSITIVE) {
                            startActivity(new Intent(SelectCountryActivity.this,MainActivity.class));
                            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                            finish();
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectCountryActivity.this, R.style.AppTheme_Dark_Dialog);
                builder.setMessage("Are you sure you want to Exit?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });
    }

    /**
     * Back is ignored, as on the later steps.
     */
    @Override
    public void onBackPressed() {

    }
}
