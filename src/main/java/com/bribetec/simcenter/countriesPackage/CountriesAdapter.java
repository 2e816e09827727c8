/*
 * Shows each CountriesModel's country name on a card. A tap starts CountryActivity and passes the
 * name as the "country" extra. The list is stored by reference, so whoever changes it must notify
 * this adapter.
 */
package com.bribetec.simcenter.countriesPackage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetec.simcenter.R;

import java.util.List;

/**
 * One card per cached country. Tapping one opens its emergency numbers.
 */
public class CountriesAdapter extends RecyclerView.Adapter<CountriesAdapter.ViewHolder> {
    private Context context;
    private List<CountriesModel> list;

    public CountriesAdapter(Context context, List<CountriesModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.countries_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText(list.get(position).getCountry());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting an activity from a context that is not an Activity would need
                // FLAG_ACTIVITY_NEW_TASK, so the adapter is expected to get an Activity.
                Intent intent = new Intent(context, CountryActivity.class);
                // The list is read at the bound position when the card is tapped, not when it was
                // bound.
                intent.putExtra("country", list.get(position).getCountry());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_country);
            cardView = itemView.findViewById(R.id.cv_country);
        }
    }
}
