/*
 * Shows a grid of countries read from the "countries" preferences file and, when a network is up,
 * refreshes that file from a server. onCreateView first fills the list from the cached JSON, so
 * stored entries appear even offline. It then starts a Volley GET whose listener decrypts the
 * reply, writes the country list and each country's own data entry, and rebuilds the adapter
 * through getData. The update banner is shown only while that request is pending. The column count
 * follows the screen width and is recomputed on configuration changes.
 */
package com.bribetec.simcenter.countriesPackage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bribetec.simcenter.MCrypt;
import com.bribetec.simcenter.MainActivity;
import com.bribetec.simcenter.R;
import com.bribetec.simcenter.VolleySingleton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountriesFragment extends Fragment {
    View view;
    /**
     * The reader and the editor both point at the same "countries" preferences file, so what
     * updateCountries commits is what getData reads next.
     */
    SharedPreferences prefsCountry;
    SharedPreferences.Editor editorCountries;
    private RecyclerView recyclerView;
    private CountriesAdapter adapter;
    private List<CountriesModel> dataList;
    private GridLayoutManager gridLayoutManager;

    /**
     * Banner shown while the server update is in flight; both the success and the error listener
     * hide it again.
     */
    LinearLayout layoutUpdate;

    public CountriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_countries, container, false);
        ((MainActivity)getActivity()).setActionBarTitle("Emergency Numbers");

        prefsCountry = getContext().getSharedPreferences("countries",getContext().MODE_PRIVATE);
        editorCountries = getContext().getSharedPreferences("countries",getContext().MODE_PRIVATE).edit();

        layoutUpdate = view.findViewById(R.id.layout_countries_update);

        recyclerView = view.findViewById(R.id.rv_countries);
        dataList = new ArrayList<>();

        // getData must run before setLayoutForRecycler and the update call because it attaches the
        // adapter to recyclerView; with no network the cached list is all that is shown.
        getData();
        setLayoutForRecycler();
        if(isMobileDataEnabled()) {
            updateCountries();
            layoutUpdate.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Parses the stored JSON array into CountriesModel objects and attaches a new adapter holding
     * them. A missing key falls back to "[]", which gives an empty grid. Each call replaces
     * dataList and the adapter, and that is how the grid refreshes after an update.
     */
    private void getData() {

        String countriesjson = prefsCountry.getString("countries","[]");
        Gson gson = new Gson();
        Type type = new TypeToken<List<CountriesModel>>(){}.getType();
        dataList = gson.fromJson(countriesjson, type);
        adapter = new CountriesAdapter(getContext(), dataList);
        recyclerView.setAdapter(adapter);



    }

    /**
     * Returns true when either mobile or Wi-Fi is connected or connecting. A network type that the
     * device lacks counts as not connected. If a lookup throws, the result stays false.
     */
    public boolean isMobileDataEnabled(){
        boolean mobileDataEnabled = false; // Assume disabled
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(getContext().CONNECTIVITY_SERVICE);
            // A device without a mobile radio, such as a Wi-Fi-only tablet, has no mobile network info.
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean mobileconnected = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
            boolean netconnected = netInfo != null && netInfo.isConnectedOrConnecting();
            System.out.println(mobileconnected + " net " + netconnected);
            if (mobileconnected || netconnected) {
                mobileDataEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileDataEnabled;
    }

    /**
     * Fetches the country list from the URL in the updateCountriesUrl string resource through the
     * shared Volley queue. The listeners run after the request finishes, so the cached grid stays
     * on screen in the meantime.
     */
    private void updateCountries() {
        StringRequest request = new StringRequest(Request.Method.GET, getString(R.string.updateCountriesUrl), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                layoutUpdate.setVisibility(View.GONE);
                try
                {
                    MCrypt mcrypt = new MCrypt();
                    // The reply body is decrypted before it is parsed as JSON; a failure here or
                    // in parsing is caught below and leaves the stored data as it was.
                    String result = new String( mcrypt.decrypt( response ) );

                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Only an "ok" status writes anything; any other status just hides the banner
                    // and keeps the cached list.
                    if (status.equals("ok")) {
                        // The whole countries array is stored as its JSON text under "countries",
                        // the key getData reads.
                        editorCountries.putString("countries",jsonObject.getString("countries"));
                        JSONArray countriesJSONArray = jsonObject.getJSONArray("countries");
                        for (int i = 0; i<countriesJSONArray.length(); i++) {
                            JSONObject arrayObject = countriesJSONArray.getJSONObject(i);
                            String country= arrayObject.getString("country");
                            try {
                                // Each country's data sits in the top-level object under the
                                // country's own name and is stored under that same key, which
                                // CountryActivity reads using the name passed in its intent.
                                String countryData= jsonObject.getString(country);
                                editorCountries.putString(country,countryData);
                            } catch (Exception e) {
                                // countries without their own data entry are skipped
                            }
                        }
                        // commit writes synchronously, so the getData call right after it reads
                        // the new list.
                        editorCountries.commit();
                        getData();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the banner is hidden and the cached list stays
                // unchanged.
                layoutUpdate.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();
    }

    /**
     * Gives one column per full 500 dp of screen width and never fewer than one: 1100 dp gives
     * 1100 / 500 = 2 columns, while 360 dp gives 0, which is raised to 1.
     */
    private void setLayoutForRecycler() {
        Configuration configuration = getContext().getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        int span = screenWidthDp / 500;
        if(span < 1) {
            span = 1;
        }
        gridLayoutManager = new GridLayoutManager(getContext(), span, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }
}
