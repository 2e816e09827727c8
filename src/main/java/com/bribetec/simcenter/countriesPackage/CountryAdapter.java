/*
 * Lists a country's emergency numbers. It reuses the home card layout and SimModel, with the ussd
 * field holding the phone number. Each bind shows the call line, and a tap dials at once through
 * ACTION_CALL.
 */
package com.bribetec.simcenter.countriesPackage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetec.simcenter.R;
import com.bribetec.simcenter.simPackage.SimModel;

import java.util.List;

/**
 * One card per emergency number of a country: its name and number. Tapping it calls the number.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {
    private Context context;
    private List<SimModel> list;

    public CountryAdapter(Context context, List<SimModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText(list.get(position).getName());
        // Set on every bind, so a recycled card always shows the call line.
        holder.call.setVisibility(View.VISIBLE);
        holder.call.setText("Call to " + list.get(position).getUssd());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call without the dialler's confirmation step and needs
                // the CALL_PHONE permission; without it startActivity throws a SecurityException.
                Intent dialIntent = new Intent(Intent.ACTION_CALL);
                // Uri.encode escapes characters such as # so they are not read as a URI fragment:
                // "112" stays "112" and "*100#" becomes "*100%23".
                dialIntent.setData(Uri.parse("tel:" + Uri.encode(list.get(position).getUssd())));
                context.startActivity(dialIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name, call;
        private CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            call = itemView.findViewById(R.id.tv_call);
            cardView = itemView.findViewById(R.id.cv_home);
        }
    }
}
