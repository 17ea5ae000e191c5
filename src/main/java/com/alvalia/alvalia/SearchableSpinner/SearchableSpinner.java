package com.alvalia.alvalia.SearchableSpinner;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner that, when tapped, opens a dialog listing its items under a search field. Typing
 * narrows the list through the list adapter's Filter; choosing an item selects its position in
 * the spinner's full adapter. The dialog works on a copy of the items, so the spinner's own
 * adapter (and selection) is not touched while searching.
 */
public class SearchableSpinner extends AppCompatSpinner {

    private String title = "";
    private String positiveButton = "أغلاق";

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        this.positiveButton = text;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap opens the search dialog; the spinner's own drop-down is never shown.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter != null) {
            showSearchDialog(adapter);
        }
        return true;
    }

    /**
     * The dialog's list adapter over a copy of the spinner's items. It must filter, and its
     * getItem must return the same item objects, so a chosen item can be found in the copy.
     */
    protected ArrayAdapter<?> makeListAdapter(List<Object> items) {
        return new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, items);
    }

    private void showSearchDialog(SpinnerAdapter adapter) {
        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        final ArrayAdapter<?> listAdapter = makeListAdapter(new ArrayList<>(items));

        EditText search = new EditText(getContext());
        search.setHint("بحث");
        search.setSingleLine(true);
        ListView list = new ListView(getContext());
        list.setAdapter(listAdapter);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(positiveButton, null)
                .create();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listAdapter.getFilter().filter(s);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is in the narrowed list: find the same item in the full one.
                Object item = listAdapter.getItem(position);
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) == item) {
                        setSelection(i);
                        break;
                    }
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
