/*
 * Fills the lstArrival list in the my_main_view layout with a fixed string array, one simple text
 * row per entry.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galterio.cagapp.R;

public class TestingFragment extends Fragment{
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_main_view,container,false);

        addWidgets(view);
        return view;
    }

    private void addWidgets(View view) {
        listView   = (ListView) view.findViewById(R.id.lstArrival);

        view.findViewById(com.tornemex.pax.sdk.R.id.header);

        // There are 24 entries: the same four strings repeated six times, shown in this order.
        String[] values = new String[] { "jhfashfashfad", "12hdskjfhkasdfhka", "faksdhfalsdf","fskflkasdf",
                "jhfashfashfad", "12hdskjfhkasdfhka", "faksdhfalsdf","fskflkasdf",
                "jhfashfashfad", "12hdskjfhkasdfhka", "faksdhfalsdf","fskflkasdf",
                "jhfashfashfad", "12hdskjfhkasdfhka", "faksdhfalsdf","fskflkasdf",
                "jhfashfashfad", "12hdskjfhkasdfhka", "faksdhfalsdf","fskflkasdf",
                "jhfashfashfad", "12hdskjfhkasdfhka", "faksdhfalsdf","fskflkasdf"
        };

        // android.R.layout.simple_list_item_1 gives each string a single text row. The adapter
        // reads the array as it stands.
        ArrayAdapter<String>adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,values);


        listView.setAdapter(adapter);

    }
}
