/*
 * Shows the recorded network requests for one endpoint, picked by the "url" extra of the launching
 * intent. The activity passes its intent extras to an EntryFragment as arguments. The fragment
 * looks up the endpoint whose URI string equals that url in NetworkStats.getEndpoints() and gives
 * that endpoint's entries to an EntryAdapter. Each row shows the bytes received, the duration, the
 * cache's modified and expiration times for the entry URL, and the HTTP status, colored by whether
 * it succeeded.
 */
package com.fenrelio.sdk.maps.internal;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.NetworkStats;
import com.fenrelio.sdk.utils.internal.Utils;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class NetworkEntryActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_network_entry);

    if (findViewById(R.id.fragment_container) != null) {
      // On a restore the fragment manager recreates the fragment it already holds, so adding
      // another here would stack a second copy in the container.
      if (savedInstanceState != null) {
        return;
      }

      EntryFragment firstFragment = new EntryFragment();
      // The arguments carry the "url" extra that onCreateView reads to choose the endpoint.
      firstFragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction()
          .add(R.id.fragment_container, firstFragment).commit();
    }

    getSupportActionBar().setSubtitle(getIntent().getStringExtra("url"));
  }

  public static class EntryFragment extends Fragment {

    private EntryAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

      View view = inflater.inflate(R.layout.fragment_network_stats_session, container, false);
      String url = getArguments().getString("url");
      NetworkStats.Endpoint selectedEndpoint = null;
      for (NetworkStats.Endpoint endpoint: NetworkStats.getEndpoints()) {
        // compareTo returning 0 means the two strings are exactly equal, and the first matching
        // endpoint wins.
        if (endpoint.getUri().toString().compareTo(url) == 0) {
          selectedEndpoint = endpoint;
          break;
        }
      }

      recyclerView = view.findViewById(R.id.recycler_view);
      adapter = new EntryAdapter(view.getContext());
      recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
      recyclerView.setItemAnimator(new DefaultItemAnimator());
      recyclerView.setAdapter(adapter);
      recyclerView.addItemDecoration(
          new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
      // The adapter keeps whatever list getEntries returns and does not copy it. This runs before
      // the first layout pass, so no change notification is sent.
      adapter.setEntries(selectedEndpoint.getEntries());
      return view;
    }
  }

  private static class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.MyViewHolder> {

    private Context context;
    /**
     * Starts empty so getItemCount returns 0 until setEntries is called.
     */
    private List<NetworkStats.Entry> entries = new ArrayList<>();

    private EntryAdapter(Context context) {
      this.context = context;
    }

    private void setEntries(List<NetworkStats.Entry> entries) {
      this.entries = entries;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.entry_row, parent, false);
      return new MyViewHolder(newView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
      NetworkStats.Entry entry = entries.get(position);
      holder.bind(context, entry);
    }

    @Override
    public int getItemCount() {
      return entries.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

      public TextView url;
      public TextView data;
      public TextView speed;
      public TextView modified;
      public TextView expires;
      public TextView code;

      public MyViewHolder(View root) {
        super(root);
        this.url = root.findViewById(R.id.url);
        this.data = root.findViewById(R.id.data);
        this.speed = root.findViewById(R.id.speed);
        this.modified = root.findViewById(R.id.modified);
        this.expires = root.findViewById(R.id.expires);
        this.code = root.findViewById(R.id.code);
      }

      private void bind(Context context, NetworkStats.Entry entry) {
        url.setText(entry.url);

        data.setText("RX bytes:\t\t" + Utils.getSizeString(context, entry.bytes));

        speed.setText("speed:\t\t\t\t" + Utils.toDurationString(entry.duration));

        modified.setText("modified:\t\t" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
            .format(FileCache.getUrlCache().getModifiedDate(entry.url)));

        // The current time is compared with the cache expiration for this URL. A past expiration
        // shows "expired" in the location_lost color; otherwise the remaining time is shown, for
        // example 90000 ms left is passed to toDurationString.
        long now = System.currentTimeMillis();
        long expirationDate = FileCache.getUrlCache().getExpirationDate(entry.url).getTime();
        if (now > expirationDate) {
          expires.setText("expired");
          expires.setTextColor(ContextCompat.getColor(context, R.color.location_lost));
        } else {
          long duration = expirationDate - System.currentTimeMillis();
          expires.setText("cache:\t\t\t\t" + Utils.toDurationString(duration));
          // Holders are recycled, so a row that was shown as expired earlier would stay red; this
          // copies the normal color from the speed view.
          expires.setTextColor(speed.getCurrentTextColor());
        }

        // Adding "" turns the int into a String, so setText takes text rather than treating the
        // code as a resource id.
        code.setText(entry.code + "");
        // 200 and 304 both count as success (304 means the cached copy is still valid); every
        // other status gets the location_lost color.
        if (entry.code == HttpURLConnection.HTTP_OK || entry.code == HttpURLConnection.HTTP_NOT_MODIFIED) {
          code.setTextColor(ContextCompat.getColor(context, R.color.pin_location));
        } else {
          code.setTextColor(ContextCompat.getColor(context, R.color.location_lost));
        }
      }
    }
  }
}
