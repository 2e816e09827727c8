/*
 * First screen of the USSD browser: it downloads the list of countries, decrypts it and shows one
 * card per country in a grid. getData shows a progress dialog and queues a GET on the shared
 * Volley queue. On success it decrypts the body with MCrypt, reads a JSON array of objects with
 * "country" and "sim" fields, and hands the rows to the adapter in "country" mode. Failures show
 * an error panel whose button hides the panel and calls getData again. Each country row's "sim"
 * string becomes the data UssdActivity reads next.
 */
package com.bribetec.simcenter.ussdPackage;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import com.bribetec.simcenter.MCrypt;
import com.bribetec.simcenter.MainActivity;
import com.bribetec.simcenter.R;
import com.bribetec.simcenter.VolleySingleton;
import com.bribetec.simcenter.simPackage.SimModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UssdFragment extends Fragment {
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    View view;
    private List<UssdModel> dataList;
    private UssdAdapter adapter;
    RelativeLayout layoutError;
    TextView tvLayoutError;
    Button btnLayoutError;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_ussd, container, false);
        ((MainActivity)getActivity()).setActionBarTitle("Available USSD");
        recyclerView = view.findViewById(R.id.rv_ussd_fragment);
        layoutError = view.findViewById(R.id.layout_error);
        tvLayoutError = view.findViewById(R.id.tv_layout_error);
        btnLayoutError = view.findViewById(R.id.btn_layout_error);
        dataList = new ArrayList<>();
        //data added to adapter
        getData();
        setLayoutForRecycler();
        btnLayoutError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On retry the panel is hidden before the new request, and a new progress dialog
                // is shown.
                layoutError.setVisibility(View.GONE);
                getData();
            }
        });
        return view;
    }

    private void getData(){
        // Both the success and error callbacks dismiss this dialog first, so it closes whatever
        // the outcome.
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.AppTheme_Dark_Dialog);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getString(R.string.getSimByCountryUrl), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // An empty body is not treated as an error: only a toast is shown, and the error
                // panel stays hidden.
                if(!response.equals("")) {
                    try {
                        MCrypt mCrypt = new MCrypt();
                        // The body is encrypted text, and the JSON is read only after it is
                        // decrypted to bytes and turned back into a string.
                        String result = new String(mCrypt.decrypt(response));

                        JSONArray data = new JSONArray(result);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            // The "sim" value is kept as a raw string and is parsed only when that
                            // country is opened.
                            dataList.add(new UssdModel(0, jsonObject.getString("country"), jsonObject.getString("sim")));
                        }
                        // A new adapter is made for each successful load. The "country" sim name
                        // is not read in this mode.
                        adapter = new UssdAdapter(getContext(), dataList, "country", new ArrayList<SimModel>(), "country");
                        recyclerView.setAdapter(adapter);
                    } catch (JSONException e) {
                        // Parse and decryption failures show the error layout with its retry.
                        // Rows added before the failure are dropped, so a retry doesn't repeat them.
                        e.printStackTrace();
                        dataList.clear();
                        layoutError.setVisibility(View.VISIBLE);
                        tvLayoutError.setText("Parse Error");
                    } catch (Exception e){
                        e.printStackTrace();
                        dataList.clear();
                        layoutError.setVisibility(View.VISIBLE);
                        tvLayoutError.setText("Parse Error");
                    }
                }else {
                    Toast.makeText(getContext(), "No USSD for Now", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                layoutError.setVisibility(View.VISIBLE);
                // NoConnectionError is tested before NetworkError because Volley makes it a
                // subclass of NetworkError. An error of none of the listed types leaves the
                // panel's earlier text.
                if(error instanceof TimeoutError){
                    tvLayoutError.setText("Timeout Error");
                }else if(error instanceof NoConnectionError){
                    tvLayoutError.setText("No Internet Connection");
                }else if(error instanceof AuthFailureError){
                    tvLayoutError.setText("Authentication Failure");
                }else if(error instanceof NetworkError){
                    tvLayoutError.setText("Network Error");
                }else if(error instanceof ServerError){
                    tvLayoutError.setText("Server Error");
                }else if(error instanceof ParseError){
                    tvLayoutError.setText("Parse Error");
                }
            }
        });
        // VolleySingleton supplies the shared request queue, and the callbacks above run when the
        // request ends.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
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
        // The span is worked out the same way as in UssdActivity: each full 500 dp of width adds a
        // column, with a minimum of one.
        int screenWidthDp = getContext().getResources().getConfiguration().screenWidthDp;
        int span;
        if((span = screenWidthDp/500)<1){
            span = 1;
        }
        gridLayoutManager = new GridLayoutManager(getContext(),span, GridLayoutManager.VERTICAL,false);

        recyclerView.setLayoutManager(gridLayoutManager);
    }
}
