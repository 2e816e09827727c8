/*
 * Binds a list of HomeModel SIM entries to cards in one of two modes, chosen by the type string.
 * "home" shows plain cards with an optional background image, while any other type uses the manage
 * layout with edit and delete buttons. Tapping a card opens SimActivity with the entry's name and
 * the mode. Renaming and deleting change the shared list in place, rewrite the whole list as JSON
 * under "default_sims", and move or drop the per-SIM entry keyed by the SIM's name, all through
 * the editor the owner passed in. When a user object is present, each such change also sets a
 * needSync flag in the "customize" preferences.
 */
package com.bribetec.simcenter.homePackage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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

import com.bumptech.glide.Glide;
import com.bribetec.simcenter.R;
import com.bribetec.simcenter.simPackage.SimActivity;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
    private List<HomeModel> list;
    private Context context;
    /**
     * Either "home" or another value meaning the manage screen; it selects the card layout and
     * which listeners onBindViewHolder attaches.
     */
    private String type;
    /**
     * Renames read an entry's stored data through prefsSim and write it back through editorSim
     * under the new name.
     */
    SharedPreferences prefsCust, prefsSim;
    SharedPreferences.Editor editorSim;
    FirebaseUser userObject;

    public HomeAdapter(Context context, List<HomeModel> list, String type, SharedPreferences prefsSim,SharedPreferences.Editor editorSim,FirebaseUser userObject) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.prefsSim = prefsSim;
        this.editorSim = editorSim;
        this.userObject = userObject;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(type.equals("home")){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_card, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_card, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(list.get(position).getName());

        // The background image is loaded only on home cards and only when a user object was passed
        // in; with nothing stored, the default empty string skips the Glide load.
        if (type.equals("home")) {
            if (userObject != null) {
                prefsCust = context.getSharedPreferences("customize", context.MODE_PRIVATE);
                String image = prefsCust.getString("image", "");
                if (!image.equals("")) {
                    Glide.with(context).load(image).into(holder.image);
                }
            }
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,SimActivity.class);
                // The name travels as the "name" extra and the mode as "type", so SimActivity can
                // tell which screen opened it.
                intent.putExtra("name",list.get(position).getName());
                if(type.equals("home")) {

                    intent.putExtra("type","home");
                } else {
                    intent.putExtra("type","manage");
                }
                context.startActivity(intent);
            }
        });

        // Only the manage layout offers edit and delete, so these listeners are attached only
        // outside home mode.
        if (!type.equals("home")) {
            holder.ibtnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeSimName(position);
                }
            });
        }

        if (!type.equals("home")) {
            holder.ibtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSim(position);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Opens a one-field dialog filled with the current name, with the cursor at its end. A blank
     * or whitespace-only entry shows the error text and keeps the dialog open; otherwise the
     * rename is written and the dialog is dismissed.
     */
    private void changeSimName(final int position) {
        final Dialog dialog = new Dialog(context, R.style.AppTheme_Dark_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_one);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();

        TextView tv = dialog.findViewById(R.id.tv_input_one);
        final TextView error = dialog.findViewById(R.id.error_input_one);
        final EditText et = dialog.findViewById(R.id.et_input_one);
        Button btn = dialog.findViewById(R.id.btn_input_one);

        tv.setText("Edit Name");
        et.setText(list.get(position).getName());
        et.setSelection(list.get(position).getName().length());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String newName = et.getText().toString().trim();
                if (!newName.equals("")) {
                    dialog.dismiss();
                    // The old name and its stored data are read before the model changes, because
                    // the old key is needed both to fetch that data and to remove it. For example,
                    // renaming "Work" to "Office" reads the "Work" entry, stores it under "Office"
                    // and deletes "Work", while "default_sims" gets the list with the new name.
                    String name = list.get(position).getName();
                    String simJsonString = prefsSim.getString(name,"[]");
                    list.get(position).setName(newName);
                    String simJsonStringNameChanged = new Gson().toJson(list);
                    editorSim.putString("default_sims",simJsonStringNameChanged);
                    editorSim.remove(name);
                    editorSim.putString(newName,simJsonString);
                    // All four edits are written together in one synchronous commit.
                    editorSim.commit();
                    notifyDataSetChanged();
                    if (userObject != null) {
                        SharedPreferences pref = context.getSharedPreferences("customize",context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Marks the local data as changed so it can be synchronized later; this
                        // happens only when a user object exists.
                        editor.putBoolean("needSync",true);
                        editor.commit();
                    }


                } else {
                    error.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * Asks for confirmation first. On "Yes" the entry is removed from the list, the list is
     * rewritten under "default_sims" and the SIM's own key is removed; "No" does nothing.
     */
    private void deleteSim(final int position) {
        // The name is captured before the dialog opens, so the message and the key removal both
        // use the name the entry had when delete was tapped.
        final String name = list.get(position).getName();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        list.remove(position);
                        String simListJsonString = new Gson().toJson(list);
                        editorSim.putString("default_sims",simListJsonString);
                        editorSim.remove(name);
                        editorSim.commit();
                        notifyDataSetChanged();

                        if (userObject != null) {
                            SharedPreferences pref = context.getSharedPreferences("customize",context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("needSync",true);
                            editor.commit();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog).setMessage("Are you sure you want to delete " + name + " sim?")
                .setPositiveButton("Yes", listener)
                .setNegativeButton("No", listener)
                .show();


    }

    /**
     * Looks up the views of both card layouts; the edit and delete buttons are used only in manage
     * mode and the image only in home mode.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private CardView cardView;
        private ImageButton ibtnEdit,ibtnDelete;
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            cardView = itemView.findViewById(R.id.cv_home);
            ibtnEdit = itemView.findViewById(R.id.ibtn_edit_sim);
            ibtnDelete = itemView.findViewById(R.id.ibtn_delete_sim);
            image = itemView.findViewById(R.id.iv_card_back);

        }
    }

}
