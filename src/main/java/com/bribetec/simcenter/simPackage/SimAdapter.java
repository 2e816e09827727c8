/*
 * Drives a RecyclerView of saved dial codes and SMS shortcuts for one SIM, in one of two modes
 * chosen by the type string: "home" cards run the entry when tapped, and any other type shows edit
 * and delete buttons instead. The entry's id picks its behavior: 1 dials the stored code as is, 2
 * asks for a PIN that replaces P, 3 asks for a number and amount that replace N and A, and 4 holds
 * "number---message" and sends an SMS. Dialing goes through confirmDialog and texting through
 * sendSMS, both behind an "Are you sure?" prompt when the settings key confirm_dialog is 1. Edits
 * and deletes change the shared list in place, save the whole list as JSON under simName, refresh
 * the view and, for a signed-in user, set needSync in the customize preferences.
 */
package com.bribetec.simcenter.simPackage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetec.simcenter.R;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import java.util.List;

/**
 * Holds the same List instance it was given, so edits and removals made here are visible to
 * whoever else holds that list.
 */
public class SimAdapter extends RecyclerView.Adapter<SimAdapter.ViewHolder> {
    private Context context;
    private List<SimModel> list;
    /**
     * Compared against "home" to choose both the card layout and the binding branch; any other
     * value means manage mode.
     */
    private String type;
    /**
     * Preference key under which the whole list is stored as JSON after every edit or delete.
     */
    private String simName;
    /**
     * A non-null user turns on the custom card image in home mode and the needSync flag after
     * changes.
     */
    FirebaseUser userObject;
    /**
     * Every save writes through this editor with commit, which writes synchronously before the
     * list is redrawn.
     */
    SharedPreferences.Editor editorSim;
    /**
     * Reassigned on each home-mode bind; it only serves the image lookup there.
     */
    SharedPreferences prefsCust;

