/*
 * Full-screen menu that builds two stacks of rows from the lists given to newInstance and reports
 * the chosen row back to the activity that started this one. A row click sets an OK result
 * carrying the row's description under "redirectTo" and finishes the activity. The contact-us and
 * settings labels swap their own fragments into R.id.frameLayout, and the close button finishes
 * the activity without setting a result here. The lists are kept in fields rather than the
 * arguments bundle, so onCreateView relies on newInstance having filled them.
 */
package com.belnevo.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class MenuFragment extends RootFragment {
    private View view;
    private String TAG="";
    @BindView(R.id.containerMenu1) LinearLayout containerMenu1;
    @BindView(R.id.containerMenu2) LinearLayout containerMenu2;
    @BindView(R.id.btnClose) ImageView btnClose;
    @BindView(R.id.txtContactUs) TextView txtContactUs;
    @BindView(R.id.txtSettings) TextView txtSettings;
    private ArrayList<HashMap<String, String>> menuItemList;
    private ArrayList<HashMap<String, String>> menuItemList2;

    public static MenuFragment newInstance(String TAG, ArrayList<HashMap<String, String>> menuItemList, ArrayList<HashMap<String, String>> menuItemList2) {
        MenuFragment fragment = new MenuFragment();
        fragment.TAG=TAG;
        fragment.menuItemList = menuItemList;
        fragment.menuItemList2 = menuItemList2;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.v("NayChi","menuItemList >> "+ menuItemList);
        Timber.d("NayChi","menuItemList2 >> "+ menuItemList2);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu, container, false);
        // Binding has to come before setMenu and the listeners, since both use the bound
        // containers and text views.
        ButterKnife.bind(MenuFragment.this, view);
        setMenu(menuItemList, menuItemList2);

        txtContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactUsFragment fragment = new ContactUsFragment();
                // The replace is added to the back stack under the fragment's class name, so Back
                // returns to this menu.
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment)
                        .addToBackStack(fragment.getClass().getName())
                        .commit();
            }
        });

        txtSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment fragment = new SettingsFragment();
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment)
                        .addToBackStack(fragment.getClass().getName())
                        .commit();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        return view;
    }

    private void setMenu(ArrayList<HashMap<String, String>> menuItemList1, ArrayList<HashMap<String, String>> menuItemList2) {
        // Rows keep list order, and an empty list leaves its container empty.
        for (final HashMap<String, String> data: menuItemList1) {

            View view = getMenuView(data);
            containerMenu1.addView(view);
        }

        for (final HashMap<String, String> data: menuItemList2) {

            View view = getMenuView(data);
            containerMenu2.addView(view);
        }
    }

    private View getMenuView(final HashMap<String, String> data) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated with no parent, so the root layout parameters from menu_view only
        // apply once addView attaches it to a container.
        View view = inflater.inflate(R.layout.menu_view, null, false);

        ImageView iconMenu = (ImageView) view.findViewById(R.id.iconMenu);
        TextView txtDescription = (TextView) view.findViewById(R.id.txtDescription);
        txtDescription.setText(data.get("description"));

        // Each map needs non-null "description" and "status" values, because both are dereferenced
        // here.
        if (data.get("description").equalsIgnoreCase("home")) {
            txtDescription.setTextColor(getResources().getColor(R.color.gray_44));
        }

        // This runs after the "home" check, so status "2" wins: a row described "Home" with status
        // "2" ends up gray_BB.
        if (data.get("status").equals("2")) {
            txtDescription.setTextColor(getResources().getColor(R.color.gray_BB));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("NayChi", "menu click description >> "+ data.get("keyword"));
                // The caller reads "redirectTo" from the result; the "keyword" value is only
                // logged.
                Intent intent = new Intent();
                intent.putExtra("redirectTo", data.get("description"));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        return view;
    }
}
