/*
 * Feeds a list widget with contact rows, each showing an LPContact's name and number. The contacts
 * list is assigned from outside after construction, and until then the adapter reports zero rows.
 * getView reuses recycled row views by keeping a ContactViewHolder in each view's tag, so the ID
 * lookups happen once per inflated row.
 */
package app.midalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.LayoutResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.model.LPContact;

public final class ContactListAdapter extends BaseAdapter {

    /**
     * Raw list of LPContact objects, left null until a caller sets it.
     */
    public ArrayList contacts;
    public final LayoutInflater inflater;

    public ContactListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
public final int getCount(){
        // A null list counts as empty, so the widget shows nothing.
        return contacts==null?0:contacts.size();
    }

    @Override
public final Object getItem(int position){
        return contacts.get(position);
    }

    @Override
public final long getItemId(int position){
        return 0;
    }

    @Override
public final View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        LPContact contact = (LPContact) contacts.get(position);
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(LayoutResources.lp_contact_list_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(ViewIds.lp_contact_name);
            holder.numberView = (TextView) convertView.findViewById(ViewIds.lp_contact_number);
            convertView.setTag(holder);
        }
        else{
            // A recycled row already carries its holder in the tag, so only the text is rebound.
            holder = (ContactViewHolder) convertView.getTag();
        }
        holder.nameView.setText(contact.getName());
        holder.numberView.setText(contact.getNumber());
        return convertView;
    }
}
