/*
 * Shows the saved SIMs through HomeAdapter in "manage" mode, reusing the home layout. The
 * preferences file depends on sign-in: signed-in users get my_sim_details and guests get
 * sim_details. The adapter receives that same file together with an editor for it.
 */
package com.bribetec.simcenter.homePackage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribetec.simcenter.MainActivity;
import com.bribetec.simcenter.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * My SIMs with edit and delete buttons: HomeAdapter in "manage" mode, on the same lists as Home.
 */
public class ManageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((MainActivity)getActivity()).setActionBarTitle("Manage Sims");

        FirebaseUser userObject = FirebaseAuth.getInstance().getCurrentUser();
        // The file is picked again each time the view is created, so a sign-in or sign-out between
        // visits switches to the other list.
        SharedPreferences prefsSim = getContext().getSharedPreferences(userObject != null ? "my_sim_details" : "sim_details", Context.MODE_PRIVATE);

        // A missing key parses "[]", so a fresh file shows an empty list.
        List<HomeModel> dataList = new Gson().fromJson(prefsSim.getString("default_sims", "[]"), new TypeToken<List<HomeModel>>() {
        }.getType());
        RecyclerView recyclerView = view.findViewById(R.id.rv_home);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new HomeAdapter(getContext(), dataList, "manage", prefsSim, prefsSim.edit(), userObject));
        return view;
    }
}
