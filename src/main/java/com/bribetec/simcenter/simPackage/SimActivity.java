/*
 * Shows and edits the saved codes for one SIM, whose name and kind arrive as intent extras. The
 * list is stored as a Gson JSON array in shared preferences, keyed by the SIM name, in a file
 * chosen by whether a Firebase user is signed in. loadUssd reads that array into dataList, which
 * the adapter shares; the add dialogs append to it, rewrite the whole array and notify the
 * adapter. The floating button opens selectType, which leads to newUssd for kinds 1 to 3 or to
 * newSms for kind 4. For the "home" kind the button is hidden, and call then SMS permission are
 * requested in a chain that continues in onRequestPermissionsResult.
 */
package com.bribetec.simcenter.simPackage;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetec.simcenter.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SimActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter, so items appended here appear after
     * notifyDataSetChanged; replacing the reference after the adapter is built would leave the
     * adapter on the old list.
     */
    private List<SimModel> dataList;
    private SimAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    FloatingActionButton fabNewUssd;

    /**
     * prefsSim and editorSim point at "my_sim_details" when a user is signed in and at
     * "sim_details" otherwise; prefsSettings is only assigned for a signed-in user.
     */
    SharedPreferences prefsSim, prefsSettings;
    SharedPreferences.Editor editorSim;

    String simName, type;
    FirebaseUser userObject;

    /**
     * Read from the "settings" file only when signed in, otherwise it keeps its default 0; 0 means
     * a single column, and any other value means width-based columns.
     */
    int stylePos;

    /**
     * The annotation is needed because requestPermissions on Activity exists only from API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim);
        getSupportActionBar().setElevation(0);

        Intent intent=getIntent();
        // The "name" extra is both the action bar title and the preferences key under which this
        // SIM's list is stored.
        simName =intent.getStringExtra("name");
        type=intent.getStringExtra("type");
        getSupportActionBar().setTitle(simName);

        recyclerView=findViewById(R.id.rv_ussd);
        userObject= FirebaseAuth.getInstance().getCurrentUser();

        // Signed-in and anonymous users keep separate code lists, because the two branches open
        // different preference files.
        if(userObject!=null){
            editorSim=getSharedPreferences("my_sim_details",MODE_PRIVATE).edit();
            prefsSim=getSharedPreferences("my_sim_details",MODE_PRIVATE);

            prefsSettings=getSharedPreferences("settings",MODE_PRIVATE);
            stylePos=prefsSettings.getInt("style",0);
        }else {
            editorSim = getSharedPreferences("sim_details", MODE_PRIVATE).edit();
            prefsSim = getSharedPreferences("sim_details", MODE_PRIVATE);
        }

        // Must run before the adapter is created, since the adapter receives dataList; the layout
        // step relies on stylePos, which is set above.
        loadUssd();

        setLayoutForRecycler();

        adapter=new SimAdapter(SimActivity.this,dataList,type,simName,userObject,editorSim);
        recyclerView.setAdapter(adapter);

        fabNewUssd=findViewById(R.id.fab_new_ussd);
        fabNewUssd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType();
            }
        });

        // For "home" the list cannot be added to, and permissions are asked one at a time:
        // CALL_PHONE with code 100 first. SEND_SMS with code 200 is asked here only if call
        // permission is already held; otherwise it is asked after the call result arrives.
        if(type.equals("home")){
            fabNewUssd.setVisibility(View.GONE);

            if(ContextCompat.checkSelfPermission(SimActivity.this, Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},100);
            }
            else {
                if(ContextCompat.checkSelfPermission(SimActivity.this, Manifest.permission.SEND_SMS)!=PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[]{Manifest.permission.SEND_SMS},200);
                }
            }
        }


    }


    /**
     * Reads the JSON array stored under simName; the "[]" default makes a SIM with nothing saved
     * yield an empty list, not null.
     */
    private void loadUssd() {

        dataList=new ArrayList<>();

        String json=prefsSim.getString(simName,"[]");
        Gson gson=new Gson();
        // The anonymous TypeToken subclass captures the generic type, so Gson builds SimModel
        // elements rather than generic maps; the ArrayList made above is replaced by this result.
        dataList=gson.fromJson(json, new TypeToken<List<SimModel>>(){}.getType());
    }

    /**
     * Each button closes the chooser before opening its input dialog. USSD passes kind 1, recharge
     * passes 2, share passes 3, and SMS goes to newSms, which stores kind 4.
     */
    private void selectType() {

        final Dialog dialog=new Dialog(SimActivity.this,R.style.AppTheme_Dark_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_type);
        dialog.setCancelable(true);
        dialog.show();

        Button btnUssd=dialog.findViewById(R.id.btn_ussd);
        Button btnRecharge=dialog.findViewById(R.id.btn_recharge);
        Button btnShare=dialog.findViewById(R.id.btn_share);
        Button btnSms=dialog.findViewById(R.id.btn_sms);

        btnUssd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                newUssd(1);
            }
        });

        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                newUssd(2);
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                newUssd(3);
            }
        });

        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                newSms();
            }
        });
    }

    /**
     * The parameter shadows the field of the same name; it picks the labels and is stored in the
     * new SimModel.
     */
    private void newUssd(final int type) {

        final Dialog dialog=new Dialog(SimActivity.this,R.style.AppTheme_Dark_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_two);
        // Keeps the soft keyboard open as soon as the dialog shows, so typing can start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(true);
        dialog.show();

        final EditText et1 =dialog.findViewById(R.id.et1_input_two);
        final EditText et2 =dialog.findViewById(R.id.et2_input_two);
        TextView tv1=dialog.findViewById(R.id.tv1_input_two);
        TextView tv2=dialog.findViewById(R.id.tv_input_two_title);
        TextView tv3=dialog.findViewById(R.id.tv2_input_two);
        final TextView error1=dialog.findViewById(R.id.error1_input_two);
        final TextView error2=dialog.findViewById(R.id.error2_input_two);
        Button btn=dialog.findViewById(R.id.btn_input_two);

        tv1.setText("Name");

        error1.setText("Name Can't be Empty");
        error2.setText("USSD Code Can't be Empty");

        // Kind 2 codes mark the PIN slot with P, and kind 3 codes mark the number and amount slots
        // with N and A, as the hint examples show. Any other value gets the SMS labels.
        if(type==1){
            tv2.setText("USSD");
            tv3.setText("USSD Code");
        }
        else if(type==2){
            tv2.setText("USSD with PIN");
            tv3.setText("USSD Code\n\nYou must enter P where PIN should place\nEx  -   *000*P#");
        }
        else if(type==3){
            tv2.setText("USSD with Number and Amount");
            tv3.setText("USSD Code\n\nYou must enter N and A where number and amount should place\nEx  -   *000*N*A#");
        }
        else {
            tv2.setText("SMS");
            tv3.setText("SMS Code");
            error2.setText("SMS Code Can't be Empty");
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uName = et1.getText().toString().trim();
                String uCode = et2.getText().toString().trim();

                // The name is checked before the code, so only the first empty field shows its
                // error. An empty name with an empty code shows only the name error.
                if (uName.equals("")) {
                    error1.setVisibility(View.VISIBLE);
                } else if (uCode.equals("")) {
                    error1.setVisibility(View.INVISIBLE);
                    error2.setVisibility(View.VISIBLE);
                } else {
                    // On valid input the entry is appended to the shared list. The whole list is
                    // then serialized and written back under the SIM name, replacing the earlier
                    // array.
                    dialog.dismiss();

                    SimModel myUssd=new SimModel(type,uName,uCode);
                    dataList.add(myUssd);

                    Gson gson=new Gson();
                    String json=gson.toJson(dataList);
                    editorSim.putString(simName,json);
                    // commit writes synchronously, so the data is stored before the adapter
                    // refreshes and before the dialog's work ends.
                    editorSim.commit();

                    adapter.notifyDataSetChanged();

                    // Only signed-in users get the needSync flag in the "customize" file;
                    // anonymous edits stay local to "sim_details".
                    if (userObject!=null) {
                        SharedPreferences.Editor editorCustom = getSharedPreferences("customize", MODE_PRIVATE).edit();
                        editorCustom.putBoolean("needSync", true);
                        editorCustom.commit();
                    }
                }
            }
        });
    }

    /**
     * Collects a name, a phone number and a message text, and saves them as a kind 4 entry in the
     * same list and storage as the USSD codes.
     */
    private void newSms() {

        final Dialog dialog=new Dialog(SimActivity.this,R.style.AppTheme_Dark_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_sms);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(true);
        dialog.show();

        final EditText et1 =dialog.findViewById(R.id.et1_input_sms);
        final EditText et2 =dialog.findViewById(R.id.et2_input_sms);
        final EditText et3 =dialog.findViewById(R.id.et3_input_sms);
        final TextView error1=dialog.findViewById(R.id.error1_input_sms);
        final TextView error2=dialog.findViewById(R.id.error2_input_sms);
        final TextView error3=dialog.findViewById(R.id.error3_input_sms);
        Button btn=dialog.findViewById(R.id.btn_input_sms);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    String uName = et1.getText().toString().trim();
                    String uNumber = et2.getText().toString().trim();
                    String uMsg = et3.getText().toString().trim();

                    // Fields are checked in order (name, number, message), and earlier error
                    // labels are hidden once their field passes.
                    if (uName.equals("")) {
                        error1.setVisibility(View.VISIBLE);
                    } else if (uNumber.equals("")) {
                        error1.setVisibility(View.INVISIBLE);
                        error2.setVisibility(View.VISIBLE);
                    } else if(uMsg.equals("")){
                        error1.setVisibility(View.INVISIBLE);
                        error2.setVisibility(View.INVISIBLE);
                        error3.setVisibility(View.VISIBLE);
                    } else{
                        dialog.dismiss();

                        // Number and message are joined into one code string. For example, number
                        // 12345 and message BAL give "12345---BAL".
                        String uCode=uNumber+"---"+uMsg;

                        SimModel myUssd=new SimModel(4,uName,uCode);
                        dataList.add(myUssd);

                        Gson gson=new Gson();
                        String json=gson.toJson(dataList);
                        editorSim.putString(simName,json);
                        editorSim.commit();

                        adapter.notifyDataSetChanged();

                        if (userObject!=null) {
                            SharedPreferences.Editor editorCustom = getSharedPreferences("customize", MODE_PRIVATE).edit();
                            editorCustom.putBoolean("needSync", true);
                            editorCustom.commit();
                        }

                    }
                }

        });

    }


    /**
     * screenWidthDp changes on rotation or resize, so the column count is recomputed whenever a
     * configuration change reaches this method.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler(){
        // One column per full 500dp of width. For example, 1100dp gives 1100/500 = 2 columns,
        // while 400dp gives 0, which is raised to 1.
        final int scrWidth=getResources().getConfiguration().screenWidthDp;
        int list_count=scrWidth/500;
        if(list_count<1){
            list_count=1;
        }

        // A width-based grid is used only when a user is signed in and the saved style is
        // non-zero; every other case gets one column.
        if(userObject!=null){

            if(stylePos==0){
                gridLayoutManager=new GridLayoutManager(getApplicationContext(),1,GridLayoutManager.VERTICAL,false);
            }
            else {
                gridLayoutManager=new GridLayoutManager(getApplicationContext(),list_count,GridLayoutManager.VERTICAL,false);
            }
        }
        else {
            gridLayoutManager=new GridLayoutManager(getApplicationContext(),1,GridLayoutManager.VERTICAL,false);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The action bar's up arrow acts like the back button.
            case android.R.id.home:
                super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Continues the permission chain started in onCreate, using request code 100 for CALL_PHONE
     * and 200 for SEND_SMS.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){

            case 100:
                // An empty result array, which occurs when the request is interrupted, counts as
                // denied. A denied call permission closes the screen; a granted one goes on to
                // request SMS if it is still missing.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    if(ContextCompat.checkSelfPermission(SimActivity.this, Manifest.permission.SEND_SMS)!=PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 200);
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(),"Please Grant CALL Permission",Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            case 200:
                // A denied SMS permission only shows a message, and the activity stays open.
                if (grantResults.length<=0 || grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getApplicationContext(),"Please Grant SMS Permission",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
