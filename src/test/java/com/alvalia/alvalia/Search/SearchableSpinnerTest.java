package com.alvalia.alvalia.Search;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvalia.alvalia.AddCar.AddCarActivity;
import com.alvalia.alvalia.AppTestBase;
import com.alvalia.alvalia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The searchable spinners (with images and plain), through AddCarActivity's brand, sub-model and year. */
public class SearchableSpinnerTest extends AppTestBase {

    @Test
    public void searchNarrowsTheDialogAndTheChoiceSelectsTheFullListsItem() {
        storeLogin("ahmed", "ahmed123", "103");
        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        waitFor(() -> true);

        // brand (image rows): "ma" leaves Mazda and Maserati; the first is Mazda, position 14 of the full list
        Spinner brand = a.findViewById(R.id.addCarModel);
        choose(brand, "ma", 2, 0);
        assertEquals(14, brand.getSelectedItemPosition());
        Spinner model = a.findViewById(R.id.addCarModelIn);
        assertEquals(5, model.getCount());   // R.array.Mazda_list, filled by the screen's listener
        assertEquals("CX-5|سي إكس 5", model.getItemAtPosition(3));

        // sub-model (plain rows): "cx" leaves CX-5 and CX-9; the second is position 4
        choose(model, "cx", 2, 1);
        assertEquals(4, model.getSelectedItemPosition());
        Spinner year = a.findViewById(R.id.builtYear);
        choose(year, "2015", 1, 0);
        assertEquals("مازدا سي إكس 9 2015 للبيع", ((TextView) a.findViewById(R.id.addName)).getText().toString());
    }

    /** Opens the spinner's dialog, types the query, expects `narrowed` rows and picks row `pick`. */
    static void choose(Spinner spinner, String query, int narrowed, int pick) {
        spinner.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText search = find(dialog.getWindow().getDecorView(), EditText.class);
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        search.setText(query);
        waitFor(() -> list.getAdapter().getCount() == narrowed);
        list.performItemClick(null, pick, list.getAdapter().getItemId(pick));
        waitFor(() -> true);
        assertFalse(dialog.isShowing());
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
