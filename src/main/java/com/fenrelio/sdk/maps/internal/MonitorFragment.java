/*
 * Shows the tail of the SDK's Monitor log in a borderless dialog pinned to the top of the screen,
 * refreshing it once a second and scrolling to the end while auto-scroll is on. onCreateView
 * builds the views, the refresh runnable and the button handlers. onStart sizes the window and
 * starts the refresh loop, and onStop removes it, so the loop only runs while the dialog is
 * visible. Toolbar buttons close the dialog, pause or resume refreshing, share all SDK log files
 * through a FileProvider, and delete old log and location sample files after confirmation.
 */
package com.fenrelio.sdk.maps.internal;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.util.ArrayList;

public class MonitorFragment extends DialogFragment
{
    private TextView textView;
    private Runnable updateRunnable;
    /**
     * Starts true so onStart begins refreshing. Because onStart checks it, a pause chosen with the
     * refresh button still holds after the dialog is stopped and restarted.
     */
    private boolean isAutoScrolling = true;
    /**
     * Passed to Monitor.getTail on each refresh.
     */
    private StringBuilder builder = new StringBuilder();

    public static MonitorFragment newInstance()
    {
        return new MonitorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Frameless dialog using the SDK's dialog theme; the window is sized and placed later in
        // onStart, once the dialog exists.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Steepath_Theme_Dialog);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Full width, content height, top of the screen and a transparent background. The back
        // button cancels the dialog, but a touch outside does not.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.TOP);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);

        // pass touch events outside the dialog to the underlying activity
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // No dim, so the screen behind stays visible while the log is shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (isAutoScrolling)
        {
            // textView and updateRunnable are set in onCreateView, which runs before onStart; the
            // first refresh comes a second later.
            textView.postDelayed(updateRunnable, 1000L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_monitor, container, false);

        final ScrollView scrollView = (ScrollView) v.findViewById(R.id.monitor_scrollview);
        textView = (TextView) v.findViewById(R.id.monitor_text);
        // Fills the text at once so the dialog is not empty for the first second.
        updateText();

        // Posted so the scroll runs after layout, when the ScrollView knows its content height.
        textView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

        ImageButton closeButton = (ImageButton) v.findViewById(R.id.close_button);

        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MonitorFragment.this.getDialog().dismiss();
            }
        });


        ImageButton shareButton = (ImageButton) v.findViewById(R.id.share_button);

        shareButton.setImageResource(R.drawable.ic_share);
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareFile();
            }
        });

        ImageButton deleteButton = (ImageButton) v.findViewById(R.id.delete_button);

        deleteButton.setImageResource(R.drawable.ic_delete);
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDeleteSdkLogFilesDialog();
            }
        });

        final ImageButton refreshButton = (ImageButton) v.findViewById(R.id.refresh_button);

        refreshButton.setImageResource(R.drawable.ic_sp_pause);
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing removes the pending refresh and shows the refresh icon. Resuming first
                // removes any pending callback so only one loop runs, then restarts it after a
                // second.
                if (isAutoScrolling)
                {
                    textView.removeCallbacks(updateRunnable);
                    refreshButton.setImageResource(R.drawable.ic_refresh);
                } else
                {
                    textView.removeCallbacks(updateRunnable);
                    textView.postDelayed(updateRunnable, 1000L);
                    refreshButton.setImageResource(R.drawable.ic_sp_pause);
                }

                isAutoScrolling = !isAutoScrolling;
            }
        });

        // Reposts itself every second; only removeCallbacks, in the pause handler or in onStop,
        // ends the chain.
        updateRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                updateText();
                scrollView.fullScroll(View.FOCUS_DOWN);
                textView.postDelayed(this, 1000L);
            }
        };

        return v;
    }

    private void updateText()
    {
        String latest = Monitor.getTail(builder);
        textView.setText(latest);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        textView.removeCallbacks(updateRunnable);
    }

    private void shareFile()
    {
        // The action is replaced by ACTION_SEND_MULTIPLE below, as several files are attached
        // through EXTRA_STREAM.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/*");
        share.putExtra(Intent.EXTRA_SUBJECT,
                "Share Fenrelio SDK Log(s) - " + Utils.toShortPath(Monitor.getCurrentSdkLogFile()));
        share.putExtra(Intent.EXTRA_TEXT, "(Issue description here)");
        share.setAction(Intent.ACTION_SEND_MULTIPLE);

        ArrayList<Uri> uris = new ArrayList<>();

        for (File f : Monitor.getAllSdkLogFiles(getActivity()))
        {
            // Each file becomes a content URI under the authority in sp_fileprovider_authority;
            // FileProvider.getUriForFile throws IllegalArgumentException for a file outside its
            // configured paths.
            Uri contentUri = FileProvider.getUriForFile(getActivity(), getString(R.string.sp_fileprovider_authority), f);
            uris.add(contentUri);
        }

        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(Intent.createChooser(share, "Fenrelio SDK Log Sharing"));
    }

    private void showDeleteSdkLogFilesDialog()
    {
        // The message lists the names of old log files and then old location sample files; Monitor
        // does the deletion itself when Delete is pressed.
        File[] logFiles = Monitor.getOldSdkLogFiles(getActivity());
        File[] samplesFiles = Monitor.getOldLocationSamplesFiles(getActivity());
        StringBuffer buffer = new StringBuffer();

        buffer.append("Current files won't be deleted.\n\n");

        for (File logFile : logFiles)
        {
            buffer.append(logFile.getName());
            buffer.append("\n");
        }

        for (File samplesFile : samplesFiles)
        {
            buffer.append(samplesFile.getName());
            buffer.append("\n");
        }

        new AlertDialog.Builder(getActivity())
                .setTitle("Delete old SDK log and location sample files?")
                .setMessage(buffer.toString())
                .setCancelable(true)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Closes the dialog before deleting; the deletions run on the main thread.
                        dialog.cancel();
                        Monitor.deleteOldSdkLogFiles(getActivity());
                        Monitor.deleteOldLocationSamplesFiles(getActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
