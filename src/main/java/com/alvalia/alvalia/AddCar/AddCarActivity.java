/*
 * Builds the screen where a user describes a car for sale: a right-to-left form of searchable
 * spinners, some with images, and text fields, plus a navigation drawer backed by a Google sign-in
 * API client. Choosing a brand refills the sub-model spinner from a per-brand string array. Any
 * later change to brand, sub-model or year rebuilds the ad title through autoName, once all three
 * are chosen. The price field reformats itself with thousands separators as the user types. The
 * images button gathers the fields into a string list in a fixed order and shows a toast for each
 * missing required field; only a complete 19-entry list opens AddCarImagesActivity, together with
 * the optional extra phone.
 */
package com.alvalia.alvalia.AddCar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.alvalia.alvalia.AppMenu;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;
import com.alvalia.alvalia.SearchableSpinner.SearchableSpinner;
import com.alvalia.alvalia.SearchableSpinnerImages.SearchableItemObject;
import com.alvalia.alvalia.SearchableSpinnerImages.SearchableSpinnerImages;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnConnectionFailedListener because it passes itself to enableAutoManage. Apart from
 * the drawer, the API client and the modelFirst flag, form state lives in local views captured by
 * the listeners created in onCreate.
 */
public class AddCarActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Kept as a field so onOptionsItemSelected can open and close the same drawer that onCreate
     * wires up.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Auto-managed through enableAutoManage, so its connection follows the activity lifecycle; it
     * is also handed to AppMenu.
     */
    GoogleApiClient mGoogleApiClient;

    /**
     * True until the brand spinner's first onItemSelected call. That call is skipped when it
     * reports position 0, so the initial layout neither refills the sub-model list nor touches the
     * title.
     */
    boolean modelFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);


        // change to right to left
        View decorView = getWindow().getDecorView();
        ViewCompat.setLayoutDirection(decorView, ViewCompat.LAYOUT_DIRECTION_RTL);
        // get values from shared preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both may be null when nothing is stored; they are only forwarded to AppMenu.
        final String username = sp.getString("username", null);
        final String password = sp.getString("password", null);
        // Defaults to false, so the extra phone field stays hidden unless the preference was set.
        final Boolean multiPhone = sp.getBoolean("multiPhone", false);


        // google api client used by the app menu
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage registers this activity as the failure listener, which is why
        // onConnectionFailed has to exist even though it does nothing.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        //start code for menu
        ActionBar ab = getSupportActionBar();
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // The toggle is added as a drawer listener and synced so the home icon reflects the drawer
        // state; the actual open and close on tap happens in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        toggle.syncState();

        NavigationView mNavigationView = findViewById(R.id.nav_view);
        // Index 1, the second drawer entry, is shown as checked while this screen is open.
        MenuItem item = mNavigationView.getMenu().getItem(1);
        item.setChecked(true);

        AppMenu.AppMenu(this, username, password, mNavigationView, mDrawerLayout, mGoogleApiClient);

