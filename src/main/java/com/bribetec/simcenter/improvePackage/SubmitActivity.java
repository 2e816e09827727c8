/*
 * Last step of the improvement flow. It collects a SIM name, number name, number and usage, checks
 * the required fields, and posts them with the signed-in user's email. submitForm flattens the
 * country, type and four fields into one text line for Volley to send. On success a non-cancelable
 * dialog offers a new submission or the main screen; on failure a toast names the error kind. Back
 * is disabled, and the Exit button confirms before returning to MainActivity.
 */
package com.bribetec.simcenter.improvePackage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bribetec.simcenter.MainActivity;
import com.bribetec.simcenter.R;
import com.bribetec.simcenter.VolleySingleton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Hashtable;
import java.util.Map;

public class SubmitActivity extends AppCompatActivity {

    String country;
    String type;
    FirebaseUser userObject;
    LinearLayout layoutSim;
    TextView details;
    EditText etSim,etName,etNumber,etUsage;
    /**
     * Hold the trimmed field values from the latest submit attempt; submitForm overwrites them
     * each time.
     */
    String sim,name,number,usage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);
        getSupportActionBar().hide();
        Intent intent = getIntent();
        country = intent.getStringExtra("country");
        type = intent.getStringExtra("type");
        userObject = FirebaseAuth.getInstance().getCurrentUser();
        layoutSim = findViewById(R.id.layout_sim);
        details = findViewById(R.id.tv_details);
        etSim = findViewById(R.id.et_sim);
        etName = findViewById(R.id.et_name);
        etNumber = findViewById(R.id.et_number);
        etUsage = findViewById(R.id.et_usage);
        sim="";name="";number="";usage="";
        // For example, type "Sim Code" gives the heading "Sim Code Details".
        details.setText(type+" Details");
        // The SIM-name row shows only for the "Sim Code" type; submitForm uses this visibility to
        // decide whether a SIM name is required.
        if (!type.equals("Sim Code"))
            layoutSim.setVisibility(View.GONE);

        findViewById(R.id.btn_improve_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        findViewById(R.id.btn_improve_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == dialog.BUTTON_POSITIVE) {
                            startActivity(new Intent(SubmitActivity.this,MainActivity.class));
                            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                            finish();

                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(SubmitActivity.this, R.style.AppTheme_Dark_Dialog);
                builder.setMessage("Are you sure you want to Exit?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

    }

    private void submitForm(){
        sim = etSim.getText().toString().trim();
        name = etName.getText().toString().trim();
        number = etNumber.getText().toString().trim();
        usage = etUsage.getText().toString().trim();

        // Checks run in order and stop at the first failure: SIM name (only when its row is
        // visible), then number name, then number. Usage is optional and may be empty.
        if(TextUtils.isEmpty(sim) && layoutSim.getVisibility()==View.VISIBLE) {
            Toast.makeText(getApplicationContext(),"Sim Name Can't be Empty",Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(name)){
            Toast.makeText(getApplicationContext(),"Number Name Can't be Empty",Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(number)){
            Toast.makeText(getApplicationContext(),"Number Can't be Empty",Toast.LENGTH_SHORT).show();
        }
        else{
          // Final because the anonymous request's getParams reads it. For example, type "Number",
          // name "Support", number "123" and an empty usage give "... Type - Number ------ Sim
          // Name -  ------ Number Name - Support ------ Number - 123 ------ usage - ", so an empty
          // field leaves a blank slot.
          final String submitText = "Country - "+country+" ------ Type - "+type+" ------ Sim Name - "+sim+" ------ Number Name - "+name+" ------ Number - "+number+" ------ usage - "+usage;
            final ProgressDialog progress = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
            progress.setMessage("Submitting ...");
            progress.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.submitFormUrl),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                            progress.dismiss();

                            final Dialog dialog = new Dialog(SubmitActivity.this, R.style.AppTheme_Dark_Dialog);

                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.layout_submit);

                            // Not cancelable, so the user must pick one of its two buttons to move
                            // on.
                            dialog.setCancelable(false);

                            dialog.show();
                            Button btnNew = dialog.findViewById(R.id.btn_submit_new);
                            Button btnMy = dialog.findViewById(R.id.btn_submit_my);

                            btnNew.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Restarts the flow at the country step; finishing removes
                                    // this screen, so Back cannot return to the submitted form.
                                    startActivity(new Intent(SubmitActivity.this,SelectCountryActivity.class));
                                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            btnMy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(SubmitActivity.this,MainActivity.class));
                                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress.dismiss();
                            // NoConnectionError is checked before NetworkError because it is a
                            // subclass of it. The form keeps its contents, so the user can submit
                            // again.
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getApplicationContext(),"Timeout Error",Toast.LENGTH_SHORT).show();
                            } else if (error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(getApplicationContext(),"Authentication Failure",Toast.LENGTH_SHORT).show();
                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getApplicationContext(),"Network Error",Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError) {
                                Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError) {

                                Toast.makeText(getApplicationContext(),"Parse Error",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            ){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError{
                    Map<String, String>  map=new Hashtable<>();
                    map.put("email", userObject.getEmail());
                    map.put("details", submitText);

                    return map;
                }
            };
            VolleySingleton.getInstance(SubmitActivity.this).addToRequestQueue(stringRequest);
        }
    }

    @Override
    public void onBackPressed() {

    }
}
