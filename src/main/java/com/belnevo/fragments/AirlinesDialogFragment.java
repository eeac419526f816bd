/*
 * A full-screen dialog reads its type and airline list from its arguments in onCreate, and
 * onCreateView then builds the toolbar, search box, list and Select button. The full list stays in
 * airlines. filter() rebuilds shown from it on each text change, and the inner adapter reads only
 * shown, so each filter call is followed by notifyDataSetChanged. A tap stores the row's code in
 * selectedCode, which outlives filtering. Select reports that code only when both it and the
 * listener are set, and it dismisses the dialog either way. The listener is not kept in the
 * arguments, so a recreated dialog has none until setOnSelectListener is called again.
 */
package com.belnevo.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.model.Airline;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks one airline of a list (the picker of CNPickerDialogFragment, for the flight search's airline filter):
 * the search box narrows the list by name or code, a tap marks a row, and Select reports its code.
 */
public class AirlinesDialogFragment extends DialogFragment {
    private static final String ARGS_TYPE = "type";
    private static final String ARGS_AIRLINES = "airlines";

    /**
     * Its single value holds English strings that onCreateView passes through getNameLocalized as
     * keys.
     */
    public enum CNType {
        Airlines("Airlines", "Select an airline", "Search airline");

        private final String title;
        private final String subTitle;
        private final String searchHint;

        CNType(String title, String subTitle, String searchHint) {
            this.title = title;
            this.subTitle = subTitle;
            this.searchHint = searchHint;
        }

        public String getTitle() { return title; }
        public String getSubTitle() { return subTitle; }
        public String getSearchHint() { return searchHint; }
    }

    public interface OnSelectListener {
        /**
         * Receives the selected airline code together with the picker's type.
         */
        void onSelected(String code, CNType type);
    }

    private CNType type;
    /**
     * The full list, filled once in onCreate; shown holds the subset that matches the search text.
     */
    private final ArrayList<Airline> airlines = new ArrayList<>();
    private final ArrayList<Airline> shown = new ArrayList<>();
    /**
     * Null until a row is tapped; each row's code is compared with it to decide whether the check
     * mark shows.
     */
    private String selectedCode;
    private OnSelectListener listener;
    private LocalizationHelper local;

    public static AirlinesDialogFragment newInstance(CNType type, ArrayList<Airline> airlines) {
        AirlinesDialogFragment fragment = new AirlinesDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_TYPE, type);
        // Kept in the arguments, so a picker that the system makes again still lists them.
        args.putSerializable(ARGS_AIRLINES, new ArrayList<>(airlines));
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FULL_SCREEN_DIALOG_FRAGMENT);
        local = new LocalizationHelper(getActivity());
        // Falls back to Airlines when no arguments were given.
        type = getArguments() == null ? CNType.Airlines : (CNType) getArguments().getSerializable(ARGS_TYPE);
        // Entries are added to the final list rather than replacing it; onCreate runs once per
        // instance, so they are not doubled.
        if (getArguments() != null && getArguments().containsKey(ARGS_AIRLINES))
            airlines.addAll((ArrayList<Airline>) getArguments().getSerializable(ARGS_AIRLINES));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_cn_picker, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        ((TextView) rootView.findViewById(R.id.title)).setText(local.getNameLocalized(type.getTitle()));
        ((TextView) rootView.findViewById(R.id.txtSelect)).setText(local.getNameLocalized(type.getSubTitle()));
        // The shared picker layout's txtTitle is not used here.
        rootView.findViewById(R.id.txtTitle).setVisibility(View.GONE);
        RootFragment.setLightStatusBar(rootView, getActivity(), ContextCompat.getColor(getContext(), R.color.white));

        final AirlineAdapter adapter = new AirlineAdapter();
        IndexFastScrollRecyclerView list = rootView.findViewById(R.id.mRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        // An empty filter puts every airline in shown before the first draw.
        filter("");
        adapter.notifyDataSetChanged();

        EditText edtSearch = rootView.findViewById(R.id.edtSearch);
        edtSearch.setHint(local.getNameLocalized(type.getSearchHint()));
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on each edit; typing "aa" keeps every airline whose name, code or Chinese
                // name contains "aa" in any case.
                filter(s.toString());
                adapter.notifyDataSetChanged();
            }
        });

        Button btnNext = rootView.findViewById(R.id.btnNext);
        btnNext.setText(local.getNameLocalized("SELECT"));
        btnNext.setOnClickListener(v -> {
            // Select without a tapped row only closes the dialog; nothing is reported.
            if (selectedCode != null && listener != null) {
                listener.onSelected(selectedCode, type);
            }
            dismiss();
        });
        return rootView;
    }

    /** Keeps the airlines whose name or code contains the text (any case). */
    void filter(String text) {
        // Lower-casing with Locale.ENGLISH keeps matching the same on any device locale; for
        // example, " AA " becomes "aa".
        String t = text.trim().toLowerCase(Locale.ENGLISH);
        shown.clear();
        for (Airline airline : airlines) {
            // Empty text matches every airline; the Chinese name is also checked, so a search in
            // either language finds the row.
            if (t.isEmpty() || String.valueOf(airline.getName()).toLowerCase(Locale.ENGLISH).contains(t)
                    || String.valueOf(airline.getCode()).toLowerCase(Locale.ENGLISH).contains(t)
                    || (airline.getName_zh() != null && airline.getName_zh().toLowerCase(Locale.ENGLISH).contains(t))) {
                shown.add(airline);
            }
        }
    }

    private class AirlineAdapter extends RecyclerView.Adapter<AirlineAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_onelabel_selectedmark, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final Airline airline = shown.get(position);
            // The English name is shown when the interface is English or no Chinese name exists.
            String name = LocalizationHelper.isEnglish() || airline.getName_zh() == null ? airline.getName() : airline.getName_zh();
            // For example, the name "Alpha Air" with code "AA" shows as "Alpha Air (AA)".
            holder.tvName.setText(name + " (" + airline.getCode() + ")");
            // INVISIBLE keeps the mark's space so labels stay aligned; a row with a null code is
            // never marked.
            holder.imgMark.setVisibility(airline.getCode() != null && airline.getCode().equals(selectedCode) ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(v -> {
                // The selection is stored by code, not by position, so the mark stays on the right
                // airline after the list is filtered.
                selectedCode = airline.getCode();
                // The whole list is redrawn so the mark disappears from the previously selected
                // row.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName;
            final ImageView imgMark;

            ViewHolder(View view) {
                super(view);
                tvName = view.findViewById(R.id.txtLabel);
                imgMark = view.findViewById(R.id.imgMark);
            }
        }
    }
}