// include data arrays
        SearchableSpinnerImages addCarModel = findViewById(R.id.addCarModel);
        // Index 0 is the placeholder image, and the rest follow the same order as the cases in
        // getModelInnerSpinner: index 1 pairs with case 1, through index 42 with case 42, 43
        // entries in all. Adding a brand means adding an image, a string in add_car_models and a
        // switch case at the same index.
        int[] modelImages = {R.drawable.add, R.drawable.model_toyota_min, R.drawable.model_hyundai_min, R.drawable.model_ford_min, R.drawable.model_nissan_min, R.drawable.model_chevrolet_min, R.drawable.model_kia_min, R.drawable.model_lexus_min, R.drawable.model_gmc_min, R.drawable.model_mercedes_min, R.drawable.model_honda_min, R.drawable.model_dodge_min, R.drawable.model_mitsubishi_min, R.drawable.model_bmw_min, R.drawable.model_mazda_min, R.drawable.model_jeep_min, R.drawable.model_isuzu_min, R.drawable.model_landrover_min, R.drawable.model_audi_min, R.drawable.model_porsche_min, R.drawable.model_renault_min, R.drawable.model_daihatsu_min, R.drawable.model_geelyx_min, R.drawable.model_lincoln_min, R.drawable.model_infiniti_min, R.drawable.model_suzuki_min, R.drawable.model_volkswagen_min, R.drawable.model_changan_min, R.drawable.model_peugeot_min, R.drawable.model_hummer_min, R.drawable.model_jaguar_min, R.drawable.model_volvo_min, R.drawable.model_maserati_min, R.drawable.model_mg_min, R.drawable.model_mini_min, R.drawable.model_fiat_min, R.drawable.model_subaru_min, R.drawable.model_citroen_min, R.drawable.model_daewoo_min, R.drawable.model_chery_min, R.drawable.model_skoda_min, R.drawable.model_seat_min, R.drawable.cars};
        // Each entry past index 0 must contain a "|", because autoName splits on it and uses the
        // part after it in the title.
        final String[] modelText = getResources().getStringArray(R.array.add_car_models);
        List<SearchableItemObject> spinnerModelsList = new ArrayList<>();
        // Pairs images and labels by index. The loop length comes from the image array, so a
        // string array shorter than 43 entries throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < modelImages.length; i++) {
            SearchableItemObject item2 = new SearchableItemObject();
            item2.setImage(modelImages[i]);
            item2.setText(modelText[i]);
            spinnerModelsList.add(item2);
        }
        // Creating adaptor for modelSpinner

        SpinnerWithImageAdapter customSpinnerModelsAdapter = new SpinnerWithImageAdapter(getApplicationContext(), spinnerModelsList);
        // The same empty title and close-button label are applied to every spinner on this form.
        addCarModel.setTitle("");

        addCarModel.setPositiveButton("أغلاق");

        addCarModel.setAdapter(customSpinnerModelsAdapter);


// this is the inner spinner (model in)
        final SearchableSpinner addCarModelIn = findViewById(R.id.addCarModelIn);
        // Starts with one prompt entry so position 0 always exists and means nothing chosen. After
        // a brand refill, the first entry of that brand's array takes position 0 and is likewise
        // treated as unchosen by submit and autoName.
        final ArrayList<String> items = new ArrayList<>();
        items.add("أختر ماركة السيارة اولا");
        // Final and shared with the brand listener, which refills this adapter in place instead of
        // creating a new one.
        final ArrayAdapter<String> adapterAddCarModelIn = new ArrayAdapter<>(this, R.layout.spinner_item, items);

        addCarModelIn.setTitle("");
        addCarModelIn.setPositiveButton("أغلاق");
        addCarModelIn.setAdapter(adapterAddCarModelIn);

// end of modelSpinner and inner spinner
// start of Ad Type Spinner
        // Spinner element
        SearchableSpinner addTypeSpinner = this.findViewById(R.id.addType);
        // Position 0 counts as not chosen; on submit a fixed default label is used instead.
        ArrayAdapter<CharSequence> adapterAddType = ArrayAdapter.createFromResource(this, R.array.ad_type, R.layout.spinner_item);
        adapterAddType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addTypeSpinner.setTitle("");
        addTypeSpinner.setPositiveButton("أغلاق");
        addTypeSpinner.setAdapter(adapterAddType);
// end of Ad Type Spinner
// start of Car Condition Spinner
        SearchableSpinner carCondationSpinner = this.findViewById(R.id.carCondation);
        // Condition is required; on submit its position number, not its label, goes into the list.
        ArrayAdapter<CharSequence> adapterCarCondation = ArrayAdapter.createFromResource(this, R.array.car_condation, R.layout.spinner_item);
        adapterCarCondation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carCondationSpinner.setTitle("");
        carCondationSpinner.setPositiveButton("أغلاق");
        carCondationSpinner.setAdapter(adapterCarCondation);
// end of Car Condition Spinner
// start of Built Spinner
        SearchableSpinner builtYearSpinner = this.findViewById(R.id.builtYear);
        // The year label is used whole in the auto title and is submitted as text; its listener
        // below also rebuilds the title.
        ArrayAdapter<CharSequence> adapterBuiltYear = ArrayAdapter.createFromResource(this, R.array.built, R.layout.spinner_item);
        adapterBuiltYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        builtYearSpinner.setTitle("");
        builtYearSpinner.setPositiveButton("أغلاق");
        builtYearSpinner.setAdapter(adapterBuiltYear);
