/*
 * Shows the signed-in Firebase user's name, email and photo, and offers back, edit and sign-out
 * actions. onCreate reads the current user once and returns to MainActivity when nobody is signed
 * in; onClick then handles each button. Moving to another screen is done by starting it and
 * finishing this one. Sign-out first checks the needSync flag in the "customize" preferences and,
 * when it is set, asks whether to sync before signing out.
 */
package com.bribetec.simcenter.accountPackage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bribetec.simcenter.CustomToast;
import com.bribetec.simcenter.GlobalMethods;
import com.bribetec.simcenter.MainActivity;
import com.bribetec.simcenter.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView userImage;
    TextView username, email;
    Button btnSignOut, btnProfileEdit;
    ImageButton btnProfileBack;
    CustomToast customToast;

    FirebaseUser userObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().hide();
        userImage = findViewById(R.id.iv_bribetec_user_image);
        username = findViewById(R.id.tv_bribetec_username);
        email = findViewById(R.id.tv_bribetec_email);
        btnSignOut = findViewById(R.id.btn_sign_out);
        btnProfileBack = findViewById(R.id.btn_profile_back);
        btnProfileEdit = findViewById(R.id.btn_profile_edit);

        customToast = new CustomToast();
        userObject = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, MainActivity is started and this activity finishes. The click
        // listeners below are still attached.
        if (userObject != null) {
            username.setText(userObject.getDisplayName());
            email.setText(userObject.getEmail());
            if (userObject.getPhotoUrl() != null) {
                RequestOptions requestOptions = new RequestOptions();
                // If the photo URL fails to load, the user drawable is shown in its place.
                requestOptions.error(R.drawable.user);
                Glide.with(this)
                        .setDefaultRequestOptions(requestOptions)
                        .load(userObject.getPhotoUrl().toString())
                        .into(userImage);
            }
        } else {
            Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
            startActivity(intent);
            finish(); // Delete this activity
        }

        btnProfileBack.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
        btnProfileEdit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_profile_back:
                Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_profile_edit:
                // Editing needs a connection, checked over mobile data or Wi-Fi; without one only
                // a toast is shown.
                if(isMobileDataEnabled()){
                    Intent intent1 = new Intent(ProfileActivity.this, EditProfileActivity.class);
                    startActivity(intent1);
                    finish();
                }else {
                    customToast.showToast(getApplicationContext(), "No Internet Connection", R.color.colorRed, Gravity.TOP);
                }
                break;

            case R.id.btn_sign_out:
                SharedPreferences preferences = getSharedPreferences("customize", MODE_PRIVATE);
                // A missing flag reads as false, which goes straight to sign-out without the
                // prompt.
                boolean needSync = preferences.getBoolean("needSync", false);
                final GlobalMethods globalMethods = new GlobalMethods();
                if (needSync) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Sync
                                    globalMethods.syncSettings(ProfileActivity.this,true,userObject);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Declining the sync signs out and clears local data. The flag
                                    // is then reset with commit, which writes to storage before
                                    // continuing, so the prompt will not appear on the next
                                    // sign-out.
                                    FirebaseAuth.getInstance().signOut();
                                    globalMethods.clearUserData(getApplicationContext());

                                    SharedPreferences.Editor editor = getSharedPreferences("customize", MODE_PRIVATE).edit();
                                    editor.putBoolean("needSync", false);
                                    editor.commit();

                                    Intent intent = new Intent(ProfileActivity.this,MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.AppTheme_Dark_Dialog);
                    builder.setMessage("Your latest customisations are not sync. Sync them before Sign Out\n\nDo you want to sync now?")
                            .setPositiveButton("Yes, Sync Now", dialogClickListener)
                            .setNegativeButton("No, Sign Out Me", dialogClickListener)
                            .show();
                } else {
                    // Nothing is waiting to sync, so the user is signed out at once and local data
                    // is cleared; the flag is already false and left as it is.
                    FirebaseAuth.getInstance().signOut();
                    // Clear saved info in user phone
                    globalMethods.clearUserData(getApplicationContext());

                    Intent intent1 = new Intent(ProfileActivity.this,MainActivity.class);
                    startActivity(intent1);
                    finish();
                }
                break;
        }
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or connecting, so a
     * Wi-Fi-only connection also counts.
     */
    public boolean isMobileDataEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A device without a mobile radio, such as a Wi-Fi-only tablet, has no mobile network info.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Each lookup can return null, so both results are checked before isConnectedOrConnecting
        // is called.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
        System.out.println(mobile + " net " + wifi);
        return mobile || wifi;
    }


}
