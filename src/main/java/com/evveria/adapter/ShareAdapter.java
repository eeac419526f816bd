/*
 * Lists share targets in a dialog: each row inflates the share cell layout and shows the name and
 * drawable of one ShareIcon from the list given to the constructor, in list order.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.SocialShareHelper;

import java.util.HashMap;
import java.util.List;

public class ShareAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<SocialShareHelper.ShareIcon> listObj;
    HashMap<ResolveInfo, Boolean> mCheckedList = new HashMap<ResolveInfo, Boolean>();
    PackageManager pm;

    public ShareAdapter(Context c, int stop, int share, List<SocialShareHelper.ShareIcon> l) {
        this.context = c;
        this.listObj = l;
        inflater = LayoutInflater.from(context.getApplicationContext());
        pm = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return listObj.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ShareIcon itself, which getView casts back.
        return listObj.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SocialShareHelper.ShareIcon information = (SocialShareHelper.ShareIcon) getItem(position);
        // Inflates a new row for every position rather than reusing convertView; attachToRoot
        // false applies the parent's layout params while the list adds the row itself.
        View row = inflater.inflate(R.layout.cell_share_dialog, parent, false);

        // The child views are found by ids from com.mapzen.lost.R, so the cell layout must define
        // those ids.
        ImageView icon = (ImageView) row.findViewById(com.mapzen.lost.R.id.image);
        TextView title = (TextView) row.findViewById(com.mapzen.lost.R.id.text);

        title.setText(information.getName());
        icon.setImageDrawable(information.getDrawable());

        return row;

    }
}