// end of Built Spinner
// start addName EditView
        final EditText addName = this.findViewById(R.id.addName);
        // end addName EditView
        // start of addPrice

        final EditText addPrice = this.findViewById(R.id.addPrice);
        // Shows the hint only while the field has focus and clears it on blur.
        addPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    addPrice.setHint("أضف السعر كاملً");
                } else {
                    addPrice.setHint("");
                }
            }
        });

        // Reformats the price with thousands separators on every edit; the submit handler recovers
        // the digits by removing the commas again.
        addPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // remove this listener first to prevent going to infinite loop
                addPrice.removeTextChangedListener(this);
                try {
                    // strip the grouping commas before parsing
                    String value = s.toString();
                    value = value.contains(",") ? value.replaceAll(",", "") : value;
                    // Empty text, a non-digit character or a number beyond the long range throws
                    // NumberFormatException. The catch then leaves the text as typed, which is how
                    // clearing the field still works.
                    Long longVal = Long.parseLong(value);
                    // formatting the edit text value
                    DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
                    // Groups digits in threes with US commas, for example 1234567 becomes
                    // "1,234,567" and 1000 becomes "1,000".
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longVal);
                    // setText triggers TextWatchers again, which is why this watcher was removed
                    // first.
                    addPrice.setText(formattedString);

                    // Puts the caret after the last digit so typing continues at the end; an edit
                    // in the middle of the number also leaves the caret at the end.
                    addPrice.setSelection(addPrice.getText().length());
                } catch (NumberFormatException e) {

                    e.printStackTrace();
                }

                // Re-added outside the try so the watcher survives a failed parse. It must come
                // after setText, or the reformat would re-enter this method.
                addPrice.addTextChangedListener(this);
                String valuePrice = String.valueOf(addPrice.getText());
                Log.d("valuePrice", valuePrice);
                // Logs the digits-only value, for example "1,234,567" is logged as "1234567".
                String valuePrice2 = addPrice.getText().toString().replace(",", "");
                Log.d("FINAL PRICE", valuePrice2);

            }

            // required overrides, left blank
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // currency type spinner
// Spinner element
        SearchableSpinner currencyTypeSpinner = this.findViewById(R.id.currencyType);
        // Currency is optional; whatever position is selected, including 0, is submitted as its
        // number.
        ArrayAdapter<CharSequence> adapterCurrencyType = ArrayAdapter.createFromResource(this, R.array.currency_types, R.layout.spinner_item);
        adapterCurrencyType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencyTypeSpinner.setTitle("");
        currencyTypeSpinner.setPositiveButton("أغلاق");
        currencyTypeSpinner.setAdapter(adapterCurrencyType);
// end of currency type spinner
        // start of body type spinner
// Spinner element
        SearchableSpinnerImages bodyTypeSpinner = findViewById(R.id.bodyType);
        // Eleven images with index 0 as the placeholder, so body_types needs at least eleven
        // entries. On submit, the bodyText label at the selected position is sent.
        int[] bodyImages = {R.drawable.add, R.drawable.body1, R.drawable.body2, R.drawable.body3, R.drawable.body4, R.drawable.body5, R.drawable.body6, R.drawable.body7, R.drawable.body8, R.drawable.body9, R.drawable.body10};
        final String[] bodyText = this.getResources().getStringArray(R.array.body_types);
        List<SearchableItemObject> spinnerBodyList = new ArrayList<>();
        for (int i = 0; i < bodyImages.length; i++) {
            SearchableItemObject item2 = new SearchableItemObject();
            item2.setImage(bodyImages[i]);
            item2.setText(bodyText[i]);
            Log.d("cartype", item2.getText());
            spinnerBodyList.add(item2);
        }
        SpinnerWithImageAdapter customSpinnerBodyList = new SpinnerWithImageAdapter(getApplicationContext(), spinnerBodyList);


        bodyTypeSpinner.setTitle("");
        bodyTypeSpinner.setPositiveButton("أغلاق");
        bodyTypeSpinner.setAdapter(customSpinnerBodyList);
// end of body type spinner
        // start of transmission type spinner
// Spinner element
        SearchableSpinner addTransmation = this.findViewById(R.id.addTransmation);
        // Transmission is optional; on submit its position number is sent, or the text "null" at
        // position 0.
        ArrayAdapter<CharSequence> adapterAddTransmation = ArrayAdapter.createFromResource(this, R.array.car_transmation, R.layout.spinner_item);
        adapterAddTransmation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addTransmation.setTitle("");
        addTransmation.setPositiveButton("أغلاق");
        addTransmation.setAdapter(adapterAddTransmation);
