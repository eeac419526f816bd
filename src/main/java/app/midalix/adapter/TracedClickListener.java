/*
 * Click handler whose only work is Tracer.enter followed at once by Tracer.exit; nothing else
 * happens on click.
 */
package app.midalix.adapter;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class TracedClickListener implements View.OnClickListener {
    public void onClick(View view) {
        Tracer.enter(view);
        try {
            Tracer.exit();
        } catch (Throwable e) {
            Tracer.exit();
            throw e;
        }
    }
}
