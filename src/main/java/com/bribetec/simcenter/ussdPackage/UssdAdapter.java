/*
 * Binds one list of cards in one of three modes, fixed by the type string given to the
 * constructor: "country" and "sim" rows come from the UssdModel list, and "ussd" rows come from
 * the SimModel list. Tapping a country or SIM card starts UssdActivity with the row's label and
 * data, so the next level can be shown. The image buttons on SIM and USSD rows save into
 * SharedPreferences, using "my_sim_details" when a Firebase user is signed in and "sim_details"
 * otherwise. The store keeps a "default_sims" JSON list of names plus one entry per name. Saves
 * made while signed in also set "needSync" in "customize".
 */
package com.bribetec.simcenter.ussdPackage;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetec.simcenter.R;
import com.bribetec.simcenter.homePackage.HomeModel;
import com.bribetec.simcenter.simPackage.SimModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class UssdAdapter extends RecyclerView.Adapter<UssdAdapter.ViewHolder> {
    private Context context;
    /**
     * Rows for the "country" and "sim" modes. getCountry gives the label and getData gives the
     * JSON passed on to the next screen.
     */
    private List<UssdModel> list;
    /**
     * Rows for the "ussd" mode only.
     */
    private List<SimModel> listSim;
    String type;
    /**
     * Name of the SIM whose codes are shown. Only the "ussd" save handler reads it, as the
     * preference key its codes are stored under.
     */
    String simName;

    public UssdAdapter(Context context, List<UssdModel> list, String type, List<SimModel> listSim, String simName) {
        this.context = context;
        this.list = list;
        this.listSim = listSim;
        this.type = type;
        this.simName = simName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate card layout
        View view;
        // Only "country" uses the country card. "sim" and "ussd" share the USSD card, whose image,
        // button and extra line those modes fill.
        if(type.equals("country")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.countries_card, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ussd_card, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //bind data and button
        if(type.equals("country")) {
            holder.name.setText(list.get(position).getCountry());
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the adapter's own type ("country") makes UssdActivity run getData,
                    // which lists this country's SIMs.
                    Intent intent = new Intent(context, UssdActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("name", list.get(position).getCountry());
                    intent.putExtra("data", list.get(position).getData());
                    context.startActivity(intent);
                }
            });
        }else if(type.equals("sim")) {
            holder.name.setText(list.get(position).getCountry());
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.sim_card));
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the type is "sim", so UssdActivity parses the data as a SimModel list
                    // and shows it in "ussd" mode.
                    Intent intent = new Intent(context, UssdActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("name", list.get(position).getCountry());
                    intent.putExtra("data", list.get(position).getData());
                    context.startActivity(intent);
                }
            });
            holder.ibtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SharedPreferences sps;
                        final SharedPreferences.Editor editor;
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        if (currentUser != null) {
                            // Signed-in and guest saves go to separate preference files, and the
                            // editor and the reader must point at the same one.
                            editor = context.getSharedPreferences("my_sim_details", Context.MODE_PRIVATE).edit();
                            sps = context.getSharedPreferences("my_sim_details", Context.MODE_PRIVATE);
                        } else {
                            editor = context.getSharedPreferences("sim_details", Context.MODE_PRIVATE).edit();
                            sps = context.getSharedPreferences("sim_details", Context.MODE_PRIVATE);
                        }
                        // The name list defaults to an empty JSON array when nothing has been
                        // saved yet, so Gson gives an empty list to search.
                        String defaultSims = sps.getString("default_sims", "[]");
                        Gson gson = new Gson();
                        List<HomeModel> lst = gson.fromJson(defaultSims, new TypeToken<List<HomeModel>>(){}.getType());
                        boolean alreadyListed = false;
                        for(int i=0; i<lst.size(); i++){
                            // A SIM counts as listed when a stored name equals the card's label
                            // exactly.
                            if(lst.get(i).getName().equals(list.get(position).getCountry())){
                                alreadyListed = true;
                            }
                        }
                        // A new SIM adds its name to the list and stores its data under that name,
                        // both in one commit.
                        if(!alreadyListed){
                            lst.add(new HomeModel(0, list.get(position).getCountry()));
                            editor.putString("default_sims", gson.toJson(lst));
                            editor.putString(list.get(position).getCountry(), list.get(position).getData());
                            editor.commit();
                            Toast.makeText(context, "Added to My Sim", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // For a SIM already listed, "Yes" overwrites only its data entry and
                            // leaves the name list as it is. The write happens later, when the
                            // dialog is answered.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            editor.putString(list.get(position).getCountry(), list.get(position).getData());
                                            editor.commit();
                                            Toast.makeText(context, "Added to My Sim", Toast.LENGTH_SHORT).show();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
                            builder.setMessage(list.get(position).getCountry()+" is already exist. Do you want to Replace "+list.get(position).getCountry()+"?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).show();
                        }
                        // This runs right after the save or right after the dialog is shown,
                        // without waiting for the dialog's answer.
                        if(currentUser!=null){
                            SharedPreferences sp = context.getSharedPreferences("customize", Context.MODE_PRIVATE);
                            SharedPreferences.Editor spEditor = sp.edit();
                            spEditor.putBoolean("needSync", true);
                            spEditor.commit();
                        }
                    }
                    catch (Exception e){
                        // Any failure, such as stored JSON that Gson cannot read, ends here before
                        // commit, so nothing from this tap is written.
                        Toast.makeText(context, "Filed to add", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else if(type.equals("ussd")){
            holder.name.setText(listSim.get(position).getName());
            // Code id 1 shows the number to call. Code id 4 is stored as "<number>---<text>", so
            // "1234---BAL" shows "Send  <BAL> to 1234".
            if(listSim.get(position).getId()==1){
                holder.call.setVisibility(View.VISIBLE);
                holder.call.setText("Call to "+listSim.get(position).getUssd());
            }else if(listSim.get(position).getId()==4) {
                String sms = listSim.get(position).getUssd();
                // The stored value must contain "---" for index 1 to exist.
                String[] splitSms = sms.split("---");
                holder.call.setVisibility(View.VISIBLE);
                holder.call.setText("Send  <" + splitSms[1] + "> to " + splitSms[0]);
            }else{
                // A recycled row may still show the line of the code it showed before.
                holder.call.setVisibility(View.GONE);
            }
            // Id 4 gets the SMS icon and every other id gets the call icon. Both branches set the
            // icon because rows are reused.
            if(listSim.get(position).getId()==4){
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.sms));
            }else{
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.call));
            }
            holder.ibtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        List<SimModel> listMy = new ArrayList<SimModel>();
                        SharedPreferences sps;
                        SharedPreferences.Editor editor;
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        if (currentUser != null) {
                            editor = context.getSharedPreferences("my_sim_details", Context.MODE_PRIVATE).edit();
                            sps = context.getSharedPreferences("my_sim_details", Context.MODE_PRIVATE);
                        } else {
                            editor = context.getSharedPreferences("sim_details", Context.MODE_PRIVATE).edit();
                            sps = context.getSharedPreferences("sim_details", Context.MODE_PRIVATE);
                        }
                        String defaultSims = sps.getString("default_sims", "[]");
                        Gson gson = new Gson();
                        List<HomeModel> lst = gson.fromJson(defaultSims, new TypeToken<List<HomeModel>>(){}.getType());
                        boolean alreadyListed = false;
                        for(int i=0; i<lst.size(); i++){
                            // The list is searched for this screen's SIM name, not the code's own
                            // name.
                            if(lst.get(i).getName().equals(simName)){
                                alreadyListed = true;
                            }
                        }
                        // The SIM's name is added to the list only the first time. The code list
                        // below is written either way.
                        if(!alreadyListed){
                            lst.add(new HomeModel(0, simName));
                            editor.putString("default_sims", gson.toJson(lst));
                        }
                            // Codes for this SIM are kept as a JSON SimModel list under the SIM's
                            // name. The tapped code is appended to that list as a new model with
                            // the same id, name and ussd.
                            String sim = sps.getString(simName, "[]");
                            listMy = gson.fromJson(sim, new TypeToken<List<SimModel>>(){}.getType());
                            listMy.add(new SimModel(listSim.get(position).getId(), listSim.get(position).getName(), listSim.get(position).getUssd()));
                            String addSim = gson.toJson(listMy);
                            editor.putString(simName, addSim);
                            // One commit writes both the name list, if it changed, and the code
                            // list.
                            editor.commit();
                            Toast.makeText(context, "Added to "+simName, Toast.LENGTH_SHORT).show();
                        if(currentUser!=null){
                            SharedPreferences sp = context.getSharedPreferences("customize", Context.MODE_PRIVATE);
                            SharedPreferences.Editor spEditor = sp.edit();
                            spEditor.putBoolean("needSync", true);
                            spEditor.commit();
                        }
                    }
                    catch (Exception e){
                        Toast.makeText(context, "Filed to add", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the same mode switch as binding, so the list a mode does not use may
        // be empty.
        if(type.equals("ussd")){
            return listSim.size();
        }else {
            return list.size();
        }
    }


    /**
     * Both card layouts are looked up with the same view ids. The card, image, button and call
     * line are used only in the modes that need them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name, call;
        private CardView cardView;
        private ImageView image;
        private ImageButton ibtn;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_country);
            call = itemView.findViewById(R.id.tv_country_call);
            cardView = itemView.findViewById(R.id.cv_country);
            image = itemView.findViewById(R.id.iv_country);
            ibtn = itemView.findViewById(R.id.ibtn_country);
        }
    }
}
