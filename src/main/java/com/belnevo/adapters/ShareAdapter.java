/*
 * Backs an AdapterView of share targets, turning each SocialShareHelper.ShareIcon into a
 * cell_share_dialog row that shows its name and drawable.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.SocialShareHelper;

import java.util.HashMap;
import java.util.List;

public class ShareAdapter extends BaseAdapter {

    List<SocialShareHelper.ShareIcon> listObj;
    PackageManager pm;
    Context context;
    HashMap<ResolveInfo, Boolean> mCheckedList = new HashMap<>();
    LayoutInflater inflater;

    public ShareAdapter(Context context, int textViewResourceId, int imageViewResourceId, List<SocialShareHelper.ShareIcon> objects) {
        this.context = context;
        listObj = objects;
        // The inflater comes from the application context, while pm is taken from the context that
        // was passed in.
        inflater = LayoutInflater.from(context.getApplicationContext());
        pm = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return listObj.size();
    }

    @Override
    public Object getItem(int position) {
        return listObj.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so rows cannot be told apart by their id.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SocialShareHelper.ShareIcon objShareIcon = (SocialShareHelper.ShareIcon) getItem(position);

        // Inflates a new row on every call instead of reusing convertView, so each visible
        // position builds its own view and finds its own image and text children.
        View row = inflater.inflate(R.layout.cell_share_dialog, parent, false);

        ImageView imageViewIcon = row.findViewById(R.id.image);
        TextView textViewName = row.findViewById(R.id.text);

        textViewName.setText(objShareIcon.getName());
        imageViewIcon.setImageDrawable(objShareIcon.getDrawable());

        return row;
    }

}
