/*
 * Shows a single-choice list, built by FilterListAdapter from the rows and current value the
 * caller passes, so the user can pick one filter value. The "extra_title" id both names the screen
 * and goes to the adapter. The apply button is wired to FilterItemConfirmListener, while
 * onItemClick records the picked row in selectedPosition.
 */
package widget.midalix.com.widget.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.callbacks.BaseActivityCallbacks;
import app.callbacks.FilterItemConfirmListener;

import widget.midalix.com.widget.utility.Tracer;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import java.util.ArrayList;

import app.midalix.adapter.FilterListAdapter;

public class LPFilterListActivity extends BaseActivityCallbacks implements AdapterView.OnItemClickListener {
  public static final int DEFAULT_CODE = 0;

  public ListView listView;
  public FilterListAdapter adapter;

  public ArrayList items;
  /**
   * A value of -1 means no row is picked.
   */
  public int selectedPosition = -1;

  @Override
  public final int getTitleResId() {
    // Falls back to the wallet title when the caller gives no "extra_title".
    return getIntent().getIntExtra("extra_title", StringResourceIds.lp_nav_title_wallet);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutResources.lp_fragment_filter);
    setupToolbar(true);

    listView = findViewById(ViewIds.lp_list_filter);
    Button applyButton = findViewById(ViewIds.lp_button_apply);
    applyButton.setOnClickListener(new FilterItemConfirmListener(this));

    if (getIntent() != null) {
      // These are the rows the caller sent under "extra_parceable", and the current value from
      // "extra_item" goes to the adapter as well.
      items = getIntent().getParcelableArrayListExtra("extra_parceable");

      adapter = new FilterListAdapter(this,
          getIntent().getIntExtra("extra_title", StringResourceIds.lp_nav_title_wallet),
          items, getIntent().getStringExtra("extra_item"));
      listView.setAdapter(adapter);
      listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      listView.setOnItemClickListener(this);
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
    return true;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    Tracer.onItemClickEnter(view, position);
    try {
      // Tapping the picked row again unpicks it. For example, taps on row 2 and then row 2 leave
      // selectedPosition at -1 with row 2 unchecked, while taps on 2 and then 4 leave it at 4.
      if (selectedPosition == position) {
        selectedPosition = -1;
        listView.setItemChecked(position, false);
      } else {
        selectedPosition = position;
      }
    } finally {
      Tracer.onItemClickExit();
    }
  }
}
