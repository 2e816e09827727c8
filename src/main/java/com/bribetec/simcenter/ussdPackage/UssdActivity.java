/*
 * Shows the second and third levels of a USSD browser as a grid, and the intent extra "type"
 * decides what the JSON in the "data" extra holds. For "country", the data is an object whose
 * "default_sims" array names SIM entries, and each entry's detail string is stored under its name
 * as a key; those rows go to an adapter in "sim" mode. For "sim", the data is a Gson list of
 * SimModel codes, shown in "ussd" mode. The adapter's card clicks start this same activity again
 * with the next type, so one class serves both steps.
 */
package com.bribetec.simcenter.ussdPackage;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.bribetec.simcenter.R;
import com.bribetec.simcenter.simPackage.SimModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UssdActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private List<UssdModel> dataList;
    private UssdAdapter adapter;
    String type;
    String name;
    String data;
    String defaultSims;
    JSONObject jsonObject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ussd);
        getSupportActionBar().setElevation(0);
        Intent intent = getIntent();
        // The extras come from UssdAdapter's card clicks, and "type" must be present because the
        // equals checks below are called on it.
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
        data = intent.getStringExtra("data");
        getSupportActionBar().setTitle(name);
        recyclerView = findViewById(R.id.rv_ussd_activity);
        dataList = new ArrayList<>();
        //data added to adapter
        if(type.equals("country")) {
            getData();
        }else if(type.equals("sim")){
            getUssd();
        }
        // The layout manager is set after the adapter. A type other than the two handled leaves
        // the grid with no adapter.
        setLayoutForRecycler();
    }

    private void getData(){
        try {

            jsonObject = new JSONObject(data);
            JSONArray jsonArray =jsonObject.getJSONArray("default_sims");
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject eachObject = jsonArray.getJSONObject(i);
                String name = eachObject.getString("name");
                try{
                    // Each row keeps the SIM's name as its label and the string stored under that
                    // name as its data, which becomes the next screen's "data" extra.
                    dataList.add(new UssdModel(0, name, jsonObject.getString(name)));
                }catch (Exception e){
                    // sims without details are skipped
                }
            }
            // The field name, the country shown in the title, is passed as the adapter's sim name.
            // The loop's local name is out of scope here.
            adapter = new UssdAdapter(this, dataList, "sim", new ArrayList<SimModel>(), name);
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        }
    }

    private void getUssd(){
        List<SimModel> list = new Gson().fromJson(data, new TypeToken<List<SimModel>>(){}.getType());
        adapter = new UssdAdapter(this, new ArrayList<UssdModel>(), "ussd", list, name);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();
    }

    /**
     * for recycle view layoutmanager
     */
    private void setLayoutForRecycler(){
        // One column for each full 500 dp of width, with at least one. For example, 1100 dp gives
        // 2 columns, and 400 dp gives 0, which is raised to 1.
        int screenWidthDp = getResources().getConfiguration().screenWidthDp;
        int span;
        if((span = screenWidthDp/500)<1){
            span = 1;
        }
        gridLayoutManager = new GridLayoutManager(this,span, GridLayoutManager.VERTICAL,false);

        recyclerView.setLayoutManager(gridLayoutManager);
    }
}
