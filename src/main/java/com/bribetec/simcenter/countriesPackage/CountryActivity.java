/*
 * Lists the SIM entries stored for one country, whose name arrives as the "country" intent extra
 * and also serves as the preferences key. onCreate reads that country's JSON from the "countries"
 * file, lays out the grid and asks for the call permission. If the user denies the permission, the
 * screen shows a toast and closes.
 */
package com.bribetec.simcenter.countriesPackage;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.bribetec.simcenter.R;
import com.bribetec.simcenter.simPackage.SimModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CountryActivity extends AppCompatActivity {
    SharedPreferences prefsCountry;
    private RecyclerView recyclerView;
    private CountryAdapter adapter;
    private List<SimModel> dataList;
    String countryName;
    private GridLayoutManager gridLayoutManager;
    /**
     * requestPermissions on Activity exists only from API 23, so onCreate is marked for that
     * level.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        getSupportActionBar().setElevation(0);

        countryName = getIntent().getStringExtra("country");

        getSupportActionBar().setTitle(countryName);

        prefsCountry = getSharedPreferences("countries",MODE_PRIVATE);

        recyclerView = findViewById(R.id.rv_country);
        dataList = new ArrayList<>();
        // getData swaps in a new list object, so the adapter has to be built after it, as done
        // below; built before it, the adapter would hold the empty ArrayList.
        getData();
        setLayoutForRecycler();
        adapter = new CountryAdapter(CountryActivity.this, dataList);
        recyclerView.setAdapter(adapter);

        int hasCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CALL_PHONE},100);
        }
    }

    private void getData() {

        // The country name is the key under which CountriesFragment's update stored this country's
        // data; a missing key yields "[]" and so an empty list.
        String simJson = prefsCountry.getString(countryName,"[]");
        Gson gson = new Gson();
        Type type = new TypeToken<List<SimModel>>(){}.getType();
        dataList = gson.fromJson(simJson, type);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler() {
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        // Uses integer division by 500 dp: a 1280 dp wide screen gets 2 columns, and any width
        // under 500 dp gets 1 after the clamp below.
        int span = screenWidthDp / 500;

        if(span < 1) {
            span = 1;
        }
        gridLayoutManager = new GridLayoutManager(this, span, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code 100 used in onCreate; an empty result array is treated the
            // same as a denial.
            case 100:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Do Nothing

                } else {
                    Toast.makeText(getApplicationContext(), "Please Grant CALL Permission", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
        }
    }

}
