package com.alvalia.alvalia.SearchableSpinnerImages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.alvalia.alvalia.AddCar.SpinnerWithImageAdapter;
import com.alvalia.alvalia.SearchableSpinner.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * The searchable spinner for SpinnerWithImageAdapter items: the dialog's rows show each item's
 * image and text, and the search narrows them with SpinnerWithImageAdapter's filter.
 */
public class SearchableSpinnerImages extends SearchableSpinner {

    public SearchableSpinnerImages(Context context) {
        super(context);
    }

    public SearchableSpinnerImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinnerImages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ArrayAdapter<?> makeListAdapter(List<Object> items) {
        List<SearchableItemObject> objects = new ArrayList<>();
        for (Object item : items) {
            objects.add((SearchableItemObject) item);
        }
        return new SpinnerWithImageAdapter(getContext(), objects);
    }
}
