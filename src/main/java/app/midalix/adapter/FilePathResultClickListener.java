/*
 * Handles a tap that hands a file path back to the calling activity. It reads the Fragment stored
 * in the adapter's listener field. If both that fragment and the path are present and the activity
 * is still running, it sets a RESULT_OK result with the path under "PATH" and finishes the
 * activity.
 */
package app.midalix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import widget.midalix.com.widget.utility.Tracer;

public final class FilePathResultClickListener implements View.OnClickListener {
    
    public final String filePath;
    public final ImageSelectionAdapter fragment;

    public FilePathResultClickListener(ImageSelectionAdapter imageSelectionAdapter, String str) {
        this.fragment = imageSelectionAdapter;
        this.filePath = str;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            Fragment hostFragment = this.fragment.listener;
            String str = this.filePath;
            if (!(hostFragment == null || str == null)) {
                System.out.println("---> path: " + str.toString());
                Activity activity = hostFragment.getActivity();
                // A detached or finishing activity is skipped, so the tap sets no result.
                if (!(activity == null || activity.isFinishing())) {
                    Intent intent = new Intent();
                    intent.putExtra("PATH", "file://".concat(str));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        } finally {
            Tracer.onClickExit();
        }
    }
}
