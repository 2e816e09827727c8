/*
 * Shows the home list of SIM entries in a RecyclerView, reading the list as JSON from the
 * "default_sims" key of a preferences file that depends on whether a user is signed in.
 * onCreateView picks the preference files, calls getData and setLayoutForRecycler, then attaches a
 * HomeAdapter. For a signed-in user with the "is_customize_settings" flag set, getData instead
 * downloads encrypted settings, stores them, clears the flag, and rebuilds the layout and adapter
 * when the reply arrives. The stored style value decides whether the grid has one column or a
 * count derived from screen width, so stylePos must be loaded before setLayoutForRecycler runs.
 */
package com.bribetec.simcenter.homePackage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bribetec.simcenter.MCrypt;
import com.bribetec.simcenter.MainActivity;
import com.bribetec.simcenter.R;
import com.bribetec.simcenter.VolleySingleton;
import com.bribetec.simcenter.settingsPackage.SettingsModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {


    /**
     * dataList backs the adapter built in onCreateView and in the empty-reply path; dataListSim is
     * filled only after a successful remote customization.
     */
    private List<HomeModel> dataList,dataListSim;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private HomeAdapter adapter;
    FirebaseUser userObject;
    View view;
    /**
     * Read only for a signed-in user; otherwise it keeps the default false, so getData never takes
     * the remote path.
     */
    boolean isCustomizeSettings;
    /**
     * Signed-in users get "my_sim_details", "customize" and "settings"; signed-out users get only
     * "sim_details", and the other preferences and editors stay null.
     */
    SharedPreferences prefsCust,prefsSim,prefsSettings;
    SharedPreferences.Editor editorCust,editorSim,editorSettings;
    /**
     * 0 means a single column, and any other value lets setLayoutForRecycler use the width-based
     * count; it stays 0 when no user is signed in.
     */
    int stylePos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);

        ((MainActivity)getActivity()).setActionBarTitle("Sim Center");

        // Sign-in state is captured once here, and getData and setLayoutForRecycler both test this
        // field, so a sign-in change is seen only when the view is created again.
        userObject = FirebaseAuth.getInstance().getCurrentUser();
        if (userObject != null){
            editorSim = getContext().getSharedPreferences("my_sim_details", Context.MODE_PRIVATE).edit();
            prefsSim = getContext().getSharedPreferences("my_sim_details", Context.MODE_PRIVATE);
            editorCust = getContext().getSharedPreferences("customize", Context.MODE_PRIVATE).edit();
            prefsCust = getContext().getSharedPreferences("customize", Context.MODE_PRIVATE);
            editorSettings = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
            prefsSettings = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
            isCustomizeSettings = prefsCust.getBoolean("is_customize_settings",false);
            stylePos = prefsSettings.getInt("style",0);
        }
        else{
            editorSim = getContext().getSharedPreferences("sim_details", Context.MODE_PRIVATE).edit();
            prefsSim = getContext().getSharedPreferences("sim_details", Context.MODE_PRIVATE);
        }


        recyclerView=view.findViewById(R.id.rv_home);

        // Starts empty; in the remote path the first adapter shows this empty list until
        // onResponse installs a new adapter.
        dataList = new ArrayList<>();
        // Runs before the adapter is built because the synchronous paths replace dataList with a
        // new list, and an adapter built earlier would keep the old empty one.
        getData(isCustomizeSettings);
        setLayoutForRecycler();
        adapter = new HomeAdapter(getContext(), dataList, "home",prefsSim,editorSim,userObject);

        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the column count from the new screen width, keeping stylePos and the current
        // adapter.
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler() {
        // For example, 1080dp / 500 gives 2 columns; 360dp gives 0, which is raised to 1 below.
        int columns = getContext().getResources().getConfiguration().screenWidthDp/500;

        if(columns < 1)
            columns =1;
        // Only a signed-in user with a non-zero style gets the multi-column grid; every other case
        // is a single vertical column.
        if (userObject != null) {
            if(stylePos == 0) {
                gridLayoutManager = new GridLayoutManager(getContext(), 1,
                        GridLayoutManager.VERTICAL, false);
            }
            else{
                gridLayoutManager = new GridLayoutManager(getContext(), columns,
                        GridLayoutManager.VERTICAL, false);
            }
        }
        else{
            gridLayoutManager = new GridLayoutManager(getContext(), 1,
                    GridLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * fetchCustomization asks for a remote fetch of saved customization. Without it, dataList is
     * filled synchronously from "default_sims". With it, the list stays empty until the response
     * arrives.
     */
    public void getData(boolean fetchCustomization) {
// There are three paths. A signed-in user with the flag set triggers a network fetch. A signed-in
// user without the flag, or a signed-out user, reads "default_sims" at once from prefsSim, which
// points at a different file in each case.
if(userObject != null) {
    if (fetchCustomization) {
        final ProgressDialog progress = new ProgressDialog(getContext(), R.style.AppTheme_Dark_Dialog);
        progress.setMessage("Hi " + userObject.getDisplayName() + ", Your customization is in progress ...");
        progress.show();
        // The user's UID and a fixed app_name go in the query string; the reply body is expected
        // to be encrypted text, or empty.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, getString(R.string.saveAppSettingsUrl) + "?u_id=" + userObject.getUid() + "&app_name=sim_center_settings",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        progress.dismiss();
                        // The user left Home before the answer came. The flag stays set, so the
                        // next Home fetches again.
                        if (!isAdded()) {
                            return;
                        }
                        if (!text.isEmpty()) {
                            try {
                                MCrypt mcrypt = new MCrypt();
                                // Decrypts the body into a JSON array of SettingsModel. The value
                                // at index 0 is itself a JSON list of SIM key/value pairs, and the
                                // value at index 1 is a JSON list of app settings.
                                String plainJson = new String(mcrypt.decrypt(text));
                                Gson gson = new Gson();
                                List<SettingsModel> settingsModelList = gson.fromJson(plainJson, new TypeToken<List<SettingsModel>>() {
                                }.getType());
                                List<SettingsModel> simSettingsList = gson.fromJson(settingsModelList.get(0).getValue(), new TypeToken<List<SettingsModel>>() {
                                }.getType());
                                List<SettingsModel> appSettingsList = gson.fromJson(settingsModelList.get(1).getValue(), new TypeToken<List<SettingsModel>>() {
                                }.getType());
                                if (simSettingsList != null) {
                                    for (int i = 0; i < simSettingsList.size(); i++) {
                                        editorSim.putString(simSettingsList.get(i).getKey(), simSettingsList.get(i).getValue());
                                    }
                                    editorSim.commit();
                                }
                                if (appSettingsList != null) {
                                    for (int i = 0; i < appSettingsList.size(); i++) {
                                        // Each app setting value is parsed as an int; for example,
                                        // a "style" entry of "2" is stored as 2. A non-numeric
                                        // value throws and ends in the catch below.
                                        editorSettings.putInt(appSettingsList.get(i).getKey(), Integer.parseInt(appSettingsList.get(i).getValue()));
                                    }
                                    editorSettings.commit();
                                }
                                // Cleared only after both lists are stored, so a failure above
                                // leaves it set and the next Home fetches again.
                                editorCust.putBoolean("is_customize_settings", false);
                                editorCust.commit();
                                dataListSim = new ArrayList<>();
                                // Read after the commits, so a "default_sims" entry just written
                                // from the reply is what gets shown; a missing key falls back to
                                // an empty list.
                                String storedJsonListSim = prefsSim.getString("default_sims", "[]");

                                dataListSim = gson.fromJson(storedJsonListSim, new TypeToken<List<HomeModel>>() {
                                }.getType());
                                // Reloaded because the app settings just stored may change the
                                // style, and with it the column count.
                                stylePos = prefsSettings.getInt("style", 0);
                                setLayoutForRecycler();
                                adapter = new HomeAdapter(getContext(), dataListSim, "home", prefsSim, editorSim,userObject);
                                recyclerView.setAdapter(adapter);
                            } catch (Exception e) {
                                // Any failure in decrypting, parsing or storing ends here. A toast
                                // appears, the flag stays set, and the view keeps the empty list;
                                // SIM settings already committed before the failure remain stored.
                                Toast.makeText(getContext(), "Failed to customize", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An empty reply counts as nothing to customize: the flag is cleared
                            // and the locally stored list is shown.
                            editorCust.putBoolean("is_customize_settings", false);
                            editorCust.commit();
                            String storedJsonList = prefsSim.getString("default_sims", "[]");
                            Gson gson = new Gson();
                            dataList = gson.fromJson(storedJsonList, new TypeToken<List<HomeModel>>() {
                            }.getType());
                            setLayoutForRecycler();
                            adapter = new HomeAdapter(getContext(), dataList, "home", prefsSim, editorSim,userObject);
                            recyclerView.setAdapter(adapter);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before the isAdded check, so the dialog closes even when the fragment
                // is no longer attached.
                progress.dismiss();
                if (!isAdded()) {
                    return;
                }
                // On any error the flag stays set and the list stays empty. NoConnectionError is
                // tested before NetworkError because Volley makes it a subclass of NetworkError.
                // Error kinds outside this chain show no toast.
                if (error instanceof TimeoutError) {
                    Toast.makeText(getContext(), "Timeout Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(), "Authentication Failure", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(), "Parse Error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The request runs asynchronously, so getData returns right away with dataList still
        // empty.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    } else {
        // Signed in without the flag: the list comes straight from "my_sim_details".
        String storedJsonList = prefsSim.getString("default_sims", "[]");
        Gson gson = new Gson();
        dataList = gson.fromJson(storedJsonList, new TypeToken<List<HomeModel>>() {
        }.getType());
    }
}
else{
    // Signed out: the same read, but prefsSim points at "sim_details".
    String storedJsonList = prefsSim.getString("default_sims", "[]");
    Gson gson = new Gson();
    dataList = gson.fromJson(storedJsonList, new TypeToken<List<HomeModel>>() {
    }.getType());
}
    }
}