    public SimAdapter(Context context, List<SimModel> list, String type, String simName, FirebaseUser userObject, SharedPreferences.Editor editorSim) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.simName = simName;
        this.userObject = userObject;
        this.editorSim = editorSim;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are bound to the same ViewHolder; findViewById gives null for an id the
        // inflated layout lacks, and onBindViewHolder reads the edit and delete buttons only in
        // manage mode and the card, call line and images only in home mode.
        View view;
        if (type.equals("home"))
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_card, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_card, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The name is set in both modes; everything after this depends on mode and id.
        holder.name.setText(list.get(position).getName());
        if (type.equals("home")) {
            // Only ids 1 and 4 get a visible call line; PIN and number entries show their code
            // later, inside their input dialogs.
            if (list.get(position).getId() == 1) {
                holder.call.setVisibility(View.VISIBLE);
                holder.call.setText("Call to " + list.get(position).getUssd());
            } else if (list.get(position).getId() == 4) {
                // Id 4 entries store "number---message"; for example "0771234567---BAL" splits
                // into subS[0] = "0771234567" and subS[1] = "BAL", shown as "Send  <BAL> to
                // 0771234567".
                String[] subS = list.get(position).getUssd().split("---");
                holder.call.setVisibility(View.VISIBLE);
                holder.call.setText("Send  <" + subS[1] + "> to " + subS[0]);
            } else {
                // A recycled card may still show the call line of the item it showed before.
                holder.call.setVisibility(View.GONE);
            }

            // The icon is set in both cases because a recycled view may still hold the other icon.
            if (list.get(position).getId() == 4)
                holder.ivCall.setImageDrawable(context.getResources().getDrawable(R.drawable.sms));
            else
                holder.ivCall.setImageDrawable(context.getResources().getDrawable(R.drawable.call));
            // The image path is only read for a signed-in user; an empty string, the default,
            // leaves the card background as it was.
            if (userObject != null) {
                prefsCust = context.getSharedPreferences("customize", Context.MODE_PRIVATE);
                String saveImagePath = prefsCust.getString("image", "");
                if (!saveImagePath.equals(""))
                    Glide.with(context).load(saveImagePath).into(holder.image);
            }


            // The listener captures the bind-time position and reads the list again at click time,
            // so it acts on whatever entry is then at that index.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Id 1 needs no input and goes straight to dialing, with its optional
                    // confirmation.
                    if (list.get(position).getId() == 1) {
                        confirmDialog(list.get(position).getUssd());
                    } else if (list.get(position).getId() == 2) {
                        // PIN dialog: the soft keyboard is forced open so typing can start at
                        // once.
                        final Dialog dialog = new Dialog(context, R.style.AppTheme_Dark_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.input_one);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        dialog.show();

                        TextView tv_name = dialog.findViewById(R.id.tv_input_one_title);
                        final TextView tv_in = dialog.findViewById(R.id.tv_input_one);
                        final TextView error = dialog.findViewById(R.id.error_input_one);
                        final EditText in = dialog.findViewById(R.id.et_input_one);
                        final Button btn = dialog.findViewById(R.id.btn_input_one);
                        tv_name.setText(list.get(position).getName());
                        tv_name.setVisibility(View.VISIBLE);
                        tv_in.setText("Enter PIN");
                        in.setInputType(InputType.TYPE_CLASS_NUMBER);

                        // The error line is reused as a live preview in the accent color, showing
                        // the code with the PIN filled in.
                        in.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s.length() > 0) {
                                    // Every capital P in the stored code is replaced, so "*000*P#"
                                    // with PIN 1234 previews as "*000*1234#".
                                    String fullUssd = list.get(position).getUssd().replace("P", s.toString().trim());
                                    error.setTextColor(context.getResources().getColor(R.color.colorAccent));
                                    error.setVisibility(View.VISIBLE);
                                    error.setText(fullUssd);
                                } else
                                    error.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });


                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Trimmed so a PIN made only of spaces counts as empty.
                                String in_Pin = in.getText().toString().trim();

                                if (!in_Pin.equals("")) {
                                    String fullUssd = list.get(position).getUssd().replace("P", in_Pin);
                                    // The input dialog closes before the confirm step, so
                                    // cancelling the confirmation does not bring it back.
                                    dialog.dismiss();
                                    confirmDialog(fullUssd);
                                } else {
                                    // The same view that showed the preview now shows the error,
                                    // switched to red.
                                    error.setText("PIN Can't be Empty");
                                    error.setTextColor(context.getResources().getColor(R.color.colorRed));
                                    error.setVisibility(View.VISIBLE);
                                }
                            }
                        });


                    } else if (list.get(position).getId() == 3) {
                        // Number-and-amount dialog, built on the same two-field layout that
                        // changeUssd uses for name and code.
                        final Dialog dialog = new Dialog(context, R.style.AppTheme_Dark_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.input_two);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        dialog.show();

                        final EditText in_num = dialog.findViewById(R.id.et1_input_two);
                        final EditText in_amount = dialog.findViewById(R.id.et2_input_two);
                        TextView tv_name = dialog.findViewById(R.id.tv_input_two_title);
                        TextView tv_one = dialog.findViewById(R.id.tv1_input_two);
                        TextView tv_two = dialog.findViewById(R.id.tv2_input_two);
                        final TextView error_num = dialog.findViewById(R.id.error1_input_two);
                        final TextView error_amount = dialog.findViewById(R.id.error2_input_two);
                        final Button btn = dialog.findViewById(R.id.btn_input_two);
                        tv_name.setText(list.get(position).getName());
                        tv_one.setText("Enter Number");
                        tv_two.setText("Enter Amount");
                        in_num.setInputType(InputType.TYPE_CLASS_NUMBER);
                        in_amount.setInputType(InputType.TYPE_CLASS_NUMBER);

                        // Only the amount field drives the preview; it reads the number field as
                        // it stands, so a number typed after the amount shows up only at the next
                        // amount change.
                        in_amount.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s.length() > 0) {
                                    String fullUssd = list.get(position).getUssd();
                                    // N is replaced before A, so "*000*N*A#" with number
                                    // 0771234567 and amount 100 becomes "*000*0771234567*100#".
                                    fullUssd = fullUssd.replace("N", in_num.getText().toString().trim()).replace("A", s.toString().trim());
                                    error_amount.setTextColor(context.getResources().getColor(R.color.colorAccent));
                                    error_amount.setVisibility(View.VISIBLE);
                                    error_amount.setText(fullUssd);
                                } else
                                    error_amount.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });


                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String in_numbr = in_num.getText().toString().trim();
                                String in_amnt = in_amount.getText().toString().trim();

                                // Checks run in order and stop at the first empty field; the
                                // number error keeps the layout's own color since none is set
                                // here.
                                if (in_numbr.equals("")) {
                                    error_num.setText("Number Can't be Empty");
                                    error_num.setVisibility(View.VISIBLE);
                                } else if (in_amnt.equals("")) {
                                    // Hides a number error left from an earlier press once that
                                    // field is filled.
                                    error_num.setVisibility(View.INVISIBLE);
                                    error_amount.setText("Amount Can't be Empty");
                                    error_amount.setTextColor(context.getResources().getColor(R.color.colorRed));
                                    error_amount.setVisibility(View.VISIBLE);
                                } else {
                                    // Rebuilt from the trimmed inputs rather than from the preview
                                    // text.
                                    String fullUssd = list.get(position).getUssd();
                                    fullUssd = fullUssd.replace("N", in_numbr).replace("A", in_amnt);
                                    dialog.dismiss();
                                    confirmDialog(fullUssd);
                                }
                            }
                        });


                    } else if (list.get(position).getId() == 4) {
                        // Reads the same confirm setting as confirmDialog, defaulting to 0, which
                        // sends with no prompt.
                        int confirm = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("confirm_dialog", 0);
                        final String[] subS = list.get(position).getUssd().split("---");

                        // Only the value 1 asks first; any other stored value sends at once.
                        if (confirm == 1) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Sends the message part to the number part; No only
                                            // closes the prompt.
                                            sendSMS(subS[0], subS[1]);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
                            builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).show();

                        } else
                            sendSMS(subS[0], subS[1]);
                    }
                }
            });

        } else {

            // In manage mode id 4 entries get the three-field SMS editor; every other id gets the
            // name-and-code editor.
            holder.ibtnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).getId() == 4)
                        changeSms(position);
                    else
                        changeUssd(position);
                }
            });

            // Delete always asks first, whatever the confirm setting.
            holder.ibtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteUssd(position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Edits the name and code of a dial entry in place; the title and hint tell the user which
     * placeholder letters the code must contain for that id.
     */
    private void changeUssd(final int position) {
        final Dialog dialog = new Dialog(context, R.style.AppTheme_Dark_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_two);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(true);
        dialog.show();

        final EditText in_name = dialog.findViewById(R.id.et1_input_two);
        final EditText in_ussd = dialog.findViewById(R.id.et2_input_two);
        TextView tv_name = dialog.findViewById(R.id.tv_input_two_title);
        TextView tv_one = dialog.findViewById(R.id.tv1_input_two);
        TextView tv_two = dialog.findViewById(R.id.tv2_input_two);
        TextView error_name = dialog.findViewById(R.id.error1_input_two);
        TextView error_ussd = dialog.findViewById(R.id.error2_input_two);
        Button btn = dialog.findViewById(R.id.btn_input_two);
        // Error texts are set up front and only their visibility changes on each press.
        tv_one.setText("Name");
        error_name.setText("Name Can't be Empty");
        error_ussd.setText("USSD Code Can't be Empty");

        if (list.get(position).getId() == 1) {
            tv_name.setText("USSD");
            tv_two.setText("USSD Code");
        } else if (list.get(position).getId() == 2) {
            tv_name.setText("USSD with PIN");
            tv_two.setText("USSD Code\n\nYou must enter P where PIN should place\nEx  -   *000*P#");
        } else {    //id==3
            tv_name.setText("USSD with Number and Amount");
            tv_two.setText("USSD Code\n\nYou must enter N and A where number and amount should place\nEx  -   *000*N*A#");
        }

        in_name.setText(list.get(position).getName());
        in_ussd.setText(list.get(position).getUssd());
        // Focus goes to the name with the cursor placed after its last character.
        in_name.requestFocus();
        in_name.setSelection(list.get(position).getName().length());


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = in_name.getText().toString().trim();
                String ussd = in_ussd.getText().toString().trim();

                // Name is checked before code, and only the first empty field shows an error.
                if (name.equals(""))
                    error_name.setVisibility(View.VISIBLE);
                else if (ussd.equals("")) {
                    error_name.setVisibility(View.INVISIBLE);
                    error_ussd.setVisibility(View.VISIBLE);
                } else {
                    // On success the model is changed, the whole list saved under simName, and the
                    // RecyclerView redrawn; the code text is stored exactly as typed after
                    // trimming.
                    dialog.dismiss();
                    list.get(position).setName(name);
                    list.get(position).setUssd(ussd);
                    Gson gson = new Gson();
                    String json = gson.toJson(list);
                    editorSim.putString(simName, json);
                    editorSim.commit();
                    notifyDataSetChanged();
                    // Marks the data as changed for a signed-in user; nothing is set when no user
                    // is signed in.
                    if (userObject != null) {
                        SharedPreferences.Editor editorCust = context.getSharedPreferences("customize", Context.MODE_PRIVATE).edit();
                        editorCust.putBoolean("needSync", true);
                        editorCust.commit();
                    }
                }
            }   //onClick button
        });
    }


    /**
     * Edits an id 4 entry, showing the stored "number---message" as separate number and message
     * fields and joining them again on save.
     */
    private void changeSms(final int position) {
        final Dialog dialog = new Dialog(context, R.style.AppTheme_Dark_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_sms);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setCancelable(true);
        dialog.show();

        final EditText in_name = dialog.findViewById(R.id.et1_input_sms);
        final EditText in_number = dialog.findViewById(R.id.et2_input_sms);
        final EditText in_sms = dialog.findViewById(R.id.et3_input_sms);
        TextView error_name = dialog.findViewById(R.id.error1_input_sms);
        TextView error_number = dialog.findViewById(R.id.error2_input_sms);
        TextView error_sms = dialog.findViewById(R.id.error3_input_sms);
        Button btn = dialog.findViewById(R.id.btn_input_sms);

        // Index 0 is the number and index 1 the message, the same split used in binding and when
        // sending.
        String[] subS = list.get(position).getUssd().split("---");
        in_name.setText(list.get(position).getName());
        in_number.setText(subS[0]);
        in_sms.setText(subS[1]);
        in_name.requestFocus();
        in_name.setSelection(list.get(position).getName().length());


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = in_name.getText().toString().trim();
                String number = in_number.getText().toString().trim();
                String sms = in_sms.getText().toString().trim();

                // Fields are checked name, number, then message, and each later error hides the
                // ones above it.
                if (name.equals(""))
                    error_name.setVisibility(View.VISIBLE);
                else if (number.equals("")) {
                    error_name.setVisibility(View.INVISIBLE);
                    error_number.setVisibility(View.VISIBLE);
                } else if (sms.equals("")) {
                    error_name.setVisibility(View.INVISIBLE);
                    error_number.setVisibility(View.INVISIBLE);
                    error_sms.setVisibility(View.VISIBLE);
                } else {
                    dialog.dismiss();
                    list.get(position).setName(name);
                    // Joined with "---", so "0771234567" and "BAL" are stored as
                    // "0771234567---BAL", which the binding and send code split back apart.
                    list.get(position).setUssd(number + "---" + sms);
                    Gson gson = new Gson();
                    String json = gson.toJson(list);
                    editorSim.putString(simName, json);
                    editorSim.commit();
                    notifyDataSetChanged();
                    if (userObject != null) {
                        SharedPreferences.Editor editorCust = context.getSharedPreferences("customize", Context.MODE_PRIVATE).edit();
                        editorCust.putBoolean("needSync", true);
                        editorCust.commit();
                    }
                }
            }   //onClick button
        });
    }

    /**
     * Asks for confirmation, then removes the entry at position and saves and redraws the
     * shortened list.
     */
    private void deleteUssd(final int position) {
        // Read before the prompt so the message can name the entry.
        final String name = list.get(position).getName();
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The item is removed from the shared list first, so the JSON written next
                        // no longer holds it.
                        list.remove(position);
                        Gson gson = new Gson();
                        String json = gson.toJson(list);
                        editorSim.putString(simName, json);
                        editorSim.commit();
                        // A full refresh rebinds every card, so the position captured by each
                        // click listener is set again for the shifted items.
                        notifyDataSetChanged();

                        if (userObject != null) {
                            SharedPreferences.Editor editorCust = context.getSharedPreferences("customize", Context.MODE_PRIVATE).edit();
                            editorCust.putBoolean("needSync", true);
                            editorCust.commit();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
        builder.setMessage("Are you sure you want to delete " + name + " USSD?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Starts a call for a finished code, asking first when confirm_dialog is 1 and calling at once
     * otherwise.
     */
    private void confirmDialog(final String ussd) {
        // Encoding keeps "#" in the number: Uri.encode leaves "*" and digits alone but turns "#"
        // into "%23", so "*000*1234#" becomes "tel:*000*1234%23"; a raw "#" would start a URI
        // fragment and be cut from the number.
        final String encoded = Uri.encode(ussd);
        int confirm = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("confirm_dialog", 0);

        if (confirm == 1) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // ACTION_CALL places the call directly rather than opening the dialer
                            // with the number filled in.
                            Intent dialIntent = new Intent(Intent.ACTION_CALL);
                            dialIntent.setData(Uri.parse(String.format("tel:%s", encoded)));
                            context.startActivity(dialIntent);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
            builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();

        } else {
            // Same call as the confirmed branch, with no prompt.
            Intent dialIntent = new Intent(Intent.ACTION_CALL);
            dialIntent.setData(Uri.parse(String.format("tel:%s", encoded)));
            context.startActivity(dialIntent);
        }
    }

    /**
     * Sends one text with no sent or delivery intents, so the success toast only means
     * sendTextMessage returned without throwing, not that the message arrived.
     */
    public void sendSMS(String phoneNo, String msg) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNo, null, msg, null, null);
            Toast.makeText(context, "Message Sent Successfully", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(context, "Failed to Send Message", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }


    /**
     * Caches the card's views once per inflated layout; each bind then sets their text, images and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView call;
        private CardView cardView;
        private ImageButton ibtnEdit;
        private ImageButton ibtnDelete;
        private ImageView ivCall;
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            call = itemView.findViewById(R.id.tv_call);
            cardView = itemView.findViewById(R.id.cv_home);
            ibtnEdit = itemView.findViewById(R.id.ibtn_edit_sim);
            ibtnDelete = itemView.findViewById(R.id.ibtn_delete_sim);
            ivCall = itemView.findViewById(R.id.iv_call);
            image = itemView.findViewById(R.id.iv_card_back);
        }
    }
}
