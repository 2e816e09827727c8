/*
 * Lets the signed-in Firebase user change their profile picture, display name and password, and
 * delete their account. onCreate fills the screen from the current FirebaseUser and sends every
 * button to onClick, which opens the matching dialog. A picture from the camera or gallery comes
 * back in onActivityResult, is re-encoded as JPEG by compressAndUploadImage, stored in Firebase
 * Storage by uploadImage and then written to the profile by updatePicture. Name and password
 * changes go straight to the FirebaseUser. Each operation replaces the shared progressDialog and
 * dismisses it in its own completion callback, and the post-deletion cleanup reads the uid cached
 * in onCreate.
 */
package com.bribetec.simcenter.accountPackage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bribetec.simcenter.CustomToast;
import com.bribetec.simcenter.GlobalMethods;
import com.bribetec.simcenter.MainActivity;
import com.bribetec.simcenter.R;
import com.bribetec.simcenter.VolleySingleton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    CustomToast customToast;
    /**
     * Shared by every long-running operation; each one assigns a new dialog here, so the callback
     * that dismisses it always closes the most recently opened one.
     */
    ProgressDialog progressDialog;

    FirebaseUser userObject;
    ImageView userImage;
    TextView username, userEmail;
    /**
     * Last image picked or captured; onActivityResult sets it and compressAndUploadImage reads it,
     * so it must be assigned before that call.
     */
    private Bitmap bitmapImg;

    /**
     * Cached uid, read by deleteUserImage and deleteUserAccountData after the Firebase account
     * itself has been deleted.
     */
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        getSupportActionBar().hide();
        customToast = new CustomToast();
        // Expects a signed-in user: getUid and getDisplayName are called on the result without a
        // null check.
        userObject = FirebaseAuth.getInstance().getCurrentUser();
        userId = userObject.getUid();

        userImage = findViewById(R.id.iv_profile_picture_edit);
        username = findViewById(R.id.tv_profile_name_edit);
        userEmail = findViewById(R.id.tv_profile_email_edit);

        findViewById(R.id.btn_profile_picture_edit).setOnClickListener(this);
        findViewById(R.id.btn_profile_name_edit).setOnClickListener(this);
        findViewById(R.id.btn_profile_email_edit).setOnClickListener(this);
        findViewById(R.id.btn_profile_password_edit).setOnClickListener(this);
        findViewById(R.id.iv_profile_picture_edit).setOnClickListener(this);
        findViewById(R.id.btn_profile_delete).setOnClickListener(this);

        username.setText(userObject.getDisplayName().toString());
        userEmail.setText(userObject.getEmail().toString());
        // A profile without a photo keeps the layout's default image; when a photo URL exists but
        // fails to load, Glide shows the user drawable instead.
        if (userObject.getPhotoUrl() != null) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.error(R.drawable.user);
            Glide.with(this)
                    .setDefaultRequestOptions(requestOptions)
                    .load(userObject.getPhotoUrl().toString())
                    .into(userImage);
        }
    }

    /**
     * Request code 0 sends the result to the gallery branch of onActivityResult, which reads the
     * picked content URI from the returned intent.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);
    }

    /**
     * Request code 1 sends the result to the camera branch; with no output URI supplied, the
     * camera app returns only a small thumbnail bitmap under the "data" extra.
     */
    public void takeImageFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery branch: it needs both a result intent and a URI. getBitmap decodes the full-size
        // image, and if it throws IOException the stack trace is printed and nothing is shown or
        // uploaded.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                bitmapImg = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                userImage.setImageBitmap(bitmapImg);
                compressAndUploadImage();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            bitmapImg = (Bitmap) extras.get("data");
            userImage.setImageBitmap(bitmapImg);
            compressAndUploadImage();
        }
    }

    /**
     * Encodes bitmapImg once at JPEG quality 100 and uses the size in KiB to pick the quality of a
     * second encode. Under 500 KiB the first bytes are uploaded as they are; under 2000 the image
     * is re-encoded at 80, under 5000 at 60 and under 10000 at 25. The re-encoded bytes are
     * uploaded without a further size check. At 10000 KiB or more only a toast is shown and
     * nothing is uploaded.
     */
    public void compressAndUploadImage() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmapImg.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        // Integer division rounds down, so 511,999 bytes gives 499 and is uploaded at quality 100.
        // A first encode of 1,500,000 bytes gives 1464 and takes the quality-80 branch.
        if ((imageBytes.length / 1024) < 500) {
            uploadImage(imageBytes);
        } else if ((imageBytes.length / 1024) < 2000) {
            // A fresh stream is needed because compress appends, and reusing baos would put both
            // encodings in one array.
            baos = new ByteArrayOutputStream();
            bitmapImg.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            imageBytes = baos.toByteArray();
            uploadImage(imageBytes);
        } else if ((imageBytes.length / 1024) < 5000) {
            baos = new ByteArrayOutputStream();
            bitmapImg.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            imageBytes = baos.toByteArray();
            uploadImage(imageBytes);
        } else if ((imageBytes.length / 1024) < 10000) {
            baos = new ByteArrayOutputStream();
            bitmapImg.compress(Bitmap.CompressFormat.JPEG, 25, baos);
            imageBytes = baos.toByteArray();
            uploadImage(imageBytes);
        } else {
            customToast.showToast(getApplicationContext(), "Picture is very large", R.color.colorRed, Gravity.TOP);
        }
    }

    /**
     * Each user has one fixed object name, user_images/<uid>.jpg, so a new upload replaces the
     * previous one. deleteUserImage relies on the same path. The progress dialog opened here is
     * dismissed by the failure listener, or by updatePicture with the upload's download URL.
     */
    private void uploadImage(byte[] imageBytes) {
        // The dialog opened here is closed by whichever callback ends the upload chain.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog_Bribetec);
        progressDialog.setMessage("Profile picture is updating ...");
        progressDialog.show();

        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        // putBytes sends the in-memory JPEG; success and failure are reported through the two
        // listeners below.
        storageRef.child("user_images/" + userObject.getUid() + ".jpg").putBytes(imageBytes)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        progressDialog.dismiss();
                        customToast.showToast(getApplicationContext(), "Update failed", R.color.colorRed, Gravity.TOP);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The download URL has to be fetched separately after the upload, from the
                        // storage reference of the object that was just written.
                        taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                updatePicture(uri.toString());
                            }
                        });
                    }
                });
    }

    /**
     * Stores the download URL as the Firebase profile photo URI and closes the dialog uploadImage
     * opened, whether or not the profile update succeeds.
     */
    private void updatePicture(String imageUrl) {
        UserProfileChangeRequest profileChangeRequest = new UserProfileChangeRequest.Builder()
                .setPhotoUri(Uri.parse(imageUrl))
                .build();
        userObject.updateProfile(profileChangeRequest).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    customToast.showToast(getApplicationContext(), "Profile picture updated", R.color.colorBribetecLight, Gravity.TOP);
                } else {
                    customToast.showToast(getApplicationContext(), "Update failed", R.color.colorRed, Gravity.TOP);
                }
            }
        });
    }

    /**
     * Small chooser dialog with camera and gallery buttons. Each button closes it before starting
     * the picker, so it is not still showing when the result comes back.
     */
    private void selectImage() {
        Dialog dialog = new Dialog(this, R.style.AppTheme_Dark_Dialog_Bribetec);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_user_image);
        dialog.setCancelable(true);
        dialog.show();
        Button buttonCamera = dialog.findViewById(R.id.btn_user_image_camera);
        Button buttonGallery = dialog.findViewById(R.id.btn_user_image_gallery);
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                takeImageFromCamera();
            }
        });
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showFileChooser();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The edit button and the profile image itself both open the picture chooser.
        switch (v.getId()) {
            case R.id.btn_profile_picture_edit:
            case R.id.iv_profile_picture_edit:
                selectImage();
                break;

            case R.id.btn_profile_name_edit:
                // Name dialog, built from the same generic single-field layout the password dialog
                // uses; only its title is set differently.
                Dialog dialogName = new Dialog(this, R.style.AppTheme_Dark_Dialog_Bribetec);
                dialogName.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogName.setContentView(R.layout.profile_edit_text);
                dialogName.setCancelable(true);
                dialogName.show();
                TextView titleName = dialogName.findViewById(R.id.tv_profile_edit_layout);
                final TextView errorName = dialogName.findViewById(R.id.error_profile_edit_layout);
                final EditText editName = dialogName.findViewById(R.id.et_profile_edit_layout);
                Button buttonName = dialogName.findViewById(R.id.btn_profile_edit_layout);
                titleName.setText("New Name");
                buttonName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whitespace-only input counts as empty: the error text appears and the
                        // dialog stays open. Otherwise the trimmed name is sent and the dialog
                        // closes.
                        if(!editName.getText().toString().trim().isEmpty()){
                            dialogName.dismiss();
                            changeName(editName.getText().toString().trim());
                        }else{
                            errorName.setVisibility(View.VISIBLE);
                            errorName.setText("Please enter a name");
                        }
                    }
                });
                break;

            case R.id.btn_profile_email_edit:
                // The email address is read-only on this screen; the button only shows a toast.
                customToast.showToast(getApplicationContext(), "Can't change primary email", R.color.colorRed, Gravity.TOP);
                break;

            case R.id.btn_profile_password_edit:
                Dialog dialogPassword = new Dialog(this, R.style.AppTheme_Dark_Dialog_Bribetec);
                dialogPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogPassword.setContentView(R.layout.profile_edit_text);
                dialogPassword.setCancelable(true);
                dialogPassword.show();
                TextView title = dialogPassword.findViewById(R.id.tv_profile_edit_layout);
                final TextView errorPassword = dialogPassword.findViewById(R.id.error_profile_edit_layout);
                final EditText editPassword = dialogPassword.findViewById(R.id.et_profile_edit_layout);
                Button buttonPassword = dialogPassword.findViewById(R.id.btn_profile_edit_layout);
                title.setText("New Password");
                // Password input type masks the characters in the shared layout's text field.
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                buttonPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The password is trimmed like the name, so "  abc1234 " is sent as
                        // "abc1234".
                        if(!editPassword.getText().toString().trim().isEmpty()){
                            dialogPassword.dismiss();
                            changePassword(editPassword.getText().toString().trim());
                        }else{
                            errorPassword.setVisibility(View.VISIBLE);
                            errorPassword.setText("Please enter a password");
                        }
                    }
                });
                break;

            case R.id.btn_profile_delete:
                // One listener serves both buttons of the confirmation dialog, and which tells
                // them apart. The negative choice does nothing and lets the dialog close.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Reads the current user again rather than using userObject;
                                // delete is called on it without a null check.
                                final FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();
                                progressDialog = new ProgressDialog(EditProfileActivity.this, R.style.AppTheme_Dark_Dialog_Bribetec);
                                progressDialog.setMessage("Your account is deleting ...");
                                progressDialog.show();
                                fUser.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        progressDialog.dismiss();
                                        if (task.isSuccessful()) {
                                            customToast.showToast(getApplicationContext(), "Your account deleted", R.color.colorBribetecLight, Gravity.TOP);
                                            // Clear all saved info in user phone
                                            GlobalMethods globalMethods = new GlobalMethods();
                                            // Local data is cleared first, then the storage image
                                            // and the server-side settings are removed. Both
                                            // removals start asynchronously and their outcomes are
                                            // not reported to the user.
                                            globalMethods.clearUserData(getApplicationContext());
                                            // Clear user related data in server
                                            deleteUserImage();
                                            deleteUserAccountData();
                                            // Intent to main activity
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            // CLEAR_TOP brings an existing MainActivity forward
                                            // and removes the activities above it in the task.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish(); // Delete this activity
                                        } else {
                                            // The recent-login case is detected by an exact match
                                            // on the exception message. Any other text, including
                                            // a reworded message, falls through to the generic
                                            // failure toast.
                                            String msg = task.getException().getMessage();
                                            if (msg.equals("An internal error has occurred. [ CREDENTIAL_TOO_OLD_LOGIN_AGAIN ]")) {
                                                customToast.showToast(getApplicationContext(), " You must sign in again to delete your account", R.color.colorRed, Gravity.TOP);
                                            } else {
                                                customToast.showToast(getApplicationContext(), "Update failed", R.color.colorRed, Gravity.TOP);
                                            }
                                        }
                                    }
                                });
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                // Deletion starts only from the positive button of this confirmation dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);
                builder.setTitle("Delete My Brightwave Account");
                builder.setMessage("If you delete your Brightwave account, your all sync data will be deleted and won't be able to recover.\nAre you sure you need to delete your account?")
                        .setPositiveButton("Yes, delete my account", dialogClickListener)
                        .setNegativeButton("No, go back", dialogClickListener)
                        .show();
                break;
        }
    }

    /**
     * Sends only the display name in the change request, so the other profile fields are left as
     * they are.
     */
    private void changeName(String name) {
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog_Bribetec);
        progressDialog.setMessage("Name is updating ...");
        progressDialog.show();
        final UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(name)
                .build();

        userObject.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    customToast.showToast(getApplicationContext(), "Name updated", R.color.colorBribetecLight, Gravity.TOP);
                    // The label is refreshed from userObject, which shows the new name once the
                    // update has succeeded.
                    username.setText(userObject.getDisplayName().toString());
                } else {
                    customToast.showToast(getApplicationContext(), "Update failed", R.color.colorRed, Gravity.TOP);
                }
            }
        });
    }

    /**
     * Password change goes straight to Firebase; the progress dialog is closed before the outcome
     * is shown.
     */
    private void changePassword(String password) {
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog_Bribetec);
        progressDialog.setMessage("Password is updating ...");
        progressDialog.show();

        userObject.updatePassword(password).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    customToast.showToast(getApplicationContext(), "Password updated", R.color.colorBribetecLight, Gravity.TOP);
                } else {
                    try {
                        // Rethrowing the task's exception lets the catch clauses choose the
                        // message by exception type: weak password, a sign-in that is too old, or
                        // a generic failure for anything else.
                        throw task.getException();
                    } catch (FirebaseAuthWeakPasswordException e) {
                        customToast.showToast(getApplicationContext(), "Please enter a strong password", R.color.colorRed, Gravity.TOP);
                    } catch (FirebaseAuthRecentLoginRequiredException e) {
                        customToast.showToast(getApplicationContext(), " You must sign in again to change password", R.color.colorRed, Gravity.TOP);
                    } catch (Exception e) {
                        customToast.showToast(getApplicationContext(), "Update failed", R.color.colorRed, Gravity.TOP);
                    }
                }
            }
        });
    }

    /**
     * Removes the object at the same fixed path uploadImage writes, built from the cached userId.
     * Both listeners are empty, so success and failure look the same to the user.
     */
    private void deleteUserImage() {
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        storageRef.child("user_images/" + userId + ".jpg").delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // File deleted successfully
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Uh-oh, an error occurred!
            }
        });
    }

    private void deleteUserAccountData() {
        // Form-encoded POST to the URL kept in the deleteAppSettingsUrl string resource. The
        // response and error listeners are empty, so the result is ignored.
        StringRequest updateRequest = new StringRequest(Request.Method.POST, getString(R.string.deleteAppSettingsUrl),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so userId must be non-null here; onCreate sets it
                // from getUid.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("u_id", userId);
                return params;
            }
        };
        // Queued on the app-wide Volley queue, where the request runs independently of this
        // activity.
        VolleySingleton.getInstance(this).addToRequestQueue(updateRequest);
    }

    @Override
    public void onBackPressed() {
        // Back opens a new ProfileActivity instead of returning along the stack. ProfileActivity
        // finished itself when it opened this screen, so the new instance reads the updated user
        // again.
        Intent intent = new Intent(EditProfileActivity.this, ProfileActivity.class);
        startActivity(intent);
        finish();
    }
}
