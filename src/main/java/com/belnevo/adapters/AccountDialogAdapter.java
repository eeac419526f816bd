/*
 * Lists calendar accounts in a RecyclerView, with each row showing a calendar's name and its
 * display name. Tapping a row passes the chosen Calendar to the FlightEventHelper, posts it on the
 * default EventBus, and stores its id through Prefs, in that order.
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
import com.belnevo.helpers.FlightEventHelper;
import com.belnevo.helpers.Prefs;

import java.util.List;

import me.everything.providers.android.calendar.Calendar;

import org.greenrobot.eventbus.EventBus;

public class AccountDialogAdapter extends RecyclerView.Adapter<AccountDialogAdapter.ViewHolder> {

    Context mContext;
    List<Calendar> mAccounts;
    int index;
    FlightEventHelper helper;

    public AccountDialogAdapter(Context mContext, List<Calendar> mAccounts, FlightEventHelper helper) {
        this.mContext = mContext;
        this.mAccounts = mAccounts;
        this.helper = helper;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_account_dialog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.name.setText(mAccounts.get(position).name);
        holder.gmail.setText(mAccounts.get(position).displayName);
        // A new listener is set on every bind and replaces the one left over from the row's
        // previous position.
        holder.account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was bound, not a fresh lookup at
                // tap time.
                helper.onCLickAccountList(mAccounts.get(position));
                EventBus.getDefault().post(mAccounts.get(position));
                // The id is saved as a string by concatenating it with ""; for example, id 3 is
                // stored as "3".
                Prefs.setSelectedAccount("" + mAccounts.get(position).id);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the size of mAccounts, which must be non-null.
        return mAccounts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView gmail;
        LinearLayout account;


        /**
         * Each of the three views is looked up once per inflated row; account is the clickable
         * container for the whole cell.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvAccountName);
            gmail = (TextView) itemView.findViewById(R.id.tvGmail);
            account = (LinearLayout) itemView.findViewById(R.id.layout_account_cell);
        }
    }

}
