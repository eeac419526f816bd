/*
 * Feeds a list or grid with one image row per MPPAcceptanceMarkLogo, loading each row's picture
 * from that logo's logoUrl into an LPLazyImage. The adapter keeps the caller's list as given
 * rather than copying it.
 */
package app.midalix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iap.android.mppclient.basic.model.MPPAcceptanceMarkLogo;

import java.util.ArrayList;

import app.resources.LayoutResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.view.LPLazyImage;

/**
 * Adapter for MPP acceptance mark payment method logos.
 */
public final class AcceptanceMarkAdapter extends BaseAdapter {
    /**
     * Each element must be an MPPAcceptanceMarkLogo, because getItem and getView cast it without
     * checking.
     */
    public final ArrayList logos;

    public AcceptanceMarkAdapter(ArrayList logos) {
        this.logos = logos;
    }

    @Override
    public int getCount() {
        return this.logos.size();
    }

    @Override
    public Object getItem(int position) {
        return (MPPAcceptanceMarkLogo) this.logos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MPPAcceptanceMarkLogo logoData = (MPPAcceptanceMarkLogo) this.logos.get(position);
        // A fresh row is inflated on every call and convertView is never reused, so loadImage runs
        // again for each row that is shown.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_alipay_image_layout, parent, false);
        ((LPLazyImage) view.findViewById(ViewIds.lp_image_logo)).loadImage(logoData.logoUrl);
        return view;
    }
}
