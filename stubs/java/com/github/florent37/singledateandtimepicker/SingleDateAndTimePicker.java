// Stand-in for singledateandtimepicker (com.github.florent37), not served by Maven Central: holds the date the
// dialog opens on.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.view.View;

import java.util.Date;

public class SingleDateAndTimePicker extends View {
    private Date date = new Date();

    public SingleDateAndTimePicker(Context context) {
        super(context);
    }

    public void setDefaultDate(Date date) {
        if (date != null) {
            this.date = date;
        }
    }

    public Date getDate() {
        return date;
    }
}
