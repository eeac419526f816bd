/*
 * Caches the name and number views of one contact row.
 */
package app.midalix.adapter;

import android.widget.TextView;

public final class ContactViewHolder {

    public TextView nameView;
    public TextView numberView;
}
