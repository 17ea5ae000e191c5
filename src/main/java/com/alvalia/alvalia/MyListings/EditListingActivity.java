/*
 * Loads an existing car listing into an edit form and sends the edited fields back to the server.
 * onCreate reads the listing id from the intent and the stored credentials, gives every searchable
 * spinner an adapter built from a string-array resource, wires the brand spinner and the submit
 * button, and finally requests the listing. parseData flattens the returned JSON into the static
 * postInfo map. addInfo then walks that map to fill text fields and preselect spinners by matching
 * stored values against array entries. Choosing a brand refills the sub-model spinner through
 * getModelInnerSpinner and getInnerSpinner. The submit button checks the required fields and POSTs
 * the form, and on a "true" reply it opens InnerPageActivity for the same item.
 */
package com.alvalia.alvalia.MyListings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alvalia.alvalia.InnerPage.InnerPageActivity;
import com.alvalia.alvalia.R;
import com.alvalia.alvalia.SearchableSpinner.SearchableSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditListingActivity extends AppCompatActivity {

    /**
     * Used by both the load and the submit flows; each flow creates a fresh dialog and dismisses
     * it in both its success and its error callback.
     */
    ProgressDialog progressDialog;
    /**
     * Listing fields keyed by server key, kept in insertion order so addInfo sees them in the
     * order the JSON keys iterator produced them; addInfo needs model_parent to come before
     * model_child.
     */
    public static Map<String, String> postInfo;
    private RequestQueue requestQueue;
    /**
     * Backs the sub-model spinner; getInnerSpinner and addInfo replace its contents in place, so
     * the spinner keeps this same adapter instance throughout.
     */
    ArrayAdapter<String> adapterAddCarModelIn;
    /**
     * Stays false until the first brand callback with a real brand has run; after that, any change
     * of brand resets the sub-model selection.
     */
    boolean loaded = false;
    /**
     * Brand position seen at the previous callback, starting at the hint position 0, so a repeated
     * callback for the same brand is ignored.
     */
    int lastBrand = 0;

    /**
     * Builds the form first and calls getData last, so every spinner already has an adapter when
     * addInfo later selects positions in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_listing);

        // Get Layout
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View decorView = getWindow().getDecorView();
        // Forces right-to-left layout on the whole window regardless of the device locale.
        ViewCompat.setLayoutDirection(decorView, ViewCompat.LAYOUT_DIRECTION_RTL);
        // Get Layout

        //Get Post Id
        final String itemId = getIntent().getExtras().getString("itemId");
        //Get Post Id

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // userId and password are read once and captured by getParams below; either is null if it
        // was never stored.
        final String userId = sharedPrefs.getString("userId", null);
        // The username is read but the result is discarded.
        sharedPrefs.getString("username", null);
        final String password = sharedPrefs.getString("password", null);

        // A new map is made on each creation, so values from an earlier listing do not carry over
        // into this one.
        postInfo = new LinkedHashMap<String, String>();
        requestQueue = Volley.newRequestQueue(EditListingActivity.this);

        // Add Car Spinner
        SearchableSpinner addCarModel = findViewById(R.id.addCarModel);
        // The brand's position in this array is the number getModelInnerSpinner switches on, so
        // this array's order must match its cases 1 to 42.
        ArrayAdapter<CharSequence> addCarModelAdapter = ArrayAdapter.createFromResource(this, R.array.add_car_models, R.layout.spinner_item);
        addCarModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Every spinner gets the same setup: an empty dialog title and a fixed label for the close
        // button.
        addCarModel.setTitle("");
        addCarModel.setPositiveButton("أغلاق");
        addCarModel.setAdapter(addCarModelAdapter);
        //Add Car Spinner

        // Add Car Spinner Inner
        final SearchableSpinner addCarModelIn = findViewById(R.id.addCarModelIn);
        // The single placeholder sits at position 0 until a brand fills the list; submit rejects
        // position 0, so the placeholder can never be sent.
        ArrayList<String> listForModelInnerSpinner = new ArrayList<>();
        listForModelInnerSpinner.add("أختر ماركة السيارة اولا");
        adapterAddCarModelIn = new ArrayAdapter<String>(this, R.layout.spinner_item, listForModelInnerSpinner);
        adapterAddCarModelIn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addCarModelIn.setTitle("");
        addCarModelIn.setPositiveButton("أغلاق");
        addCarModelIn.setAdapter(adapterAddCarModelIn);
        // Add Car Spinner Inner


        // Car Condation Spinner
        final SearchableSpinner carCondation = findViewById(R.id.carCondation);
        // Condition is required and is submitted as its position number, not as its text.
        ArrayAdapter<CharSequence> carCondationAdapter = ArrayAdapter.createFromResource(this, R.array.car_condation, R.layout.spinner_item);
        carCondationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carCondation.setTitle("");
        carCondation.setPositiveButton("أغلاق");
        carCondation.setAdapter(carCondationAdapter);
        // Car Condation Spinner

        // Built dropdown
        final SearchableSpinner builtYear = findViewById(R.id.builtYear);
        // Build year is required and is submitted as the selected entry's text.
        ArrayAdapter<CharSequence> builtListAdapter = ArrayAdapter.createFromResource(this, R.array.built, R.layout.spinner_item);
        builtListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        builtYear.setTitle("");
        builtYear.setPositiveButton("أغلاق");
        builtYear.setAdapter(builtListAdapter);
        // Built dropdown

        //Car Title
        final EditText addName = findViewById(R.id.addName);
        //Car Title

        //Car Price
        final EditText addPrice = findViewById(R.id.addPrice);
        //Car Price

        //Car Currency
        final SearchableSpinner currencyType = findViewById(R.id.currencyType);
        // Currency is submitted as its position; on load, addInfo selects the stored number minus
        // one.
        ArrayAdapter<CharSequence> currencyTypeAdapter = ArrayAdapter.createFromResource(this, R.array.currency_types, R.layout.spinner_item);
        currencyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencyType.setTitle("");
        currencyType.setPositiveButton("أغلاق");
        currencyType.setAdapter(currencyTypeAdapter);
        //Car Currency

        // Spinners
        // Add Car Body Type Spinner

        final SearchableSpinner bodyType = findViewById(R.id.bodyType);
        // Body type is required and is submitted as its text.
        ArrayAdapter<CharSequence> bodyTypeAdapter = ArrayAdapter.createFromResource(this, R.array.body_types, R.layout.spinner_item);
        bodyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bodyType.setTitle("");
        bodyType.setPositiveButton("أغلاق");
        bodyType.setAdapter(bodyTypeAdapter);
        // Add Car Body Type Spinner

        // Add Car Transmation Spinner
        final SearchableSpinner addTransmation = findViewById(R.id.addTransmation);
        // Transmission is optional and is submitted as its position, only when it is not 0.
        ArrayAdapter<CharSequence> addTransmationAdapter = ArrayAdapter.createFromResource(this, R.array.car_transmation, R.layout.spinner_item);
        addTransmationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addTransmation.setTitle("");
        addTransmation.setPositiveButton("أغلاق");
        addTransmation.setAdapter(addTransmationAdapter);
        // Add Car Transmation Spinner

        // Add Car Drive Type Spinner
        final SearchableSpinner addDriveType = findViewById(R.id.addDriveType);
        // Drive train is optional and is submitted as its position, only when it is not 0.
        ArrayAdapter<CharSequence> addDriveTypeAdapter = ArrayAdapter.createFromResource(this, R.array.car_drive, R.layout.spinner_item);
        addDriveTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addDriveType.setTitle("");
        addDriveType.setPositiveButton("أغلاق");
        addDriveType.setAdapter(addDriveTypeAdapter);
        // Add Car Drive Type Spinner

        // Add Car Cell Spinner
        final SearchableSpinner addCell = findViewById(R.id.addCell);
        // Cylinder count is optional and is submitted as its text, only when it is not 0.
        ArrayAdapter<CharSequence> addCellCarTypeAdapter = ArrayAdapter.createFromResource(this, R.array.car_cell, R.layout.spinner_item);
        addCellCarTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addCell.setTitle("");
        addCell.setPositiveButton("أغلاق");
        addCell.setAdapter(addCellCarTypeAdapter);
        // Add Car Cell Spinner

        //Add Car Fule Type Spinner
        final SearchableSpinner addFuleType = findViewById(R.id.addFuleType);
        // Fuel is optional and is submitted as its position, only when it is not 0.
        ArrayAdapter<CharSequence> addFuleTypeAdapter = ArrayAdapter.createFromResource(this, R.array.car_fule, R.layout.spinner_item);
        addFuleTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addFuleType.setTitle("");
        addFuleType.setPositiveButton("أغلاق");
        addFuleType.setAdapter(addFuleTypeAdapter);
        //Add Car Fule Type Spinner

        // Add Car Door Type Spinner
        final SearchableSpinner addDoors = findViewById(R.id.addDoors);
        // Door count is optional and is submitted as its text, only when it is not 0.
        ArrayAdapter<CharSequence> addDoorsAdapter = ArrayAdapter.createFromResource(this, R.array.car_doors, R.layout.spinner_item);
        addDoorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addDoors.setTitle("");
        addDoors.setPositiveButton("أغلاق");
        addDoors.setAdapter(addDoorsAdapter);
        // Add Car Door Type Spinner
        // Spinners


        //Car Extra Options
        final EditText addMillage = findViewById(R.id.addMillage);
        // These text fields are optional; getParams includes each one only when it is not blank.
        final EditText addExternalColor = findViewById(R.id.addExternalColor);
        final EditText addInternalColor = findViewById(R.id.addInternalColor);
        final EditText addExtraInfo = findViewById(R.id.addExtraInfo);
        //Car Extra Options

        // Contact Info
        final SearchableSpinner addCity = findViewById(R.id.addCity);
        // City is required and is submitted as its text.
        ArrayAdapter<CharSequence> addCityAdapter = ArrayAdapter.createFromResource(this, R.array.add_cities, R.layout.spinner_item);
        addCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addCity.setTitle("");
        addCity.setPositiveButton("أغلاق");
        addCity.setAdapter(addCityAdapter);

        // Contact Info


        // Behavior
        addCarModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 (the hint, shown before the listing loads) has no sub-models. The first brand
                // callback is the loaded listing's brand: it keeps the loaded sub-model; a later different
                // brand is the user's and resets it. A repeated call for the same brand changes nothing.
                if (parent.getItemAtPosition(position) != null && position != 0 && position != lastBrand) {
                    // Replaces the sub-model list with this brand's array; a position outside 1 to
                    // 42 leaves the list as it was.
                    getModelInnerSpinner(adapterAddCarModelIn, position);
                    // Example: a listing with brand 3 loads; the first callback sees 3, which
                    // differs from lastBrand 0, so it refills the list, skips the reset and sets
                    // loaded. If the user then picks brand 5, the list is refilled and reset to
                    // the placeholder position 0.
                    if (loaded) {
                        addCarModelIn.setSelection(0);
                    }

                    loaded = true;
                }
                // Updated on every callback, including the hint, so returning to an earlier brand
                // counts as a change.
                lastBrand = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Submits the edited listing; nothing is sent unless every required field passes the check
        // below.
        final Button editListingBtn = findViewById(R.id.editListingBtn);
        editListingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The required fields are brand, sub-model, year, condition, body type and city,
                // none at position 0, plus title and price not blank after trimming; currency and
                // the optional spinners are not checked.
                if (!(addCarModel.getSelectedItemPosition() == 0) && !(addCarModelIn.getSelectedItemPosition() == 0) && !(builtYear.getSelectedItemPosition() == 0) && !(carCondation.getSelectedItemPosition() == 0) && !(bodyType.getSelectedItemPosition() == 0) && !(addCity.getSelectedItemPosition() == 0) && !isEmpty(addName) && !isEmpty(addPrice)) {
                    //Loading
                    progressDialog = new ProgressDialog(EditListingActivity.this);
                    progressDialog.setMessage("الرجاء الانتظار...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    //Loading

                    StringRequest strRequest = new StringRequest(Request.Method.POST, "https://listings.example/androidappv2-3/editListingSend.php",

                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    // Dismiss The Loading
                                    progressDialog.dismiss();
                                    // Dismiss The Loading

                                    try {
                                        //Get Response And Convert To JSON Object
                                        JSONObject serverResponse = new JSONObject(response);
                                        // get throws JSONException when the "response" key is
                                        // absent, which lands in the catch below.
                                        Object serverResponseAfter = serverResponse.get("response");
                                        //Get Response And Convert To JSON Object

                                        if (serverResponseAfter.equals("true")) {
                                            Toast.makeText(EditListingActivity.this, "تم تعديل البيانات بنجاح", Toast.LENGTH_LONG).show();

                                            // Opens the listing page for the same id with the
                                            // noBack flag; this activity is not finished here.
                                            Intent innerPage = new Intent(EditListingActivity.this, InnerPageActivity.class);
                                            innerPage.putExtra("itemId", itemId);
                                            innerPage.putExtra("noBack", true);
                                            startActivity(innerPage);
                                        }

                                    } catch (JSONException e) {
                                        // Reached when the body is not a JSON object or lacks the
                                        // "response" key.
                                        e.printStackTrace();
                                        Toast.makeText(EditListingActivity.this, "حصل خطاء اثناء تعديل البيانات 1", Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Reached on a network failure or an error status; the user
                                    // sees one generic message.
                                    progressDialog.dismiss();
                                    Toast.makeText(EditListingActivity.this, "حصل خطاء اثناء تعديل البيانات 2", Toast.LENGTH_LONG).show();
                                }
                            }) {
                        // Volley calls this when it builds the request body, so the widgets are
                        // read at that moment, not when the button is pressed.
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("listingId", itemId);
                            params.put("model_parent", addCarModel.getSelectedItem().toString());
                            params.put("model_child", addCarModelIn.getSelectedItem().toString());
                            params.put("built", builtYear.getSelectedItem().toString());
                            // Brand, sub-model and year go as displayed text, while condition goes
                            // as a position number.
                            params.put("condition", String.valueOf(carCondation.getSelectedItemPosition()));
                            params.put("title", addName.getText().toString());
                            params.put("price", addPrice.getText().toString());
                            params.put("currency", String.valueOf(currencyType.getSelectedItemPosition()));
                            params.put("bodyStyle", bodyType.getSelectedItem().toString());

                            // An optional spinner left at position 0 sends no key at all rather
                            // than an empty value.
                            if (!(addTransmation.getSelectedItemPosition() == 0))
                                params.put("transmission", String.valueOf(addTransmation.getSelectedItemPosition()));

                            if (!(addDriveType.getSelectedItemPosition() == 0))
                                params.put("driveTrain", String.valueOf(addDriveType.getSelectedItemPosition()));

                            if (!(addCell.getSelectedItemPosition() == 0))
                                params.put("engineCylinders", addCell.getSelectedItem().toString());

                            if (!(addFuleType.getSelectedItemPosition() == 0))
                                params.put("fuel", String.valueOf(addFuleType.getSelectedItemPosition()));

                            if (!(addDoors.getSelectedItemPosition() == 0))
                                params.put("doors", addDoors.getSelectedItem().toString());

                            // Blank or whitespace-only text is left out; non-blank text is sent
                            // untrimmed.
                            if (!isEmpty(addMillage))
                                params.put("mileage", addMillage.getText().toString());

                            if (!isEmpty(addExternalColor))
                                params.put("exteriorColor", addExternalColor.getText().toString());

                            if (!isEmpty(addInternalColor))
                                params.put("interiorColor", addInternalColor.getText().toString());

                            if (!isEmpty(addExtraInfo))
                                params.put("additionalInfo", addExtraInfo.getText().toString());

                            params.put("city", addCity.getSelectedItem().toString());
                            params.put("userId", userId);
                            params.put("password", password);

                            return params;
                        }
                    };

                    // Zero retries, so a failed request reaches the error listener after a single
                    // attempt.
                    strRequest.setRetryPolicy(new DefaultRetryPolicy(
                            0,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    // Add the request to the RequestQueue.
                    requestQueue.add(strRequest);
                } else {
                    // One generic message covers any missing required field, without naming which
                    // one.
                    Toast.makeText(EditListingActivity.this, "الرجاء ادخال جميع البيانات المطلوبة", Toast.LENGTH_LONG).show();
                }
            }
        });


        //Behavior

        getData(itemId);
    }

    /**
     * Shows the loading dialog and builds the GET request for this listing, but does not queue it;
     * getData does that.
     */
    private JsonArrayRequest getDataFromServer(String itemId) {
        setProgressBarIndeterminateVisibility(true);

        //Loading
        progressDialog = new ProgressDialog(EditListingActivity.this);
        progressDialog.setMessage("الرجاء الانتظار...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        //Loading

        String url = "https://listings.example/androidappv2-3/editListing.php?id=" + itemId;

        // Both callbacks dismiss the dialog; a body that does not parse as a JSON array goes to
        // the error listener instead of parseData.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                parseData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The same short message appears for any load failure, whatever its cause.
                Toast.makeText(EditListingActivity.this, "لا يوجد المزيد من الاعلانات", Toast.LENGTH_SHORT).show();
            }
        });
        return jsonArrayRequest;
    }

    /**
     * Queues the load request; the form is filled asynchronously once parseData runs.
     */
    public void getData(String itemId) {
        requestQueue.add(getDataFromServer(itemId));
    }

    /**
     * Copies each array element's keys into postInfo; when several elements share a key, the later
     * element's value overwrites the earlier one, and an empty array leaves the map empty.
     */
    private void parseData(JSONArray response) {

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject jsonObject = response.getJSONObject(i);

                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();

                    // Photos are skipped because the form has no field for them.
                    if (key.equals("photos")) {

                    } else {
                        Object value = jsonObject.get(key);
                        // Every value is stored as text, so numbers become their decimal string
                        // and addInfo matches everything as strings.
                        postInfo.put(key, value.toString());

                    }
                }

            } catch (JSONException e) {
                // An element that is not an object, or a key whose read fails, is skipped, while
                // keys already copied from that element stay in the map.
                e.printStackTrace();
            }
        }

        // The screen title becomes the listing's title, or null if the response has no title key.
        setTitle(postInfo.get("title"));
        addInfo(postInfo);
    }

    /**
     * Text fields are set directly. For spinners it scans the matching array and selects each
     * entry that contains the stored value, so when several entries match, the last one wins. Keys
     * without a case are ignored.
     */
    private void addInfo(Map<String, String> postInfo) {

        // Carries the raw model_parent value to the model_child case; if model_child comes first
        // in the map, the array name looked up is just "_list".
        String parent = "";

        for (Map.Entry<String, String> entry : postInfo.entrySet()) {
            String key = entry.getKey();
            // Reset for each entry, then counts array positions during the scan.
            int index = 0;

            switch (key) {

                case "model_parent":
                    Log.d("parent", entry.getValue());

                    for (String str : Arrays.asList(getResources().getStringArray(R.array.add_car_models))) {

                        // The stored brand is lowercased and its underscores become hyphens before
                        // the substring test; for example, "A_b" becomes "a-b" and matches an
                        // entry whose lowercase text contains "a-b".
                        String target = entry.getValue().toLowerCase().replace("_", "-");

                        Log.d("array_target", str.toLowerCase().toString() + " : " + target);

                        if (str.toLowerCase().contains(target)) {
                            // Keeps the raw value with its underscores, because the sub-model
                            // array names are built from it.
                            parent = entry.getValue();
                            SearchableSpinner modelParent = findViewById(R.id.addCarModel);
                            modelParent.setSelection(index);
                        }
                        index++;
                    }
                    break;

                case "model_child":
                    String inner = parent + "_list";
                    Resources res = getResources();

                    Log.d("modelChild", inner);

                    // The array name is the raw brand plus "_list". If no array has that name,
                    // getIdentifier yields 0 and getStringArray throws
                    // Resources.NotFoundException, which nothing here catches.
                    List<String> strArr = Arrays.asList(res.getStringArray(getResources().getIdentifier(inner, "array", getPackageName())));

                    for (String str : strArr) {

                        // This match is case-insensitive, but unlike the brand match it keeps
                        // underscores as they are.
                        String target = entry.getValue().toLowerCase();


                        if (str.toLowerCase().contains(target)) {

                            SearchableSpinner modelChild = findViewById(R.id.addCarModelIn);

                            // The adapter gets the brand's full list before setSelection, so the
                            // matched index is valid; the brand listener later refills the same
                            // list without resetting it.
                            adapterAddCarModelIn.clear();
                            adapterAddCarModelIn.addAll(strArr);
                            adapterAddCarModelIn.notifyDataSetChanged();

                            modelChild.setSelection(index);
                        }
                        index++;
                    }
                    break;

                case "built":
                    for (String str : Arrays.asList(getResources().getStringArray(R.array.built))) {

                        // This match is case-sensitive substring matching, so a stored value
                        // contained in several entries selects the last of them; the same holds
                        // for every scanning case below.
                        if (str.contains(entry.getValue())) {
                            SearchableSpinner built = findViewById(R.id.builtYear);
                            built.setSelection(index);
                        }
                        index++;
                    }
                    break;

                case "condition":
                    for (String str : Arrays.asList(getResources().getStringArray(R.array.car_condation))) {

                        if (str.contains(entry.getValue())) {
                            SearchableSpinner condition = findViewById(R.id.carCondation);
                            condition.setSelection(index);
                        }
                        index++;
                    }
                    break;

                case "title":
                    EditText title = findViewById(R.id.addName);
                    title.setText(entry.getValue());
                    break;

                case "price":
                    EditText price = findViewById(R.id.addPrice);
                    price.setText(entry.getValue());
                    break;

                case "currency":
                    SearchableSpinner currency = findViewById(R.id.currencyType);
                    // The stored currency is treated as one-based; for example, "2" selects
                    // position 1. A non-numeric value makes parseInt throw NumberFormatException,
                    // which nothing here catches.
                    currency.setSelection(Integer.parseInt(entry.getValue())-1);
                    break;

                case "bodyStyle":
                    for (String str : Arrays.asList(getResources().getStringArray(R.array.body_types))) {

                        if (str.contains(entry.getValue())) {
                            SearchableSpinner bodyStyle = findViewById(R.id.bodyType);
                            bodyStyle.setSelection(index);
                        }
                        index++;
                    }
                    break;

                case "transmission":
                    for (String str : Arrays.asList(getResources().getStringArray(R.array.car_transmation))) {

                        if (str.contains(entry.getValue())) {
                            SearchableSpinner transmission = findViewById(R.id.addTransmation);
                            transmission.setSelection(index);
                        }
                        index++;
                    }
                    break;

                case "driveTrain":
                    for (String str : Arrays.asList(getResources().getStringArray(R.array.car_drive))) {

                        if (str.contains(entry.getValue())) {
                            SearchableSpinner drive = findViewById(R.id.addDriveType);
                            drive.setSelection(index);
                        }
                        index++;
                    }
                    break;

                case "engineCylinders":
                    for (String str : Arrays.asList(getResources().getStringArray(R.array.car_cell))) {

                        if (str.contains(entry.getValue())) {
                            SearchableSpinner driveCell = findViewById(R.id.addCell);
                            driveCell.setSelection(index);
                        }
                        index++;
                    }
                    break;

                case "fuel":
                    for (String str : Arrays.asList(getResources().getStringArray(R.array.car_fule))) {

                        if (str.contains(entry.getValue())) {
                            SearchableSpinner fule = findViewById(R.id.addFuleType);
                            fule.setSelection(index);
                        }
                        index++;
                    }
                    break;

                case "doors":
                    for (String str : Arrays.asList(getResources().getStringArray(R.array.car_doors))) {

                        if (str.contains(entry.getValue())) {
                            SearchableSpinner doors = findViewById(R.id.addDoors);
                            doors.setSelection(index);
                        }
                        index++;
                    }
                    break;

                case "mileage":
                    EditText mileage = findViewById(R.id.addMillage);
                    mileage.setText(entry.getValue());
                    break;

                case "exteriorColor":
                    EditText exteriorColor = findViewById(R.id.addExternalColor);
                    exteriorColor.setText(entry.getValue());
                    break;

                case "interiorColor":
                    EditText interiorColor = findViewById(R.id.addInternalColor);
                    interiorColor.setText(entry.getValue());
                    break;

                case "additionalInfo":
                    EditText additionalInfo = findViewById(R.id.addExtraInfo);
                    additionalInfo.setText(entry.getValue());
                    break;

                case "city":
                    for (String str : Arrays.asList(getResources().getStringArray(R.array.add_cities))) {

                        if (str.contains(entry.getValue())) {
                            SearchableSpinner city = findViewById(R.id.addCity);
                            city.setSelection(index);
                        }
                        index++;
                    }
                    break;
            }
        }
    }

    /**
     * Replaces the adapter's contents with the string array whose resource id is type, then
     * notifies the attached spinner so it redraws.
     */
    public void getInnerSpinner(ArrayAdapter<String> adapter, int type) {
        adapter.clear();
        adapter.addAll(Arrays.asList(getResources().getStringArray(type)));
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps brand positions 1 to 42 in R.array.add_car_models to each brand's sub-model array; any
     * other position matches no case, so the list keeps its previous contents.
     */
    public void getModelInnerSpinner(ArrayAdapter<String> adapterAddCarModelIn, int position) {

        switch (position) {
            case 1:
                //Toyota
                getInnerSpinner(adapterAddCarModelIn, R.array.Toyota_list);
                break;

            case 2:
                //Hyundai
                getInnerSpinner(adapterAddCarModelIn, R.array.Hyundai_list);
                break;

            case 3:
                //Ford
                getInnerSpinner(adapterAddCarModelIn, R.array.Ford_list);
                break;

            case 4:
                //Nissan
                getInnerSpinner(adapterAddCarModelIn, R.array.Nissan_list);
                break;

            case 5:
                //Chevrolet
                getInnerSpinner(adapterAddCarModelIn, R.array.Chevrolet_list);
                break;

            case 6:
                //Kia
                getInnerSpinner(adapterAddCarModelIn, R.array.Kia_list);
                break;

            case 7:
                //Lexus
                getInnerSpinner(adapterAddCarModelIn, R.array.Lexus_list);
                break;

            case 8:
                //Gmc
                getInnerSpinner(adapterAddCarModelIn, R.array.Gmc_list);
                break;

            case 9:
                //Mercedes
                getInnerSpinner(adapterAddCarModelIn, R.array.Mercedes_list);
                break;

            case 10:
                //Honda
                getInnerSpinner(adapterAddCarModelIn, R.array.Honda_list);
                break;

            case 11:
                //Dodge
                getInnerSpinner(adapterAddCarModelIn, R.array.Dodge_list);
                break;

            case 12:
                //Mitsubishi
                getInnerSpinner(adapterAddCarModelIn, R.array.Mitsubishi_list);
                break;

            case 13:
                //Bmw
                getInnerSpinner(adapterAddCarModelIn, R.array.Bmw_list);
                break;

            case 14:
                //Mazda
                getInnerSpinner(adapterAddCarModelIn, R.array.Mazda_list);
                break;

            case 15:
                //Jeep
                getInnerSpinner(adapterAddCarModelIn, R.array.Jeep_list);
                break;

            case 16:
                //Isuzu
                getInnerSpinner(adapterAddCarModelIn, R.array.Isuzu_list);
                break;

            case 17:
                //Land_rover
                getInnerSpinner(adapterAddCarModelIn, R.array.Land_rover_list);
                break;

            case 18:
                //Audi
                getInnerSpinner(adapterAddCarModelIn, R.array.Audi_list);
                break;

            case 19:
                //Porsche
                getInnerSpinner(adapterAddCarModelIn, R.array.Porsche_list);
                break;

            case 20:
                //Renault
                getInnerSpinner(adapterAddCarModelIn, R.array.Renault_list);
                break;

            case 21:
                //Daihatsu
                getInnerSpinner(adapterAddCarModelIn, R.array.Daihatsu_list);
                break;

            case 22:
                //Geely
                getInnerSpinner(adapterAddCarModelIn, R.array.Geely_list);
                break;

            case 23:
                //Lincoln
                getInnerSpinner(adapterAddCarModelIn, R.array.Lincoln_list);
                break;

            case 24:
                //Infiniti
                getInnerSpinner(adapterAddCarModelIn, R.array.Infiniti_list);
                break;

            case 25:
                //Suzuki
                getInnerSpinner(adapterAddCarModelIn, R.array.Suzuki_list);
                break;

            case 26:
                //Volkswagen
                getInnerSpinner(adapterAddCarModelIn, R.array.Volkswagen_list);
                break;

            case 27:
                //Changan
                getInnerSpinner(adapterAddCarModelIn, R.array.Changan_list);
                break;

            case 28:
                //Peugeot
                getInnerSpinner(adapterAddCarModelIn, R.array.Peugeot_list);
                break;

            case 29:
                //Hummer
                getInnerSpinner(adapterAddCarModelIn, R.array.Hummer_list);
                break;

            case 30:
                //Jaguar
                getInnerSpinner(adapterAddCarModelIn, R.array.Jaguar_list);
                break;

            case 31:
                //Volvo
                getInnerSpinner(adapterAddCarModelIn, R.array.Volvo_list);
                break;

            case 32:
                //Maserati
                getInnerSpinner(adapterAddCarModelIn, R.array.Maserati_list);
                break;

            case 33:
                //Mg
                getInnerSpinner(adapterAddCarModelIn, R.array.Mg_list);
                break;

            case 34:
                //Mini
                getInnerSpinner(adapterAddCarModelIn, R.array.Mini_list);
                break;

            case 35:
                //Fiat
                getInnerSpinner(adapterAddCarModelIn, R.array.Fiat_list);
                break;

            case 36:
                //Subaru
                getInnerSpinner(adapterAddCarModelIn, R.array.Subaru_list);
                break;

            case 37:
                //Citroen
                getInnerSpinner(adapterAddCarModelIn, R.array.Citroen_list);
                break;

            case 38:
                //Daewoo
                getInnerSpinner(adapterAddCarModelIn, R.array.Daewoo_list);
                break;

            case 39:
                //Chery
                getInnerSpinner(adapterAddCarModelIn, R.array.Chery_list);
                break;

            case 40:
                //Skoda
                getInnerSpinner(adapterAddCarModelIn, R.array.Skoda_list);
                break;

            case 41:
                //Seat
                getInnerSpinner(adapterAddCarModelIn, R.array.Seat_list);
                break;

            case 42:
                //Other
                getInnerSpinner(adapterAddCarModelIn, R.array.Other_list);
                break;
        }
    }

    /**
     * Counts text made only of whitespace as empty, because of the trim.
     */
    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() == 0;
    }

    /**
     * Finishes the activity for any menu item, not only the up arrow, then plays the slide
     * animation before deferring to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return super.onOptionsItemSelected(item);
    }
}