// end of transmission type spinner
// start of drive type spinner
// Spinner element
        SearchableSpinner addDriveType = this.findViewById(R.id.addDriveType);
        // Cell and doors submit their visible label, while drive type and fuel submit the position
        // number; all four submit "null" at position 0.
        ArrayAdapter<CharSequence> adapterAddDriveType = ArrayAdapter.createFromResource(this, R.array.car_drive, R.layout.spinner_item);
        adapterAddDriveType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addDriveType.setTitle("");
        addDriveType.setPositiveButton("أغلاق");
        addDriveType.setAdapter(adapterAddDriveType);
// end of drive type spinner
// start of cell spinner
        SearchableSpinner addCell = this.findViewById(R.id.addCell);
        ArrayAdapter<CharSequence> adapterAddCell = ArrayAdapter.createFromResource(this, R.array.car_cell, R.layout.spinner_item);
        adapterAddCell.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addCell.setTitle("");
        addCell.setPositiveButton("أغلاق");
        addCell.setAdapter(adapterAddCell);
// end of cell spinner
// start of fuel type spinner
        SearchableSpinner addFuleType = this.findViewById(R.id.addFuleType);
        ArrayAdapter<CharSequence> adapterAddFuleType = ArrayAdapter.createFromResource(this, R.array.car_fule, R.layout.spinner_item);
        adapterAddFuleType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addFuleType.setTitle("");
        addFuleType.setPositiveButton("أغلاق");
        addFuleType.setAdapter(adapterAddFuleType);
// end of fuel type spinner
// start of addDoors spinner
        SearchableSpinner addDoors = this.findViewById(R.id.addDoors);
        ArrayAdapter<CharSequence> adapterAddDoors = ArrayAdapter.createFromResource(this, R.array.car_doors, R.layout.spinner_item);
        adapterAddDoors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addDoors.setTitle("");
        addDoors.setPositiveButton("أغلاق");
        addDoors.setAdapter(adapterAddDoors);
// end of addDoors spinner
// addMillage EditView
        final EditText addMillage = this.findViewById(R.id.addMillage);
        // end addMillage EditView
        // start ExternalColorSpinner
        SearchableSpinnerImages addExternalColor = findViewById(R.id.addExternalColor);
        // Ten images with index 0 as the placeholder, so colors_ex needs at least ten entries.
        // Only the selected position number is submitted, not the label.
        int[] colorsImages = {R.drawable.add, R.drawable.color_white, R.drawable.color_black, R.drawable.color_gray, R.drawable.color_red, R.drawable.color_brawn, R.drawable.color_blue, R.drawable.color_green, R.drawable.color_yellow, R.drawable.color_other};
        final String[] colorsText = this.getResources().getStringArray(R.array.colors_ex);
        List<SearchableItemObject> colorsList = new ArrayList<>();
        for (int i = 0; i < colorsImages.length; i++) {
            SearchableItemObject item2 = new SearchableItemObject();
            item2.setImage(colorsImages[i]);
            item2.setText(colorsText[i]);
            colorsList.add(item2);
        }
        SpinnerWithImageAdapter customSpinnerColorsList = new SpinnerWithImageAdapter(getApplicationContext(), colorsList);


        addExternalColor.setTitle("");
        addExternalColor.setPositiveButton("أغلاق");
        addExternalColor.setAdapter(customSpinnerColorsList);
// start addInternalColor Spinner
        SearchableSpinnerImages addInternalColor = findViewById(R.id.addInternalColor);
        // Same image order as the exterior colors, so a given position shows the same swatch in
        // both spinners.
        int[] colorsInImages = {R.drawable.add, R.drawable.color_white, R.drawable.color_black, R.drawable.color_gray, R.drawable.color_red, R.drawable.color_brawn, R.drawable.color_blue, R.drawable.color_green, R.drawable.color_yellow, R.drawable.color_other};
        final String[] colorsInText = this.getResources().getStringArray(R.array.colors_in);
        List<SearchableItemObject> colorsInList = new ArrayList<>();
        for (int i = 0; i < colorsInImages.length; i++) {
            SearchableItemObject item2 = new SearchableItemObject();
            item2.setImage(colorsInImages[i]);
            item2.setText(colorsInText[i]);
            colorsInList.add(item2);
        }
        SpinnerWithImageAdapter customSpinnerColorsInList = new SpinnerWithImageAdapter(getApplicationContext(), colorsInList);


        addInternalColor.setTitle("");
        addInternalColor.setPositiveButton("أغلاق");
        addInternalColor.setAdapter(customSpinnerColorsInList);
