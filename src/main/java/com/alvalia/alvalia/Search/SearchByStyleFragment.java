/*
 * Offers ten body-style buttons. Each click launches GlobalListActivity with a fixed body-style
 * key and empty strings for every other search filter. onCreateView inflates the layout and binds
 * each button to sendData. Before starting the activity, sendData also sets GlobalListActivity's
 * static currentSelectedPage to "Search".
 */
package com.alvalia.alvalia.Search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;

public class SearchByStyleFragment extends Fragment {

    /**
     * Only delegates to super; all view setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =inflater.inflate(R.layout.fragment_search_style, container, false);


        // The ten buttons map in order to ten fixed keys below. Each id must exist in
        // fragment_search_style, or findViewById returns null and the setOnClickListener call
        // fails.
        Button searchStyle1 = v.findViewById(R.id.searchStyle1);
        Button searchStyle2 = v.findViewById(R.id.searchStyle2);
        Button searchStyle3 = v.findViewById(R.id.searchStyle3);
        Button searchStyle4 = v.findViewById(R.id.searchStyle4);
        Button searchStyle5 = v.findViewById(R.id.searchStyle5);
        Button searchStyle6 = v.findViewById(R.id.searchStyle6);
        Button searchStyle7 = v.findViewById(R.id.searchStyle7);
        Button searchStyle8 = v.findViewById(R.id.searchStyle8);
        Button searchStyle9 = v.findViewById(R.id.searchStyle9);
        Button searchStyle10 = v.findViewById(R.id.searchStyle10);

        // Each listener differs only in the key it hands to sendData. A new style needs a button
        // in the layout plus a matching lookup and listener here.
        searchStyle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData("body_styles_family");
            }
        });
        searchStyle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData("body_styles_pickup");
            }
        });
        searchStyle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData("body_styles_sedan");
            }
        });
        searchStyle4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData("body_styles_van");
            }
        });
        searchStyle5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData("body_styles_suv");
            }
        });
        searchStyle6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData("body_styles_luxury");
            }
        });
        searchStyle7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData("body_styles_green_car_hybrid");
            }
        });
        searchStyle8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData("body_styles_truck");
            }
        });
        searchStyle9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData("body_styles_roadster");
            }
        });
        searchStyle10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData("body_styles_body_styles_farming");
            }
        });

        return v;
    }



    /**
     * Every filter extra is set to an empty string rather than left out, so the receiving activity
     * finds each key present but blank, and only bodyStyle carries a value.
     */
    public void sendData(String bodyStyle){
        Intent in = new Intent(getActivity(), GlobalListActivity.class);
        in.putExtra("model", "");
        in.putExtra("modelInside", "");
        in.putExtra("priceFrom", "");
        in.putExtra("priceTo", "");
        in.putExtra("builtFrom", "");
        in.putExtra("builtTo", "");
        in.putExtra("city", "");
        in.putExtra("bodyStyle", bodyStyle);
        // The static field is written before startActivity, so it already reads "Search" when
        // GlobalListActivity starts; any later write replaces it for every reader.
        GlobalListActivity.currentSelectedPage = "Search";

        startActivity(in);
    }
}
