/*
 * Second step of the improvement flow. It takes the "country" extra and, on Next, forwards it to
 * SubmitActivity together with the checked radio button's label as "type", then finishes. Back
 * does nothing here; leaving the flow goes through the Exit button, which asks for confirmation
 * before opening MainActivity.
 */
package com.bribetec.simcenter.improvePackage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bribetec.simcenter.MainActivity;
import com.bribetec.simcenter.R;

public class SelectTypeActivity extends AppCompatActivity {
    String country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);
        getSupportActionBar().hide();
        country = getIntent().getStringExtra("country");
        final RadioGroup radioGroup = findViewById(R.id.radioGroup);
        findViewById(R.id.btn_improve_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                Intent intent = new Intent(SelectTypeActivity.this,SubmitActivity.class);
                intent.putExtra("country",country);
                // The label text itself becomes the type value. SubmitActivity shows its SIM-name
                // row only when this value equals "Sim Code", so renaming that button changes the
                // next screen.
                intent.putExtra("type",radioButton.getText().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
                finish();
            }
        });
        findViewById(R.id.btn_improve_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared by Yes and No; only the positive button acts, while No just closes the
                // dialog.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == dialog.BUTTON_POSITIVE) {
                            startActivity(new Intent(SelectTypeActivity.this,MainActivity.class));
                            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                            finish();

                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectTypeActivity.this, R.style.AppTheme_Dark_Dialog);
                builder.setMessage("Are you sure you want to Exit?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });
    }

    /**
     * Left empty so Back cannot leave the flow without the Exit confirmation.
     */
    @Override
    public void onBackPressed() {

    }
}
