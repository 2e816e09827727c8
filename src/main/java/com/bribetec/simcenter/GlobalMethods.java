/*
 * Wipes a user's SIM, settings and customize preference files, and uploads the SIM and settings
 * files to the server in one POST. syncSettings snapshots both files into a JSON string before the
 * request is queued, so edits made while it is in flight are not sent. On success the needSync
 * flag is cleared and, when asked, the user is signed out, the local data is wiped through
 * clearUserData and MainActivity is restarted. The error handler changes nothing.
 */
package com.bribetec.simcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bribetec.simcenter.settingsPackage.SettingsModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Work shared by several screens: clearing a signed-in user's local data, and syncing it to the
 * server in the shape HomeFragment reads back.
 */
public class GlobalMethods {

    public void clearUserData(Context context) {
        // commit writes synchronously, so the files are already empty when the caller goes on, for
        // example before MainActivity starts after a sign-out; the welcome file is left alone, so
        // the welcome pages stay skipped.
        context.getSharedPreferences("my_sim_details", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("customize", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Posts every "my_sim_details" entry and every "settings" int as two SettingsModel lists,
     * "sims" first. On success needSync is cleared, and with signOutAfter the user is signed out,
     * the local data cleared and MainActivity started. A failure only shows a toast.
     */
    public void syncSettings(final Activity activity, final boolean signOutAfter, final FirebaseUser userObject) {
        Gson gson = new Gson();
        List<SettingsModel> all = new ArrayList<>();
        // Each file becomes a JSON array of key/value objects, and that array is stored as a
        // string inside the outer entry. For example style=1 becomes the text
        // [{"key":"style","value":"1"}] under the key "settings".
        all.add(new SettingsModel("sims", gson.toJson(keyValues(activity, "my_sim_details"))));
        all.add(new SettingsModel("settings", gson.toJson(keyValues(activity, "settings"))));
        final String settingsJson = gson.toJson(all);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, activity.getString(R.string.saveAppSettingsUrl),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // needSync is committed before the sign-out branch runs, although
                        // clearUserData then empties the whole customize file anyway.
                        SharedPreferences.Editor editor = activity.getSharedPreferences("customize", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("needSync", false);
                        editor.commit();
                        if (signOutAfter) {
                            FirebaseAuth.getInstance().signOut();
                            // Local data is wiped before MainActivity starts, so its fragments
                            // find no SIMs of the old user.
                            clearUserData(activity.getApplicationContext());
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is retried and needSync stays true, so the data is still marked
                        // as unsynced.
                        new CustomToast().showToast(activity.getApplicationContext(), "Sync failed", R.color.colorRed, Gravity.TOP);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                // userObject must not be null; it is read only when Volley builds the request
                // body, not when syncSettings is called.
                params.put("u_id", userObject.getUid());
                params.put("app_name", "sim_center_settings");
                params.put("settings", settingsJson);
                return params;
            }
        };
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /** Every entry of the preferences file as key and decimal or plain text value. */
    private List<SettingsModel> keyValues(Context context, String name) {
        List<SettingsModel> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().entrySet()) {
            // String.valueOf turns stored ints and booleans into text, for example 1 into "1" and
            // true into "true".
            list.add(new SettingsModel(entry.getKey(), String.valueOf(entry.getValue())));
        }
        return list;
    }
}