// end addInternalColor Spinner
// addExtraInfo EditView
        final EditText addExtraInfo = this.findViewById(R.id.addExtraInfo);
//  end addExtraInfo EditView
// extra phone edit view and text input layout
        final EditText extraPhoneText = this.findViewById(R.id.extraPhone);
        // Visibility is decided once here from the stored preference. The field's text is still
        // read and sent on submit when the layout is hidden.
        TextInputLayout extraPhoneLayout = this.findViewById(R.id.extraPhoneLayout);
        if (multiPhone) {
            // show the extra phone field
            extraPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            // hide phone edit view if option phone equal to false
            extraPhoneLayout.setVisibility(View.GONE);
        }


// end of extra phone edit view and text input layout
        //start city spinner
        SearchableSpinner addCity = this.findViewById(R.id.addCity);
        // City is required; its label is submitted.
        ArrayAdapter<CharSequence> adapterCity = ArrayAdapter.createFromResource(this, R.array.add_cities, R.layout.spinner_item);
        adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addCity.setTitle("");
        addCity.setPositiveButton("أغلاق");
        addCity.setAdapter(adapterCity);
        //end city spinner

// start of auto title

        addCarModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Skips positions that have no item.
                if (parent.getItemAtPosition(position) != null) {

                    // the first call comes from the initial layout, not from the user, unless it
                    // brings back a brand chosen before the screen was recreated
                    if (!modelFirst || position != 0) {

                        // Refills the sub-model list for the chosen brand. Position 0 matches no
                        // case, so picking the placeholder leaves the previous brand's list in
                        // place.
                        getModelInnerSpinner(adapterAddCarModelIn, position);
                        // Resets the sub-model to position 0 so an index from the previous brand's
                        // list does not land on an unrelated model.
                        addCarModelIn.setSelection(0);
                        // With the sub-model back at 0, autoName leaves the existing title alone
                        // until a sub-model is picked.
                        autoName(addCarModel, modelText, addCarModelIn, builtYearSpinner, addName);
                    }
                }

                // Cleared after the first call whatever its position, so every later selection,
                // including a return to 0, takes the branch above.
                modelFirst = false;
            }


            // Spinner OnItemSelected listeners
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


        addCarModelIn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Brand, sub-model and year each call the same autoName, so the title follows
                // whichever of the three changed last.
                autoName(addCarModel, modelText, addCarModelIn, builtYearSpinner, addName);
            }


            // Spinner OnItemSelected listeners
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });


        builtYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The initial position-0 selection of the year sets nothing, because autoName
                // needs all three spinners past position 0.
                autoName(addCarModel, modelText, addCarModelIn, builtYearSpinner, addName);
            }


            // Spinner OnItemSelected listeners
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

