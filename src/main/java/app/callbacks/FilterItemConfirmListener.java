/*
 * Click handler that returns the item chosen in LPFilterListActivity's list as a RESULT_OK result
 * under the "data" extra, then closes that activity.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPFilterListActivity;

public final class FilterItemConfirmListener implements View.OnClickListener {

    public final LPFilterListActivity activity;

    //Constructors
    public FilterItemConfirmListener(LPFilterListActivity activity){
        this.activity = activity;
    }

    //Methods
    @Override
    public final void onClick(View view) {
        Tracer.enterClick(view);
        try {


            // getCheckedItemPosition returns -1 when nothing is checked; an empty string is sent
            // in that case, so the caller gets RESULT_OK either way.
            if (activity.listView.getCheckedItemPosition() >= 0) {
                Intent i = new Intent();
                // The checked position indexes adapter.items directly, so the list must show those
                // items in the same order, and the element must be a String.
                i.putExtra("data", (String) activity.adapter.items.get(activity.listView.getCheckedItemPosition()));

                activity.setResult(Activity.RESULT_OK, i);
            } else {
                Intent i = new Intent();
                i.putExtra("data", "");

                activity.setResult(Activity.RESULT_OK, i);
            }

            activity.finish();
        } finally {
            // The finally block closes the trace even when the click throws.
            Tracer.exitClick();
        }
    }
}
