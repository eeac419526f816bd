/*
 * Fills a flat list with order rows for one status fixed at construction. Each row shows the order
 * number, the departure and arrival collection points, and their dates read under the status plus
 * D and plus A. getView reuses recycled views through a ViewHolder, converts dates according to
 * the LOCAL preference, paints dates reading Cancelled in red and alternates row backgrounds.
 * DateChecker turns a dd MMM yyyy date into a status label based on its age in days.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class IshopChangiDetailAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, Object>> list;
    LayoutInflater inflater;
    /**
     * Prefix of the date keys: for status Ready, rows are read under ReadyD and ReadyA, so its
     * case must match the map.
     */
    String status;

    public IshopChangiDetailAdapter(
            ArrayList<HashMap<String, Object>> list,
            Context context, String status) {
        this.context = context;
        this.list = list;
        this.status = status;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return list.size();

    }

    @Override
    public Object getItem(int position) {

        return list.get(position);

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_ishopchagi, null);
            holder = new ViewHolder();
            holder.txtOrderno = (TextView) convertView
                    .findViewById(R.id.txtOrderno);
            holder.txtCollectionDep = (TextView) convertView
                    .findViewById(R.id.txtCollectionDep);
            holder.txtCollectionDepDate = (TextView) convertView
                    .findViewById(R.id.txtCollectionDepDate);
            holder.txtCollectionArrival = (TextView) convertView
                    .findViewById(R.id.txtCollectionArrival);
            holder.txtCollectionArrivalDate = (TextView) convertView
                    .findViewById(R.id.txtCollectionArrivalDate);
            // The layout's own text colors and background are captured once, at inflation, so
            // recycled rows can be restored after red text or the even-row color.
            holder.depDateColors = holder.txtCollectionDepDate.getTextColors();
            holder.arrivalDateColors = holder.txtCollectionArrivalDate.getTextColors();
            Drawable bg = convertView.getBackground();
            // A ConstantState is kept instead of the Drawable, so each odd row gets its own
            // Drawable through newDrawable rather than sharing one instance across views.
            holder.background = bg == null ? null : bg.getConstantState();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, Object> tempHash = list.get(position);
        holder.txtOrderno.setText(tempHash.get("OrderNo").toString());
        holder.txtCollectionDep.setText(tempHash.get("CollectionPointD").toString());
        holder.txtCollectionDep.setVisibility(View.VISIBLE);
        // A missing date key hides both the point and its date. OrderNo and both point keys must
        // always be present, or toString throws.
        if (tempHash.containsKey(status + "D")) {
            holder.txtCollectionDepDate.setVisibility(View.VISIBLE);
            holder.txtCollectionDepDate.setText(timeConverter(tempHash
                    .get(status + "D").toString()));
            // The color is reset before the Cancelled test, so a recycled red row returns to
            // normal unless its new text also reads Cancelled.
            holder.txtCollectionDepDate.setTextColor(holder.depDateColors);
            if (holder.txtCollectionDepDate.getText().toString()
                    .equalsIgnoreCase("Cancelled")) {
                holder.txtCollectionDepDate.setTextColor(Color.RED);
            }
        } else {
            holder.txtCollectionDep.setVisibility(View.GONE);
            holder.txtCollectionDepDate.setText("");
            holder.txtCollectionDepDate.setVisibility(View.GONE);
        }

        holder.txtCollectionArrival.setText(tempHash.get(
                "CollectionPointA").toString());
        holder.txtCollectionArrival.setVisibility(View.VISIBLE);
        holder.txtCollectionArrivalDate.setVisibility(View.VISIBLE);
        if (tempHash.containsKey(status + "A")) {
            holder.txtCollectionArrivalDate.setVisibility(View.VISIBLE);
            holder.txtCollectionArrivalDate.setText(timeConverter(tempHash.get(
                    status + "A").toString()));
            holder.txtCollectionArrivalDate.setTextColor(holder.arrivalDateColors);
            if (holder.txtCollectionArrivalDate.getText().toString()
                    .equalsIgnoreCase("Cancelled")) {
                holder.txtCollectionArrivalDate.setTextColor(Color.RED);
            }
        } else {
            holder.txtCollectionArrival.setVisibility(View.GONE);
            holder.txtCollectionArrivalDate.setText("");
            holder.txtCollectionArrivalDate.setVisibility(View.GONE);
        }

        // Even positions get #efeff4; odd ones get back the inflated background, or none if the
        // layout had none.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#efeff4"));
        } else {
            convertView.setBackgroundDrawable(holder.background == null ? null
                    : holder.background.newDrawable());
        }

        return convertView;

    }

    static class ViewHolder {
        TextView txtOrderno, txtDate, txtCollectionDep, txtCollectionDepDate,
                txtCollectionArrival;

        TextView txtCollectionArrivalDate;
        ColorStateList depDateColors, arrivalDateColors;
        Drawable.ConstantState background;
    }

    /**
     * The string null, in any case, becomes empty. Otherwise x goes to
     * Helpers.phyoFormateDateFromstring with patterns yyyy-MM-dd and dd MMM yyyy, and again with
     * yyyy年M月d日 when the LOCAL preference is zh. On any exception the raw string is returned.
     */
    private String timeConverter(String x) {
        try {
            if ("null".equalsIgnoreCase(x)) {
                return "";

            } else {
                String output = Helpers.phyoFormateDateFromstring(
                        "yyyy-MM-dd", "dd MMM yyyy", x);
                android.content.SharedPreferences pref = Prefs.getPrefs();
                String lang = pref.getString("LOCAL", "en");
                if (lang.equals("zh")) {
                    output = Helpers.phyoFormateDateFromstring(
                            "yyyy-MM-dd", "yyyy年M月d日", x);
                }
                return output;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return x;
        }
    }

    /**
     * Parses date as dd MMM yyyy in the default locale and counts whole days elapsed since then. A
     * date at least 24 hours past returns the CompletedGreen string, while anything newer or in
     * the future returns Collect on<br/> followed by the reformatted date. For example, midnight
     * yesterday read at 10:00 is 34 hours, which is 1 day, so CompletedGreen; midnight today read
     * at 10:00 is 0 days. A parse failure returns an empty string.
     */
    private String DateChecker(String date) {

        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "dd MMM yyyy");
            Date olderDate = format.parse(date);

            long diffInMillisec = System.currentTimeMillis()
                    - olderDate.getTime();
            long diffDay = TimeUnit.MILLISECONDS.toDays(diffInMillisec);
            if (diffDay >= 1) {
                return context.getResources().getString(R.string.CompletedGreen);
            } else if (diffDay > 30) {
                return context.getResources().getString(R.string.CancelledRed);
            } else {
                return "Collect on<br/>" + format.format(olderDate);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

}
