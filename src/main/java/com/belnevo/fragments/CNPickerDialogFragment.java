/*
 * Shows a full-screen dialog in which the user picks a country of residence or a nationality from
 * a list read from app assets, with type-ahead search and an alphabet fast-scroll index. The
 * CNType in the arguments chooses the localized texts, the asset file and whether txtTitle is
 * shown. onCreateView reads it, initViews builds the adapter and listeners, and onViewCreated then
 * loads objectList into that adapter. Tapping a row stores it in itemObj and moves the check mark,
 * and Next hands itemObj and the type to the OnSelectListener. Search text is debounced through a
 * Handler and filters objectList by name prefix.
 */
package com.belnevo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevo.R;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.model.CountryModel;
import com.belnevo.model.NationalityModel;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CNPickerDialogFragment extends DialogFragment {
    /**
     * Argument keys; the string under ARGS_VALUE is the item value to pre-mark, compared with
     * CountryModel.value or NationalityModel.value.
     */
    private static final String ARGS_TYPE = "args_type";
    private static final String ARGS_VALUE = "args_value";
    /**
     * Read from the arguments in onCreateView; initViews calls methods on it, so it must be set
     * before initViews runs.
     */
    CNType type;

    /**
     * The three kinds of list. NATIONALITY and CR_NATIONALITY share every text and differ only in
     * the asset file that onViewCreated loads. The strings returned below are English keys passed
     * through LocalizationHelper.getNameLocalized, not shown as they are.
     */
    public enum CNType {
        COUNTRY, NATIONALITY, CR_NATIONALITY;

        public String getTitle() {
            switch(this) {
                case COUNTRY: return "Residential Country / Territory";
                case NATIONALITY: case CR_NATIONALITY: return "Nationality";
                default: return "";
            }
        }

        public String getSubTitle() {
            switch(this) {
                case COUNTRY: return "Select country of residence.";
                case NATIONALITY: case CR_NATIONALITY: return "Select nationality.";
                default: return "";
            }
        }

        public String getSearchHint() {
            switch(this) {
                case COUNTRY: return "Search Country";
                case NATIONALITY: case CR_NATIONALITY: return "Search Nationality";
                default: return "";
            }
        }
    }

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.title) TextView tvTitle;
    @BindView(R.id.txtTitle) TextView txtTitle;
    @BindView(R.id.txtSelect) TextView txtSelect;
    @BindView(R.id.edtSearch) EditText edtSearch;
    @BindView(R.id.mRecyclerView) IndexFastScrollRecyclerView mRecyclerView;
    @BindView(R.id.btnNext) Button btnNext;

    /**
     * Debounce window for the search box, in milliseconds.
     */
    private long delay = 1000;
    /**
     * Time of the latest non-empty edit, from System.currentTimeMillis(); input_finish_checker
     * compares against it.
     */
    private long last_text_edit = 0;
    /**
     * Created with the fragment, so it posts input_finish_checker on the looper of the thread that
     * built the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Last row object tapped, a CountryModel or NationalityModel; it stays null until a tap, even
     * when value pre-marks a row.
     */
    private Object itemObj = null;
    private CNAdapter mAdapter;
    /**
     * Empty when no value argument was given.
     */
    private String value = "";
    private LocalizationHelper local;

    /**
     * The type, and value in the other overload, travel in the arguments Bundle, so a dialog the
     * framework rebuilds keeps them; local is a plain field, made again in onCreate when it is
     * missing.
     */
    public static CNPickerDialogFragment newInstance(CNType type, LocalizationHelper local) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_TYPE, type);
        CNPickerDialogFragment fragment = new CNPickerDialogFragment();
        fragment.local = local;
        fragment.setArguments(args);
        return fragment;
    }

    public static CNPickerDialogFragment newInstance(CNType type, String value, LocalizationHelper local) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_TYPE, type);
        CNPickerDialogFragment fragment = new CNPickerDialogFragment();
        fragment.local = local;
        args.putString(ARGS_VALUE, value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because DialogFragment applies it when the dialog is
        // created, which comes later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FULL_SCREEN_DIALOG_FRAGMENT);
        if (local == null)
            local = new LocalizationHelper(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_cn_picker, container, false);
        // Binding must come before initViews, which uses every bound field.
        ButterKnife.bind(this, rootView);
        Bundle args = getArguments();
        if (args != null) {
            type = (CNType) args.getSerializable(ARGS_TYPE);
            // getString with a default yields "" when the key is absent, so setSelectedItem gets
            // no null from here.
            value = args.getString(ARGS_VALUE, "");
        }
        initViews(rootView);
        return rootView;
    }

    /**
     * Dismisses in every case but reports only a row that was tapped, and only to a listener: a
     * dialog the framework rebuilds has none.
     */
    @OnClick(R.id.btnNext) void onClickNext() {
        if (itemObj != null && listener != null) {
            listener.onSelected(itemObj, type);
        }
        dismiss();
    }

    /**
     * Needs the bound views, type and local already set; it wires the texts, list and search box
     * but leaves the list empty until onViewCreated fills it.
     */
    private void initViews(View view) {
        int statusBarColor = ContextCompat.getColor(getContext(), R.color.white);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvTitle.setText(local.getNameLocalized(type.getTitle()));
        txtSelect.setText(local.getNameLocalized(type.getSubTitle()));
        edtSearch.setHint(local.getNameLocalized(type.getSearchHint()));
        btnNext.setText(local.getNameLocalized("SELECT"));

        // Only the COUNTRY picker keeps txtTitle visible.
        if (type.equals(CNType.NATIONALITY) || type.equals(CNType.CR_NATIONALITY)) {
            txtTitle.setVisibility(View.GONE);
        }
        RootFragment.setLightStatusBar(view, getActivity(), statusBarColor);
        // The adapter must exist here because onViewCreated, which runs afterwards, fills it.
        mAdapter = new CNAdapter(local);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(Object item) {
                // The tap is recorded before anything else. The keyboard is then hidden, the
                // search box loses focus, and the check mark moves to the row's value through
                // setSelectedItem, which redraws all rows.
                itemObj = item;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                edtSearch.clearFocus();

                if (itemObj != null && itemObj instanceof CountryModel) {
                    String countryName = ((CountryModel) itemObj).value;
                    mAdapter.setSelectedItem(countryName);
                }
                if (itemObj != null && itemObj instanceof NationalityModel) {
                    String nationality = ((NationalityModel) itemObj).value;
                    mAdapter.setSelectedItem(nationality);
                }
            }
        });
        // Pre-marks the argument value; this only draws the check mark and leaves itemObj null.
        mAdapter.setSelectedItem(value);
        // Debounce: every change cancels the pending search in onTextChanged, and afterTextChanged
        // posts a fresh one. Only the last keystroke within the window triggers performSearch.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                handler.removeCallbacks(input_finish_checker);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() > 0) {
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                } else {
                    // An emptied box skips the search, because its pending run was already removed
                    // above; the full list returns at once with the index bar shown again.
                    mAdapter.setItems(objectList);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.setIndexBarVisibility(true);
                }
            }
        });
        edtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            // Example: an edit at t=10000 ms posts this run for about t=11000; 11000 > 10000 +
            // 1000 - 500 = 10500, so the search runs. A later edit would have removed this run and
            // posted its own.
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                performSearch();
            }
        }
    };

    /**
     * Keeps objects whose English name field (country or name) starts with the query, ignoring
     * case; the localized text shown in setItem is not searched. For example, "ge" keeps Germany
     * and Georgia but not Algeria. Objects of other classes are dropped, and the index bar is
     * hidden while a filtered list is shown.
     */
    private void performSearch() {
        List<Object> filterList = new ArrayList<>();
        for (Object obj: objectList) {
            if (obj instanceof CountryModel) {
                if (((CountryModel)obj).country.toLowerCase().startsWith(edtSearch.getText().toString().toLowerCase())) {
                    filterList.add(obj);
                }
            } else if (obj instanceof NationalityModel) {
                if (((NationalityModel)obj).name.toLowerCase().startsWith(edtSearch.getText().toString().toLowerCase())) {
                    filterList.add(obj);
                }
            }
        }
        mAdapter.setItems(filterList);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setIndexBarVisibility(false);
    }

    /**
     * The full, unfiltered list. The adapter is given this same list object in onViewCreated and
     * when the search box is emptied, while performSearch gives it a new filtered list.
     */
    private List<Object> objectList = new ArrayList<>();

    /**
     * Shape used to read the country asset; its evveria list holds the CountryModel entries.
     */
    public class CountryModelResponse {
        public List<CountryModel> evveria;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so type and mAdapter are already set when the asset matching
        // the type is loaded.
        if (type == CNType.COUNTRY) {
            CountryModelResponse countries = Helpers.getObjectFromAssets("autoupdate_data/ocid_isc_country.json", CountryModelResponse.class);
            objectList.addAll(countries.evveria);
        } else if (type == CNType.NATIONALITY) {
            List<NationalityModel> nationalities = Helpers.getListFromAssets("autoupdate_data/ocid_nationality.json", NationalityModel[].class);
            objectList.addAll(nationalities);
        } else if (type == CNType.CR_NATIONALITY) {
            List<NationalityModel> nationalities = Helpers.getListFromAssets("autoupdate_data/cr_nationality.json", NationalityModel[].class);
            objectList.addAll(nationalities);
        }

        mAdapter.setItems(objectList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter-to-fragment callback for row taps; it fires on every tap, while OnSelectListener
     * fires only from Next.
     */
    public interface ItemClickListener {
        public void onItemClicked(Object model);
    }

    public interface OnSelectListener {
        void onSelected(Object country, CNType type);
    }

    OnSelectListener listener;

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Renders the rows, shows the check mark on the row whose value equals selectedCountry, and
     * supplies the sections for the fast-scroll index bar through SectionIndexer.
     */
    public static class CNAdapter extends RecyclerView.Adapter<CNAdapter.ViewHolder> implements SectionIndexer {
        /**
         * Whatever list setItems last received, kept by reference; it is empty until then.
         */
        List<Object> objectList = new ArrayList<>();
        private ItemClickListener itemClickListener;
        /**
         * Holds either a country or a nationality value, whatever its name says; onBindViewHolder
         * compares it with each row's value field.
         */
        private String selectedCountry = "";
        private LocalizationHelper local;

        CNAdapter(LocalizationHelper helper) {
            local = helper;
        }

        public void setItems(List<Object> objectList) {
            this.objectList = objectList;
        }

        public void setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_onelabel_selectedmark, viewGroup, false);
            return new ViewHolder(view, local);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
            Object obj = objectList.get(position);
            // Visibility is set in both branches because holders are reused across rows and may
            // still carry the mark from an earlier row.
            if (obj instanceof CountryModel) {
                String countryName = ((CountryModel) obj).value;
                if (selectedCountry.equals(countryName)) {
                    viewHolder.imgMark.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imgMark.setVisibility(View.INVISIBLE);
                }
            }

            if (obj instanceof NationalityModel) {
                String nationality = ((NationalityModel) obj).value;
                if (selectedCountry.equals(nationality)) {
                    viewHolder.imgMark.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imgMark.setVisibility(View.INVISIBLE);
                }
            }

            viewHolder.setItem(objectList.get(position));
            // The position is captured at bind time and looked up in objectList when tapped. Every
            // setItems here is followed by notifyDataSetChanged, which rebinds the rows, so
            // position and list stay in step.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClicked(objectList.get(position));
                }
            });
        }

        /**
         * Redraws every row, since the previously marked row is not tracked.
         */
        public void setSelectedItem(String selectedCountry) {
            this.selectedCountry = selectedCountry;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return objectList.size();
        }

        private ArrayList<Integer> mSectionPositions;

        /**
         * Rebuilds the sections and mSectionPositions on each call. When the list is not empty,
         * section 0 is always "#" at position 0; from index 1 on, each first letter gets a section
         * the first time it appears. Example: Afghanistan, Albania, Belgium gives "#"→0, "A"→1,
         * "B"→2, and a later A row adds nothing.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<>(27);
            mSectionPositions = new ArrayList<>(27);
            if (objectList.size() > 0) {
                sections.add("#");
                mSectionPositions.add(0);
            }
            for (int i = 1, size = objectList.size(); i < size; i++) {
                String firstAlphabet = "";
                Object obj = objectList.get(i);
                if (obj instanceof CountryModel) {
                    firstAlphabet = String.valueOf(((CountryModel) obj).country.charAt(0)).toUpperCase();
                } else if (obj instanceof NationalityModel) {
                    firstAlphabet = String.valueOf(((NationalityModel) obj).name.charAt(0)).toUpperCase();
                }
                if (!sections.contains(firstAlphabet)) {
                    sections.add(firstAlphabet);
                    mSectionPositions.add(i);
                }
            }
            return sections.toArray(new String[0]);
        }

        @Override
        public int getPositionForSection(int i) {
            // Depends on getSections having filled mSectionPositions; i indexes the array that
            // call returned.
            return mSectionPositions.get(i);
        }

        @Override
        public int getSectionForPosition(int i) {
            return 0;
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.txtLabel) TextView tvName;
            @BindView(R.id.imgMark) ImageView imgMark;
            private LocalizationHelper local;

            public ViewHolder(View view, LocalizationHelper helper) {
                super(view);
                ButterKnife.bind(this, this.itemView);
                // The mark starts hidden until onBindViewHolder decides on it for the bound row.
                imgMark.setVisibility(View.INVISIBLE);
                local = helper;
            }

            /**
             * Sets the English name first, then replaces it with countryZH or name_zh whenever
             * LocalizationHelper.isEnglish() is false.
             */
            void setItem(Object obj) {
                if (obj instanceof CountryModel) {
                    tvName.setText(((CountryModel) obj).country);
                    if (!LocalizationHelper.isEnglish()) {
                        tvName.setText(((CountryModel) obj).countryZH);
                    }
                } else if (obj instanceof NationalityModel) {
                    tvName.setText(((NationalityModel) obj).name);
                    if (!LocalizationHelper.isEnglish()) {
                        tvName.setText(((NationalityModel) obj).name_zh);
                    }
                }
            }
        }
    }
}
