/*
 * A car search form: the code fills a brand spinner whose rows pair an icon with a label, a
 * sub-model spinner that depends on the brand, from-year, to-year and city spinners, and two price
 * text fields. Picking a brand calls getModelInnerSpinner, which refills the sub-model adapter
 * through getInnerSpinner from that brand's string array. On the search button, each control is
 * read into the fragment's String fields, with position 0 of a spinner sent as an empty string,
 * and GlobalListActivity is started with those values as extras. The modelFirst flag and the
 * shared adapter tie the brand listener to the sub-model spinner.
 */
package com.alvalia.alvalia.Search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.alvalia.alvalia.AddCar.SpinnerWithImageAdapter;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;
import com.alvalia.alvalia.SearchableSpinner.SearchableSpinner;
import com.alvalia.alvalia.SearchableSpinnerImages.SearchableItemObject;
import com.alvalia.alvalia.SearchableSpinnerImages.SearchableSpinnerImages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFragment extends Fragment {

    /**
     * Set to false after the first onItemSelected call, so that first call never reloads the
     * sub-model list. Android delivers an initial selection callback once the adapter is attached,
     * and skipping it keeps the placeholder entry in place until the user really picks a brand.
     */
    boolean modelFirst = true;
    /**
     * Each starts as "0" but is overwritten in the search click handler before being sent. The one
     * exception is model, which the brand listener also sets to the numeric position; the click
     * handler then replaces it with the label text or "".
     */
    String model = "0", modelInside = "0", priceFrom = "0", priceTo = "0", builtFrom = "0", builtTo = "0", city = "0";
    SearchableSpinnerImages modelSpinner;
    SearchableSpinner modelInSpinner;
    List<String> modelIn;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        final EditText priceFrom = v.findViewById(R.id.priceFrom);
        final EditText priceTo = v.findViewById(R.id.priceTo);
        Button searchBtn = v.findViewById(R.id.searchBtn);
        modelSpinner = v.findViewById(R.id.carModel);

        // The order here is a contract: index i must match labels[i] from add_car_models and case
        // i in getModelInnerSpinner. Index 0 is the leading no-brand entry, 1 to 41 are brands,
        // and index 42 is the generic icon, which maps to Other_list.
        int[] flags = new int[]{
                R.drawable.add,
                R.drawable.model_toyota_min,
                R.drawable.model_hyundai_min,
                R.drawable.model_ford_min,
                R.drawable.model_nissan_min,
                R.drawable.model_chevrolet_min,
                R.drawable.model_kia_min,
                R.drawable.model_lexus_min,
                R.drawable.model_gmc_min,
                R.drawable.model_mercedes_min,
                R.drawable.model_honda_min,
                R.drawable.model_dodge_min,
                R.drawable.model_mitsubishi_min,
                R.drawable.model_bmw_min,
                R.drawable.model_mazda_min,
                R.drawable.model_jeep_min,
                R.drawable.model_isuzu_min,
                R.drawable.model_landrover_min,
                R.drawable.model_audi_min,
                R.drawable.model_porsche_min,
                R.drawable.model_renault_min,
                R.drawable.model_daihatsu_min,
                R.drawable.model_geelyx_min,
                R.drawable.model_lincoln_min,
                R.drawable.model_infiniti_min,
                R.drawable.model_suzuki_min,
                R.drawable.model_volkswagen_min,
                R.drawable.model_changan_min,
                R.drawable.model_peugeot_min,
                R.drawable.model_hummer_min,
                R.drawable.model_jaguar_min,
                R.drawable.model_volvo_min,
                R.drawable.model_maserati_min,
                R.drawable.model_mg_min,
                R.drawable.model_mini_min,
                R.drawable.model_fiat_min,
                R.drawable.model_subaru_min,
                R.drawable.model_citroen_min,
                R.drawable.model_daewoo_min,
                R.drawable.model_chery_min,
                R.drawable.model_skoda_min,
                R.drawable.model_seat_min,
                R.drawable.cars
        };
        // The loop below indexes labels by flags.length. The array therefore needs at least as
        // many entries as flags (43), or labels[i] throws; any extra labels are silently left out.
        final String[] labels = getResources().getStringArray(R.array.add_car_models);

        List<SearchableItemObject> list = new ArrayList<>();
        for (int i = 0; i < flags.length; i++) {
            SearchableItemObject item = new SearchableItemObject();
            item.setImage(flags[i]);
            item.setText(labels[i]);
            list.add(item);
        }
        SpinnerWithImageAdapter dataAdapter = new SpinnerWithImageAdapter(getContext(), list);

        // attaching data adapter to spinner
        modelSpinner.setTitle("");
        modelSpinner.setPositiveButton("أغلاق");
        modelSpinner.setAdapter(dataAdapter);

        // The sub-model spinner starts with this single placeholder, so position 0 is the only
        // choice until a brand is selected.
        modelIn = new ArrayList<>();
        modelIn.add("أختر ماركة السيارة اولا");
        modelInSpinner = v.findViewById(R.id.carModelIn);
        // Backed by the mutable modelIn list and kept final so the brand listener can capture it.
        // getInnerSpinner clears and refills this same adapter, so the spinner shows the new
        // entries without a new adapter being set.
        final ArrayAdapter<String> adapter2 = new ArrayAdapter<>(v.getContext(), R.layout.spinner_item, modelIn);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        modelInSpinner.setTitle("");
        modelInSpinner.setPositiveButton("أغلاق");
        modelInSpinner.setAdapter(adapter2);

        modelSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> aView, View view, int i, long l) {
                        // Runs only for a real user selection after the initial callback. Choosing
                        // position 0 hits the default branch of getModelInnerSpinner, so the
                        // previous sub-model list stays, although its selection is still reset.
                        if (aView.getItemAtPosition(i) != null && !modelFirst) {
                            getModelInnerSpinner(adapter2, i);
                            model = String.valueOf(i);
                            // Resets the sub-model choice to the first entry of the freshly loaded
                            // list, so a position from the old brand's list is never carried over.
                            modelInSpinner.setSelection(0);
                        }
                        modelFirst = false;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );
        // At this point the spinner holds only the placeholder, so this captures that text. The
        // click handler overwrites it before anything is sent.
        modelInside = modelInSpinner.getItemAtPosition(modelInSpinner.getSelectedItemPosition()).toString();

        // This local spinner shadows the builtFrom String field. The click handler therefore
        // writes the field through SearchFragment.this.builtFrom. The same applies to builtTo and
        // to the price EditTexts.
        SearchableSpinner builtFrom = v.findViewById(R.id.carBuiltFrom);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(v.getContext(),
                R.array.yearsFrom, R.layout.spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        builtFrom.setTitle("");
        builtFrom.setPositiveButton("أغلاق");
        builtFrom.setAdapter(adapter3);

        SearchableSpinner builtTo = v.findViewById(R.id.carBuiltTo);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(v.getContext(),
                R.array.yearsTo, R.layout.spinner_item);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        builtTo.setTitle("");
        builtTo.setPositiveButton("أغلاق");
        builtTo.setAdapter(adapter4);

        final SearchableSpinner spinnerCity = v.findViewById(R.id.citySpinner);
        final ArrayAdapter<CharSequence> cityAdapter = ArrayAdapter.createFromResource(v.getContext(),
                R.array.sort_city, R.layout.spinner_item);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerCity.setTitle("");
        spinnerCity.setPositiveButton("أغلاق");
        spinnerCity.setAdapter(cityAdapter);

        // Search button click listener
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Position 0 means "no filter" and becomes "". Any other position sends the label
                // text rather than the index; for example, position 1 sends labels[1].
                if (modelSpinner.getSelectedItemPosition() == 0)
                    model = "";
                else
                    model = labels[modelSpinner.getSelectedItemPosition()];
                // Position 0 of the sub-model spinner also becomes "". After a brand is chosen,
                // that position holds the first entry of the brand's array, so choosing it sends
                // no sub-model filter.
                if (modelInSpinner.getSelectedItemPosition() == 0)
                    modelInside = "";
                else
                    modelInside = modelInSpinner.getItemAtPosition(modelInSpinner.getSelectedItemPosition()).toString();

                // Price text is passed exactly as typed, possibly empty, with no numeric parsing
                // or range check here.
                SearchFragment.this.priceFrom = priceFrom.getText().toString();
                SearchFragment.this.priceTo = priceTo.getText().toString();
                if (builtFrom.getSelectedItemPosition() == 0)
                    SearchFragment.this.builtFrom = "";
                else
                    SearchFragment.this.builtFrom = builtFrom.getItemAtPosition(builtFrom.getSelectedItemPosition()).toString();
                if (builtTo.getSelectedItemPosition() == 0)
                    SearchFragment.this.builtTo = "";
                else
                    SearchFragment.this.builtTo = builtTo.getItemAtPosition(builtTo.getSelectedItemPosition()).toString();
                if (spinnerCity.getSelectedItemPosition() == 0)
                    SearchFragment.this.city = "";
                else
                    SearchFragment.this.city = spinnerCity.getItemAtPosition(spinnerCity.getSelectedItemPosition()).toString();

                // These static fields on GlobalListActivity are set before the intent is built, so
                // the list screen sees them when it starts.
                GlobalListActivity.currentSelectedPage = "Search";
                GlobalListActivity.sortType = "جميع المدن";
                Intent intent = new Intent(getActivity(), GlobalListActivity.class);
                intent.putExtra("model", model);
                intent.putExtra("modelInside", modelInside);
                intent.putExtra("priceFrom", SearchFragment.this.priceFrom);
                intent.putExtra("priceTo", SearchFragment.this.priceTo);
                intent.putExtra("builtFrom", SearchFragment.this.builtFrom);
                intent.putExtra("builtTo", SearchFragment.this.builtTo);
                intent.putExtra("city", SearchFragment.this.city);
                intent.putExtra("bodyStyle", "");
                // Unlike the city extra, this sends the raw spinner index, including 0 when no
                // city is picked.
                intent.putExtra("cityPosation", spinnerCity.getSelectedItemPosition());
                startActivity(intent);

            }
        });
        return v;
    }

    /**
     * Replaces the adapter's whole content with the string array at the given resource id, which
     * must be a string-array resource. Clearing first ensures no entries from the previously
     * selected brand remain.
     */
    public void getInnerSpinner(ArrayAdapter<String> adapter, int id) {
        adapter.clear();
        //Arrays.asList turns the array into a list.
        adapter.addAll(Arrays.asList(getResources().getStringArray(id)));
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps a brand position, using the same indexing as flags and labels, to that brand's
     * sub-model array. Positions 1 to 41 load the brand lists and 42 loads Other_list. Position 0
     * and any index outside 1 to 42 fall through to default and leave the adapter unchanged.
     */
    public void getModelInnerSpinner(ArrayAdapter<String> adapter, int index) {
        switch (index) {
            case 1:
                getInnerSpinner(adapter, R.array.Toyota_list);
                break;
            case 2:
                getInnerSpinner(adapter, R.array.Hyundai_list);
                break;
            case 3:
                getInnerSpinner(adapter, R.array.Ford_list);
                break;
            case 4:
                getInnerSpinner(adapter, R.array.Nissan_list);
                break;
            case 5:
                getInnerSpinner(adapter, R.array.Chevrolet_list);
                break;
            case 6:
                getInnerSpinner(adapter, R.array.Kia_list);
                break;
            case 7:
                getInnerSpinner(adapter, R.array.Lexus_list);
                break;
            case 8:
                getInnerSpinner(adapter, R.array.Gmc_list);
                break;
            case 9:
                getInnerSpinner(adapter, R.array.Mercedes_list);
                break;
            case 10:
                getInnerSpinner(adapter, R.array.Honda_list);
                break;
            case 11:
                getInnerSpinner(adapter, R.array.Dodge_list);
                break;
            case 12:
                getInnerSpinner(adapter, R.array.Mitsubishi_list);
                break;
            case 13:
                getInnerSpinner(adapter, R.array.Bmw_list);
                break;
            case 14:
                getInnerSpinner(adapter, R.array.Mazda_list);
                break;
            case 15:
                getInnerSpinner(adapter, R.array.Jeep_list);
                break;
            case 16:
                getInnerSpinner(adapter, R.array.Isuzu_list);
                break;
            case 17:
                getInnerSpinner(adapter, R.array.Land_rover_list);
                break;
            case 18:
                getInnerSpinner(adapter, R.array.Audi_list);
                break;
            case 19:
                getInnerSpinner(adapter, R.array.Porsche_list);
                break;
            case 20:
                getInnerSpinner(adapter, R.array.Renault_list);
                break;
            case 21:
                getInnerSpinner(adapter, R.array.Daihatsu_list);
                break;
            case 22:
                getInnerSpinner(adapter, R.array.Geely_list);
                break;
            case 23:
                getInnerSpinner(adapter, R.array.Lincoln_list);
                break;
            case 24:
                getInnerSpinner(adapter, R.array.Infiniti_list);
                break;
            case 25:
                getInnerSpinner(adapter, R.array.Suzuki_list);
                break;
            case 26:
                getInnerSpinner(adapter, R.array.Volkswagen_list);
                break;
            case 27:
                getInnerSpinner(adapter, R.array.Changan_list);
                break;
            case 28:
                getInnerSpinner(adapter, R.array.Peugeot_list);
                break;
            case 29:
                getInnerSpinner(adapter, R.array.Hummer_list);
                break;
            case 30:
                getInnerSpinner(adapter, R.array.Jaguar_list);
                break;
            case 31:
                getInnerSpinner(adapter, R.array.Volvo_list);
                break;
            case 32:
                getInnerSpinner(adapter, R.array.Maserati_list);
                break;
            case 33:
                getInnerSpinner(adapter, R.array.Mg_list);
                break;
            case 34:
                getInnerSpinner(adapter, R.array.Mini_list);
                break;
            case 35:
                getInnerSpinner(adapter, R.array.Fiat_list);
                break;
            case 36:
                getInnerSpinner(adapter, R.array.Subaru_list);
                break;
            case 37:
                getInnerSpinner(adapter, R.array.Citroen_list);
                break;
            case 38:
                getInnerSpinner(adapter, R.array.Daewoo_list);
                break;
            case 39:
                getInnerSpinner(adapter, R.array.Chery_list);
                break;
            case 40:
                getInnerSpinner(adapter, R.array.Skoda_list);
                break;
            case 41:
                getInnerSpinner(adapter, R.array.Seat_list);
                break;
            case 42:
                getInnerSpinner(adapter, R.array.Other_list);
                break;
            // Reached for position 0, the no-brand entry, so the sub-model spinner keeps whatever
            // list it last had.
            default:
                break;
        }
    }
}