// end of auto title
        final TextView showHiddenInput = findViewById(R.id.showHiddenInput);

        final ConstraintLayout hiddenInputs = findViewById(R.id.hiddenInputs);

        final TextView hideHiddenInput = findViewById(R.id.hideHiddenInput);

        // Shows the optional block and swaps the show link for the hide link; together the two
        // handlers keep exactly one link visible.
        showHiddenInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showHiddenInput.setVisibility(View.GONE);


                hiddenInputs.setVisibility(View.VISIBLE);
                hideHiddenInput.setVisibility(View.VISIBLE);

            }
        });

        // Hidden inputs keep their values while gone and are still read on submit.
        hideHiddenInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showHiddenInput.setVisibility(View.VISIBLE);


                hiddenInputs.setVisibility(View.GONE);
                hideHiddenInput.setVisibility(View.GONE);
            }
        });

        //dataList put inside with button
        final ArrayList<String> dataList = new ArrayList<String>();

        Button addCarImagesBtn = findViewById(R.id.addCarImagesBtn);

        addCarImagesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fields are appended in a fixed order. Eight required fields (brand, sub-model,
                // year, condition, name, price, body, city) add an entry only when given; the
                // other eleven always add one, a value, a default or "null". A full list puts each
                // field at a fixed index: brand 0, sub-model 1, year 2, condition 3, ad type 4,
                // name 5, price 6, body 7, transmission 8, drive 9, cell 10, fuel 11, doors 12,
                // mileage 13, exterior color 14, interior color 15, extra info 16, city 17,
                // currency 18.
                dataList.clear();
                // Each missing required field shows its own long toast, so one click can raise
                // several.
                if (addCarModel.getSelectedItemPosition() == 0) {
                    Toast.makeText(AddCarActivity.this, "الرجاء اختيار ماركة السيارة", Toast.LENGTH_LONG).show();
                } else {
                    // Taken from modelText by position, the same array the spinner items were
                    // built from, so the full label is sent rather than only the part autoName
                    // uses.
                    dataList.add(modelText[addCarModel.getSelectedItemPosition()]);
                }

                if (addCarModelIn.getSelectedItemPosition() == 0) {
                    Toast.makeText(AddCarActivity.this, "الرجاء اختيار ماركة السيارة الفرعي", Toast.LENGTH_LONG).show();
                } else {
                    // The sub-model label is sent whole, without the split that autoName applies.
                    dataList.add(addCarModelIn.getItemAtPosition(addCarModelIn.getSelectedItemPosition()).toString());
                }

                if (builtYearSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(AddCarActivity.this, "الرجاء اختيار موديل السيارة", Toast.LENGTH_LONG).show();
                } else {
                    dataList.add(builtYearSpinner.getItemAtPosition(builtYearSpinner.getSelectedItemPosition()).toString());
                }

                if (carCondationSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(AddCarActivity.this, "الرجاء اختيار حالة السيارة", Toast.LENGTH_LONG).show();
                } else {
                    dataList.add(String.valueOf(carCondationSpinner.getSelectedItemPosition()));
                }

                if (addTypeSpinner.getSelectedItemPosition() == 0) {
                    // With no ad type chosen, a fixed default label is used, so this field never
                    // blocks submission.
                    dataList.add("عادي");
                } else {
                    dataList.add(addTypeSpinner.getItemAtPosition(addTypeSpinner.getSelectedItemPosition()).toString());
                }


                if (isEmpty(addName)) {
                    Toast.makeText(AddCarActivity.this, "الرجاء اضافة اسم الاعلان", Toast.LENGTH_LONG).show();
                } else {
                    dataList.add(addName.getText().toString());
                }


                if (isEmpty(addPrice)) {
                    Toast.makeText(AddCarActivity.this, "الرجاء اضافة سعر السيارة", Toast.LENGTH_LONG).show();
                } else {

                    // Strips the separators the price watcher added, for example "25,000" becomes
                    // "25000".
                    String value = addPrice.getText().toString().replace(",", "");
                    Log.d("FINAL PRICE", value);
                    dataList.add(value);
                }


                if (bodyTypeSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(AddCarActivity.this, "الرجاء اختيار نوع السيارة", Toast.LENGTH_LONG).show();
                } else {
                    dataList.add(bodyText[bodyTypeSpinner.getSelectedItemPosition()]);
                    String bodyType = bodyText[bodyTypeSpinner.getSelectedItemPosition()];
                    Log.d("bodyType :", bodyType);
                }


                if (addTransmation.getSelectedItemPosition() == 0) {
                    // The literal four-letter text "null", not a Java null, marks an optional
                    // field left unset; every optional field below uses the same marker.
                    dataList.add("null");
                } else {
                    dataList.add(String.valueOf(addTransmation.getSelectedItemPosition()));


                }

                if (addDriveType.getSelectedItemPosition() == 0) {
                    dataList.add("null");
                } else {
                    dataList.add(String.valueOf(addDriveType.getSelectedItemPosition()));

                }

                if (addCell.getSelectedItemPosition() == 0) {
                    dataList.add("null");
                } else {
                    dataList.add(addCell.getItemAtPosition(addCell.getSelectedItemPosition()).toString());
                }

                if (addFuleType.getSelectedItemPosition() == 0) {
                    dataList.add("null");
                } else {
                    dataList.add(String.valueOf(addFuleType.getSelectedItemPosition()));
                }

                if (addDoors.getSelectedItemPosition() == 0) {
                    dataList.add("null");
                } else {
                    dataList.add(addDoors.getItemAtPosition(addDoors.getSelectedItemPosition()).toString());
                }

                // Mileage is sent as typed, with no separator stripping; text of only spaces
                // counts as empty.
                if (isEmpty(addMillage)) {
                    dataList.add("null");
                } else {
                    dataList.add(addMillage.getText().toString());
                }

                // "< 1" also covers INVALID_POSITION (-1), returned when no item is selected,
                // which a "== 0" test would miss.
                if (addExternalColor.getSelectedItemPosition() < 1) {
                    dataList.add("null");
                } else {
                    dataList.add(String.valueOf(addExternalColor.getSelectedItemPosition()));
                }

                if (addInternalColor.getSelectedItemPosition() < 1) {
                    dataList.add("null");
                } else {
                    dataList.add(String.valueOf(addInternalColor.getSelectedItemPosition()));
                }

                if (isEmpty(addExtraInfo)) {
                    dataList.add("null");
                } else {
                    dataList.add(addExtraInfo.getText().toString());
                }

                if (addCity.getSelectedItemPosition() == 0) {
                    Toast.makeText(AddCarActivity.this, "الرجاء اختيار المدينة ", Toast.LENGTH_LONG).show();
                } else {
                    dataList.add(addCity.getItemAtPosition(addCity.getSelectedItemPosition()).toString());
                }

                // Both branches add the position, so currency is never missing and position 0 is
                // sent as "0".
                if (currencyTypeSpinner.getSelectedItemPosition() == 0) {
                    dataList.add(String.valueOf(currencyTypeSpinner.getSelectedItemPosition()));
                } else {
                    dataList.add(String.valueOf(currencyTypeSpinner.getSelectedItemPosition()));
                }


                // all 19 fields are present only when every required input was given
                if (dataList.size() == 19) {
                    // The list travels as a string ArrayList extra under "data". The extra phone
                    // goes separately and is an empty string when the field is blank.
                    Intent addCarImages = new Intent(AddCarActivity.this, AddCarImagesActivity.class);
                    addCarImages.putStringArrayListExtra("data", dataList);
                    addCarImages.putExtra("extraPhone", extraPhoneText.getText().toString());
                    startActivity(addCarImages);
                } else {
                    // An incomplete list is only logged; the toasts above have already named the
                    // missing fields, and the next click rebuilds the list from scratch.
                    Log.d("else data List: ", String.valueOf(dataList));
                }
            }


        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home icon opens the drawer when closed and closes it when open; any other item goes
        // to the default handling.
        if (item.getItemId() == android.R.id.home) {
            //drawer bar
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Required because this activity is the listener passed to enableAutoManage; connection
     * failures get no handling here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    //    Model Inner spinner:
    public void getInnerSpinner(final ArrayAdapter<String> b, int brandArrayId) {
        // Clearing first means a second brand choice replaces the list instead of appending to it.
        // getStringArray throws Resources.NotFoundException if the id is not a string array.
        b.clear();
        b.addAll(Arrays.asList(getResources().getStringArray(brandArrayId)));
        b.notifyDataSetChanged();
    }

    public void getModelInnerSpinner(final ArrayAdapter<String> b, int position) {
        // Positions follow the order of modelImages and add_car_models. Position 0 and any
        // position above 42 match no case and leave the adapter unchanged.
        switch (position) {
            case 1:
                getInnerSpinner(b, R.array.Toyota_list);
                break;
            case 2:
                getInnerSpinner(b, R.array.Hyundai_list);
                break;
            case 3:
                getInnerSpinner(b, R.array.Ford_list);
                break;
            case 4:
                getInnerSpinner(b, R.array.Nissan_list);
                break;
            case 5:
                getInnerSpinner(b, R.array.Chevrolet_list);
                break;
            case 6:
                getInnerSpinner(b, R.array.Kia_list);
                break;
            case 7:
                getInnerSpinner(b, R.array.Lexus_list);
                break;
            case 8:
                getInnerSpinner(b, R.array.Gmc_list);
                break;
            case 9:
                getInnerSpinner(b, R.array.Mercedes_list);
                break;
            case 10:
                getInnerSpinner(b, R.array.Honda_list);
                break;
            case 11:
                getInnerSpinner(b, R.array.Dodge_list);
                break;
            case 12:
                getInnerSpinner(b, R.array.Mitsubishi_list);
                break;
            case 13:
                getInnerSpinner(b, R.array.Bmw_list);
                break;
            case 14:
                getInnerSpinner(b, R.array.Mazda_list);
                break;
            case 15:
                getInnerSpinner(b, R.array.Jeep_list);
                break;
            case 16:
                getInnerSpinner(b, R.array.Isuzu_list);
                break;
            case 17:
                getInnerSpinner(b, R.array.Land_rover_list);
                break;
            case 18:
                getInnerSpinner(b, R.array.Audi_list);
                break;
            case 19:
                getInnerSpinner(b, R.array.Porsche_list);
                break;
            case 20:
                getInnerSpinner(b, R.array.Renault_list);
                break;
            case 21:
                getInnerSpinner(b, R.array.Daihatsu_list);
                break;
            case 22:
                getInnerSpinner(b, R.array.Geely_list);
                break;
            case 23:
                getInnerSpinner(b, R.array.Lincoln_list);
                break;
            case 24:
                getInnerSpinner(b, R.array.Infiniti_list);
                break;
            case 25:
                getInnerSpinner(b, R.array.Suzuki_list);
                break;
            case 26:
                getInnerSpinner(b, R.array.Volkswagen_list);
                break;
            case 27:
                getInnerSpinner(b, R.array.Changan_list);
                break;
            case 28:
                getInnerSpinner(b, R.array.Peugeot_list);
                break;
            case 29:
                getInnerSpinner(b, R.array.Hummer_list);
                break;
            case 30:
                getInnerSpinner(b, R.array.Jaguar_list);
                break;
            case 31:
                getInnerSpinner(b, R.array.Volvo_list);
                break;
            case 32:
                getInnerSpinner(b, R.array.Maserati_list);
                break;
            case 33:
                getInnerSpinner(b, R.array.Mg_list);
                break;
            case 34:
                getInnerSpinner(b, R.array.Mini_list);
                break;
            case 35:
                getInnerSpinner(b, R.array.Fiat_list);
                break;
            case 36:
                getInnerSpinner(b, R.array.Subaru_list);
                break;
            case 37:
                getInnerSpinner(b, R.array.Citroen_list);
                break;
            case 38:
                getInnerSpinner(b, R.array.Daewoo_list);
                break;
            case 39:
                getInnerSpinner(b, R.array.Chery_list);
                break;
            case 40:
                getInnerSpinner(b, R.array.Skoda_list);
                break;
            case 41:
                getInnerSpinner(b, R.array.Seat_list);
                break;
            case 42:
                // The last brand position, which pairs with the generic last image, uses
                // Other_list.
                getInnerSpinner(b, R.array.Other_list);
                break;

        } // Switch
    }

    //    end of Inner spinner:
// checks whether an EditText is empty
    private boolean isEmpty(EditText etText) {
        // Trims first, so text such as "   " counts as empty; used for the name, price, mileage
        // and extra info fields.
        return etText.getText().toString().trim().length() == 0;
    }

    /**
     * Does not call super, so a back press starts GlobalListActivity instead of the default finish
     * of this screen.
     */
    @Override
    public void onBackPressed() {
        // go global list activity
        startActivity(new Intent(this, GlobalListActivity.class));
    }

    // start of auto title
    public void autoName(Spinner spinner1, String[] spinner1array, Spinner spinner2, Spinner spinner3, TextView textView) {

        // Builds "<brand part> <sub-model part> <year> " plus a fixed suffix word, and writes it
        // to textView only when all three spinners are past position 0. For labels "a|B" and "c|D"
        // and year label "Y", the title is "B D Y" followed by the suffix.
        String value_spinner1 = "";
        if (spinner1.getSelectedItemPosition() != 0) {
            // Requires a "|" in the brand label; without one, index 1 does not exist and the
            // lookup throws ArrayIndexOutOfBoundsException.
            value_spinner1 = spinner1array[spinner1.getSelectedItemPosition()].split("\\|")[1];

        } else {
            value_spinner1 = "";
        }

        String value_spinner2 = "";
        if (spinner2.getSelectedItemPosition() != 0) {
            // The same "|" rule applies to the sub-model label read from the inner adapter.
            value_spinner2 = spinner2.getItemAtPosition(spinner2.getSelectedItemPosition()).toString().split("\\|")[1];
        } else {
            value_spinner2 = "";
        }


        // The year label is used unsplit. When the year is at 0, its placeholder text enters
        // finalTitle, but the guard below keeps it from being shown.
        String value_spinner3 = spinner3.getSelectedItem().toString();


        String finalTitle = value_spinner1.trim() + " " + value_spinner2.trim() + " " + value_spinner3.trim() + " " + "للبيع";

        // Because all three positions must be past 0, a partial choice never overwrites a name the
        // user typed, while a complete choice does replace it.
        if ((spinner1.getSelectedItemPosition() != 0) && (spinner2.getSelectedItemPosition() != 0) && (spinner3.getSelectedItemPosition() != 0)) {
            textView.setText(finalTitle);
        }
    }

    // end of auto title
}
