/*
 * Caches the flag icon and text of a dropdown item. The View constructor looks both up, while the
 * empty constructor leaves every field null.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ViewIds;

public final class DropdownViewHolder {

    public ImageView flagIcon;
    public TextView dropdownText, labelView;

public DropdownViewHolder(){    }

    public DropdownViewHolder(View view) {
        flagIcon = view.findViewById(ViewIds.lp_dropdown_flag);
        dropdownText = view.findViewById(ViewIds.lp_dropdown_text);
    }
}
