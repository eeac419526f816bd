/*
 * Builds the menu from two lists of item maps passed in the launching Intent, sorts each one, and
 * shows each in a three-column grid whose container hides when its list is empty. Grid taps and
 * fixed links all end in redirect(), which puts the choice in the result Intent and closes the
 * screen, so the caller decides where to go next. Grid taps are matched to menuItemList or
 * menuItemList2 by the adapter's first flag, so these fields and the adapters are built from the
 * same sorted lists. A tutorial overlay shows while its preference is set, and Ok clears the
 * preference.
 */
package com.belnevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.adapters.MenuAdapter;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The main menu: the two grids of the dynamic menu and the fixed links. A pick returns its keyword as
 * "redirectTo" (and its "url") to the screen that opened the menu; status "2" items are shown greyed and do
 * nothing. The language link switches between English and Chinese.
 */
public class MenuActivity extends AppCompatActivity implements MenuAdapter.ItemClickListener {

    /**
     * Column count for both grids.
     */
    private static final int COLUMNS = 3;

    @BindView(R.id.containerMenu1)
    LinearLayout containerMenu1;
    @BindView(R.id.containerMenu2)
    LinearLayout containerMenu2;
    @BindView(R.id.gridView1)
    RecyclerView gridView1;
    @BindView(R.id.gridView2)
    RecyclerView gridView2;
    @BindView(R.id.btnClose)
    ImageView btnClose;
    @BindView(R.id.txtLanguage)
    TextView txtLanguage;
    @BindView(R.id.txtTravelGuide)
    TextView txtTravelGuide;
    @BindView(R.id.txtContactUs)
    TextView txtContactUs;
    @BindView(R.id.txtSettings)
    TextView txtSettings;
    @BindView(R.id.tutoMenu)
    RelativeLayout tutoMenu;
    @BindView(R.id.btnOk)
    Button btnOk;

    /**
     * Sorted copies of the Intent extras; onItemClick indexes into these by adapter position.
     */
    private ArrayList<HashMap<String, String>> menuItemList;
    private ArrayList<HashMap<String, String>> menuItemList2;
    private LocalizationHelper local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        ButterKnife.bind(this);
        local = new LocalizationHelper(this);

        // Both lists are read before setGrid, which builds each grid from them.
        menuItemList = list("menuItemList");
        menuItemList2 = list("menuItemList2");
        setGrid(gridView1, containerMenu1, menuItemList, true);
        setGrid(gridView2, containerMenu2, menuItemList2, false);

        // The label names the other language: it shows "中文" while English is current, and
        // "English" otherwise.
        txtLanguage.setText(LocalizationHelper.isEnglish() ? "中文" : "English");
        txtTravelGuide.setText(local.getNameLocalized("Travel Guide"));
        txtContactUs.setText(local.getNameLocalized("Contact Us"));
        txtSettings.setText(local.getNameLocalized("Settings"));

        btnClose.setOnClickListener(v -> finish());
        txtTravelGuide.setOnClickListener(v -> redirect("travelguide", null));
        txtContactUs.setOnClickListener(v -> redirect("contact", null));
        txtSettings.setOnClickListener(v -> redirect("setting", null));
        txtLanguage.setOnClickListener(v -> {
            // Flips the stored language, then returns the keyword "home" to the caller with an
            // empty url.
            Prefs.setLocalization(LocalizationHelper.isEnglish() ? "zh" : "en");
            redirect("home", null);
        });

        // The overlay shows on each opening until Ok sets the preference to false.
        tutoMenu.setVisibility(Prefs.getPrefTutoMenu() ? View.VISIBLE : View.GONE);
        btnOk.setOnClickListener(v -> {
            Prefs.setPrefTutoMenu(false);
            tutoMenu.setVisibility(View.GONE);
        });
    }

    @SuppressWarnings("unchecked")
    private ArrayList<HashMap<String, String>> list(String extra) {
        // A missing extra, or one that is not an ArrayList, gives an empty list, and its grid's
        // container is then hidden.
        Object value = getIntent().getSerializableExtra(extra);
        ArrayList<HashMap<String, String>> items = value instanceof ArrayList
                ? new ArrayList<>((ArrayList<HashMap<String, String>>) value) : new ArrayList<HashMap<String, String>>();
        Collections.sort(items, Helpers.OrderComparator);
        return items;
    }

    private void setGrid(RecyclerView grid, LinearLayout container, ArrayList<HashMap<String, String>> items, boolean first) {
        // An empty list hides the whole section, not just the grid.
        container.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        MenuAdapter adapter = new MenuAdapter(this, items);
        // The flag comes back as isFirst in onItemClick and tells which list a position belongs
        // to.
        adapter.setClickListener(this, first);
        grid.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position, boolean isFirst) {
        // A negative position, such as RecyclerView.NO_POSITION (-1), is ignored.
        if (position < 0) {
            return;
        }
        HashMap<String, String> item = (isFirst ? menuItemList : menuItemList2).get(position);
        // The status is compared as a string, so an item with no status stays clickable.
        if ("2".equals(item.get("status"))) {
            return;
        }
        // The url key is chosen for the current language by getKeyLocalized; if that key is
        // absent, the url is null and is sent as "".
        redirect(item.get("keyword"), item.get(local.getKeyLocalized("link")));
    }

    private void redirect(String keyword, String url) {
        Intent intent = new Intent();
        intent.putExtra("redirectTo", keyword);
        // The url extra is never null: the fixed links pass null and the caller receives "".
        intent.putExtra("url", url == null ? "" : url);
        setResult(RESULT_OK, intent);
        finish();
    }
}
