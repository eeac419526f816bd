/*
 * Lists carparks by name; tapping a row posts that Carpark object on the default EventBus, so the
 * choice reaches whichever subscriber listens for Carpark events instead of a callback.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.model.Carpark;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CarparkDialogAdapter
        extends RecyclerView.Adapter<CarparkDialogAdapter.ViewHolder> {

    ArrayList<Carpark> mCarparks;
    Context mContext;

    public CarparkDialogAdapter(Context context, ArrayList<Carpark> carparks) {
        mContext = context;
        // The list is held by reference, not copied.
        mCarparks = carparks;
    }

    @NonNull
    @Override
    public CarparkDialogAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_carpark, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CarparkDialogAdapter.ViewHolder holder, int position) {

        holder.name.setText(mCarparks.get(position).getCarpark_name());

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the carpark by the position from the last bind, so after the list
                // changes the adapter must be notified for taps to match the shown names.
                EventBus.getDefault().post(mCarparks.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return mCarparks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.tv_carpark_name);
            this.layout = (LinearLayout) itemView.findViewById(R.id.layout_cell);
        }
    }
}
