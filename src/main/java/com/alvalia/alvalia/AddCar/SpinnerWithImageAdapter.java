/*
 * Supplies a spinner with rows of an icon and a text, and narrows them by a typed prefix. The full
 * list is kept in mdata and the list on show in mfdata. Every count, item and row lookup reads
 * mfdata. The filter from getFilter computes matches from mdata, then swaps mfdata and notifies
 * observers, so the rows reflect the last published filter result.
 */
package com.alvalia.alvalia.AddCar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalia.alvalia.R;
import com.alvalia.alvalia.SearchableSpinnerImages.SearchableItemObject;

import java.util.ArrayList;
import java.util.List;

public class SpinnerWithImageAdapter extends ArrayAdapter<SearchableItemObject> implements Filterable {

    Context context;
    LayoutInflater inflter;
    /**
     * Full, unfiltered items; never reassigned, so each filter pass starts from every item rather
     * than from the previous result.
     */
    private final List<SearchableItemObject> mdata;
    /**
     * Items currently shown; it starts as the same list as mdata and is replaced by
     * publishResults.
     */
    private List<SearchableItemObject> mfdata;

    public SpinnerWithImageAdapter(Context context, List<SearchableItemObject> items) {
        super(context,R.layout.spinner_item,items );
        this.context = context;
        this.mdata = items;
        this.mfdata = items;
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // A new row is inflated on each call instead of reusing the passed view, and its data is
        // read from mfdata at position i.
        view = inflter.inflate(R.layout.custom_spinner_items, null);
        ImageView icon = view.findViewById(R.id.imageView);
        TextView names = view.findViewById(R.id.textView);
        SearchableItemObject object = mfdata.get(i);
        names.setText(object.getText());
        icon.setImageResource(object.getImage());
        return view;
    }
    @Override
    public int getCount() {
        return mfdata.size();
    }

    @Override
    public SearchableItemObject getItem(int i) {
        return mfdata.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public android.widget.Filter getFilter() {
        return new android.widget.Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint restores the full list.
                if(constraint == null || constraint.length() == 0) {
                    filterResults.count = SpinnerWithImageAdapter.this.mdata.size();
                    filterResults.values = SpinnerWithImageAdapter.this.mdata;
                } else {
                    List<SearchableItemObject> matches = new ArrayList<SearchableItemObject>();
                    for(SearchableItemObject data : SpinnerWithImageAdapter.this.mdata) {
                        // Case-insensitive prefix match: with items Audi, BMW and Alfa, the
                        // constraint "a" keeps Audi and Alfa.
                        if(data.getText().toUpperCase().startsWith(constraint.toString().toUpperCase()))
                            matches.add(data);
                    }
                    filterResults.count = matches.size();
                    filterResults.values = matches;
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                SpinnerWithImageAdapter.this.mfdata = (ArrayList<SearchableItemObject>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
