/*
 * Shows network statistics in two tabs. "All" (OverviewFragment) shows lifetime totals from
 * NetworkStats and per-endpoint totals looked up by URI. "Current Session"
 * (CurrentSessionFragment) lists only endpoints that have entries and sums their bytes. A session
 * row click goes through OnItemClickListener to the fragment, which stores the endpoint as the
 * RecyclerView's tag and calls the host activity's onClick. The activity reads that tag and starts
 * NetworkEntryActivity with the endpoint URI as the "url" extra. The All tab's row callback has an
 * empty body.
 */
package com.fenrelio.sdk.maps.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.utils.internal.NetworkStats;
import com.fenrelio.sdk.utils.internal.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class NetworkStatsActivity extends AppCompatActivity implements View.OnClickListener {

  private static final String TAG = NetworkStatsActivity.class.getSimpleName();

  private Toolbar toolbar;
  private TabLayout tabLayout;
  private ViewPager viewPager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_network_stats);
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Enables the up arrow, whose android.R.id.home item is handled in onOptionsItemSelected.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    viewPager = findViewById(R.id.viewpager);
    setupViewPager(viewPager);

    tabLayout = findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    // The tag is set by CurrentSessionFragment.selectEndpoint just before this call, and the cast
    // relies on it holding an Endpoint.
    NetworkStats.Endpoint endpoint = (NetworkStats.Endpoint) v.getTag();
    Intent intent = new Intent(NetworkStatsActivity.this, NetworkEntryActivity.class);
    // NetworkEntryActivity matches this string exactly against each endpoint's URI string, so both
    // sides must use getUri().toString().
    intent.putExtra("url", endpoint.getUri().toString());
    startActivity(intent);
  }

  private void setupViewPager(ViewPager viewPager) {
    ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
    // The order of addFragment calls sets the tab positions, and setupWithViewPager takes the tab
    // labels from getPageTitle.
    adapter.addFragment(new OverviewFragment(), "All");
    adapter.addFragment(new CurrentSessionFragment(), "Current Session");
    viewPager.setAdapter(adapter);
  }

  public static class CurrentSessionFragment extends Fragment {

    private EndpointAdapter adapter;
    private View.OnClickListener listener;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

      // Reuses the overview layout and hides the install and start-count lines, which only make
      // sense for lifetime totals.
      View view = inflater.inflate(R.layout.fragment_network_stats_overview, container, false);

      TextView tvInstalled = view.findViewById(R.id.network_stats_installed);
      tvInstalled.setVisibility(View.GONE);

      TextView tvStarted = view.findViewById(R.id.network_stats_started);
      tvStarted.setVisibility(View.GONE);

      TextView tvRequests = view.findViewById(R.id.network_stats_requests);
      // The request count is the number of entries NetworkStats holds, not the lifetime request
      // total used by the All tab.
      tvRequests.setText("RX requests:\t\t" + NetworkStats.getEntries().size());

      // Keeps only endpoints with at least one entry and sums their bytes. For example, A (2
      // entries, 300 bytes), B (none) and C (1 entry, 50 bytes) give the list [A, C] and 350
      // bytes.
      List<NetworkStats.Endpoint> subList = new ArrayList<>();
      long bytes = 0;
      for (NetworkStats.Endpoint endpoint : NetworkStats.getEndpoints()) {
        if (!endpoint.getEntries().isEmpty()) {
          subList.add(endpoint);
          bytes += endpoint.getBytesTotal();
        }
      }

      TextView tvData = view.findViewById(R.id.network_stats_downloaded);
      tvData.setText("RX bytes:\t\t\t\t\t" + Utils.getSizeString(tvRequests.getContext(), bytes));

      adapter = new EndpointAdapter(view.getContext(), subList, new OnItemClickListener() {
        @Override
        public void onItemClick(NetworkStats.Endpoint endpoint) {
          // An endpoint without entries shows a toast instead of opening the detail screen.
          if (!endpoint.getEntries().isEmpty()) {
            selectEndpoint(endpoint);
          } else {
            Toast.makeText(recyclerView.getContext(), "No entries", Toast.LENGTH_SHORT).show();
          }
        }
      });

      recyclerView = view.findViewById(R.id.recycler_view);
      recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
      recyclerView.setItemAnimator(new DefaultItemAnimator());
      recyclerView.setAdapter(adapter);
      recyclerView.addItemDecoration(
          new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));

      return view;
    }

    @Override
    public void onAttach(Context context) {
      super.onAttach(context);
      try {
        // The host activity must implement View.OnClickListener; otherwise attaching fails with a
        // ClassCastException carrying a message.
        listener = (View.OnClickListener) context;
      } catch (ClassCastException e) {
        throw new ClassCastException(context.toString()
            + " must implement OnEndpointSelectedListener");
      }
    }

    /**
     * The RecyclerView serves as the View passed to the activity's onClick, and its tag carries
     * the chosen endpoint.
     */
    private void selectEndpoint(NetworkStats.Endpoint endpoint) {
      recyclerView.setTag(endpoint);
      listener.onClick(recyclerView);
    }
  }

  public static class OverviewFragment extends Fragment {

    private APIAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

      View view = inflater.inflate(R.layout.fragment_network_stats_overview, container, false);

      // Lifetime values from NetworkStats: install date, start count, total requests and total
      // bytes.
      TextView tvInstalled = view.findViewById(R.id.network_stats_installed);
      tvInstalled.setText("installed:\t\t\t\t\t" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
          .format(NetworkStats.getInstalledDate()));

      TextView tvStarted = view.findViewById(R.id.network_stats_started);
      tvStarted.setText("SDK started:\t\t" + NetworkStats.getStartCount() + " times");

      TextView tvRequests = view.findViewById(R.id.network_stats_requests);
      tvRequests.setText("RX requests:\t\t" + NetworkStats.getRequestsTotal());

      TextView tvData = view.findViewById(R.id.network_stats_downloaded);
      tvData.setText("RX bytes:\t\t\t\t\t" + Utils.getSizeString(tvRequests.getContext(), NetworkStats.getBytesTotal()));

      recyclerView = view.findViewById(R.id.recycler_view);
      // The full endpoint list, including endpoints with no entries in the current session.
      List<NetworkStats.Endpoint> endpoints = NetworkStats.getEndpoints();
      adapter = new APIAdapter(view.getContext(), endpoints, new OnItemClickListener() {
        @Override
        public void onItemClick(NetworkStats.Endpoint endpoint) {
        }
      });

      recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
      recyclerView.setItemAnimator(new DefaultItemAnimator());
      recyclerView.setAdapter(adapter);
      recyclerView.addItemDecoration(
          new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));

      return view;
    }
  }

  private static class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The two lists are filled together by addFragment, so a position indexes both the fragment
     * and its title.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> fragmentTitleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
      super(manager);
    }

    @Override
    public Fragment getItem(int position) {
      return fragmentList.get(position);
    }

    @Override
    public int getCount() {
      return fragmentList.size();
    }

    public void addFragment(Fragment fragment, String title) {
      fragmentList.add(fragment);
      fragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return fragmentTitleList.get(position);
    }
  }

  private static class APIAdapter extends RecyclerView.Adapter<APIAdapter.MyViewHolder> {

    private Context context;
    private List<NetworkStats.Endpoint> endpoints;
    private final OnItemClickListener onClickListener;

    private APIAdapter(Context ctx,
                       List<NetworkStats.Endpoint> endpoints,
                       OnItemClickListener listener) {
      this.context = ctx;
      this.endpoints = endpoints;
      this.onClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.endpoint_row, parent, false);
      return new MyViewHolder(newView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
      NetworkStats.Endpoint endpoint = endpoints.get(position);
      holder.bind(context, endpoint, onClickListener);
    }

    @Override
    public int getItemCount() {
      return endpoints.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

      public TextView url;
      public TextView requests;
      public TextView data;

      public MyViewHolder(View root) {
        super(root);
        root.setClickable(false);
        root.setBackground(null);

        url = root.findViewById(R.id.url);
        requests = root.findViewById(R.id.requests);
        data = root.findViewById(R.id.data);
      }

      private void bind(Context context, NetworkStats.Endpoint endpoint, OnItemClickListener listener) {
        url.setText(endpoint.getUri().toString());
        // Request and byte counts come from NetworkStats by URI, which gives the lifetime figures
        // rather than this endpoint's current entries.
        requests.setText("RX requests:\t\t" + NetworkStats.getRequests(endpoint.getUri()));
        data.setText("RX bytes:\t\t\t\t\t" + Utils.getSizeString(context, NetworkStats.getBytes(endpoint.getUri())));

        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onItemClick(endpoint);
          }
        });
      }
    }
  }

  private static class EndpointAdapter extends RecyclerView.Adapter<EndpointAdapter.MyViewHolder> {

    private Context context;
    private List<NetworkStats.Endpoint> endpoints;
    private final OnItemClickListener onClickListener;

    private EndpointAdapter(Context ctx,
                            List<NetworkStats.Endpoint> endpoints,
                            OnItemClickListener listener) {
      this.context = ctx;
      this.endpoints = endpoints;
      this.onClickListener = listener;
    }

    @Override
    public EndpointAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.endpoint_row, parent, false);
      return new MyViewHolder(newView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
      NetworkStats.Endpoint endpoint = endpoints.get(position);
      holder.bind(context, endpoint, onClickListener);
    }

    @Override
    public int getItemCount() {
      return endpoints.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

      private View root;
      public TextView url;
      public TextView requests;
      public TextView data;

      public MyViewHolder(View root) {
        super(root);
        this.root = root;
        url = root.findViewById(R.id.url);
        requests = root.findViewById(R.id.requests);
        data = root.findViewById(R.id.data);
      }

      private void bind(Context context, NetworkStats.Endpoint endpoint, OnItemClickListener listener) {
        // Stores the endpoint on the row view, which is the same view as itemView.
        root.setTag(endpoint);
        url.setText(endpoint.getUri().toString());
        // Counts come from the endpoint's own entries, matching the totals shown at the top of the
        // session tab.
        requests.setText("RX requests:\t\t" + endpoint.getEntries().size());
        data.setText("RX bytes:\t\t\t\t\t" + Utils.getSizeString(context, endpoint.getBytesTotal()));

        // The listener is set again on every bind because holders are recycled and must report the
        // endpoint now shown.
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onItemClick(endpoint);
          }
        });
      }
    }
  }

  /**
   * Row click callback, handed to each adapter and passed on to every bound row.
   */
  public interface OnItemClickListener {
    void onItemClick(NetworkStats.Endpoint endpoint);
  }
}
