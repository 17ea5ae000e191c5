/*
 * Feeds a RecyclerView with one header row of sort and currency spinners, followed by car listing
 * cards shown as a list or a grid. Adapter position 0 is the header, and position n maps to index
 * n - 1, both when binding from superHeroes and when a card is tapped. Static fields shared with
 * GlobalListActivity carry the layout choice, the last sort position and the activity's list and
 * adapter. The header's spinners write to those fields and to the currency preference that
 * onBindViewHolder reads. Holders cast their context to GlobalListActivity, so the list has to be
 * shown inside that activity.
 */
package com.alvalia.alvalia.GlobalList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.alvalia.alvalia.InnerPage.InnerPageActivity;
import com.alvalia.alvalia.R;
import com.alvalia.alvalia.Search.SearchActivity;
import com.alvalia.alvalia.SearchableSpinner.SearchableSpinner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    public static final int TYPE_ITEM_LIST = 2;
    public static final int TYPE_ITEM_GRID = 3;
    /**
     * Layout state: 0 makes toggleItemViewType pick the list type, and any other value the grid
     * type; when it is 1, a price tag is also added to each card.
     */
    public static int GRIDCLICKED = 1;
    /**
     * View type returned for every card; toggleItemViewType sets it to TYPE_ITEM_LIST (2) or
     * TYPE_ITEM_GRID (3).
     */
    public static int GRIDLIST = 3;
    /**
     * Static so the static VHHeader class can read preferences; the constructor overwrites it, so
     * it holds the context of the latest adapter built.
     */
    private static Context context;

    //list
    List<SuperHero> superHeroes = new ArrayList<>();
    Header header;

    public GlobalCardAdapter(Header header, List<SuperHero> superHeroes, Context c) {
        this.header = header;
        this.superHeroes = superHeroes;
        this.context = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 3 share the grid layout and type 2 uses the list layout; any other type
        // throws.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
            return new VHHeader(v);
        } else if (viewType == TYPE_ITEM_LIST) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.superheroes_list, parent, false);
            return new VHItem(v);
        } else if (viewType == TYPE_ITEM_GRID || viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.superheroes_grid, parent, false);
            return new VHItem(v);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VHItem) {
            // Shifts past the header row: position 1 binds superHeroes.get(0).
            int correctPosition = position - 1;

            SuperHero currentItem = superHeroes.get(correctPosition);
            VHItem holderFinal = (VHItem) holder;
            // A failed image load shows the logo drawable instead.
            Picasso.get().load(currentItem.getImageUrl()).error(R.drawable.logo).into(holderFinal.imageView);
            //set the price in the selected currency
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

            // The stored currency index matches the currency spinner position: 0 gives the default
            // price, 1 SAR and 2 USD. Any other value leaves whatever text a recycled view already
            // held.
            final int currency = sharedPreferences.getInt("currency", 0);
            if(currency == 0) {
                holderFinal.itemPrice.setText(currentItem.getPrice());
            }
            if(currency == 1) {
                holderFinal.itemPrice.setText(currentItem.getPriceSAR());
            }
            if(currency == 2) {
                holderFinal.itemPrice.setText(currentItem.getPriceUSD());
            }

            holderFinal.itemTitle.setText(currentItem.getTitle());
            //featured text
            //show
            if(currentItem.getFeatured().equals("true")) {
                holderFinal.featured.setVisibility(View.VISIBLE);
            }
            //hide
            else
                holderFinal.featured.setVisibility(View.INVISIBLE);

            //random text
            //show
            if(GlobalListActivity.currentSelectedPage.equals("HomePage")) {
                // On the home page a random listing hides the featured badge and shows the random
                // badge; on other pages the random badge's visibility is not set here.
                if (currentItem.getRandom().equals("true")) {
                    //hide featured
                    holderFinal.featured.setVisibility(View.INVISIBLE);
                    holderFinal.random.setVisibility(View.VISIBLE);
                }
                //hide
                else
                    holderFinal.random.setVisibility(View.INVISIBLE);
            }

            JSONObject currentTags = currentItem.getTags();

            // One LayoutParams with 5-pixel margins is shared by every tag view added below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);

            // Recycled holders keep their old tag views, so the container is emptied before this
            // item's tags are added.
            holderFinal.tagsCont.removeAllViews();

            // In grid mode the price is repeated as the first tag, using the same currency choice
            // as the price field.
            if(GRIDCLICKED == 1) {
                TextView tagText = new TextView(context, null, 0, R.style.price_tag);
                if(currency == 0) {
                    tagText.setText(currentItem.getPrice());
                }
                if(currency == 1) {
                    tagText.setText(currentItem.getPriceSAR());
                }
                if(currency == 2) {
                    tagText.setText(currentItem.getPriceUSD());
                }
                tagText.setLayoutParams(params);
                holderFinal.tagsCont.addView(tagText);
            }

            //tags
            Iterator<String> iter = currentTags.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                //create layout
                TextView tagText = new TextView(context, null, 0, R.style.listing_tags) ;

                // Known keys get their own style and any other key uses the generic listing tag
                // style; tags appear in the order the JSONObject yields its keys.
                if (key.equals("time")) {
                    tagText = new TextView(context, null, 0, R.style.time_tag);
                } else if (key.equals("city")) {
                    tagText = new TextView(context, null, 0, R.style.city_tag);
                } else if (key.equals("millage")) {
                    tagText = new TextView(context, null, 0, R.style.millage_tag);
                } else if (key.equals("transmission")) {
                    tagText = new TextView(context, null, 0, R.style.transmission_tag);
                } else if (key.equals("built")) {
                    tagText = new TextView(context, null, 0, R.style.built_tag);
                } else {
                    tagText = new TextView(context, null, 0, R.style.listing_tags);
                }

                // A JSONException while reading a value leaves that tag out; the scroll reset
                // after each add keeps the tag row showing its start.
                try {
                    tagText.setText((String) currentTags.get(key));
                    tagText.setLayoutParams(params);
                    holderFinal.tagsCont.addView(tagText);
                    //scroll to zero
                    holderFinal.tagsScrollView.setScrollX(0);
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Add a Header at the beginning
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        } else if (isPositionItem(position)) {
            // Every non-header position, including 1, gets the current GRIDLIST type.
            return GRIDLIST;
        }
        return GRIDLIST;
    }

    //update after click
    //toggle for switch view
    static public void toggleItemViewType() {
        // getItemViewType only reads GRIDLIST, so this has to run after GRIDCLICKED changes and
        // before the cards are rebuilt for the new layout to apply.
        if(GRIDCLICKED == 0) {
            GRIDLIST = 2;
        } else {
            GRIDLIST = 3;
        }
    }

    /**
     * With 10 listings the count is 11, the header plus one row per listing; an empty list still
     * shows the header.
     */
    @Override
    public int getItemCount() {
        // show all results + header
        return superHeroes.size() + 1;
    }


    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private boolean isPositionItem(int position) {
        return position == 1;
    }

    public static class VHItem extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView itemPrice;
        public TextView itemTitle;
        public LinearLayout tagsCont;
        public HorizontalScrollView tagsScrollView;

        public CardView featured;
        public CardView random;

        public VHItem(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.carImage);
            itemPrice = itemView.findViewById(R.id.itemPrice);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            tagsCont = itemView.findViewById(R.id.tagsCont);
            tagsScrollView = itemView.findViewById(R.id.listingTagsScrollView);
            featured = itemView.findViewById(R.id.featuredOn);
            random = itemView.findViewById(R.id.randomOn);
            ButterKnife.bind(this, itemView);

            // The cast requires the holder's view to be inflated with GlobalListActivity as its
            // context; the activity supplies the listing list and the interstitial ad used on
            // click.
            final GlobalListActivity activity = (GlobalListActivity) itemView.getContext();

            CardView cv = itemView.findViewById(R.id.itemCard);
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), InnerPageActivity.class);
                    //get itemId
                    int correctPosition = getAdapterPosition() - 1;
                    SuperHero currentItem = activity.listSuperHeroes.get(correctPosition);
                    String itemId = currentItem.getID();
                    String fav = currentItem.getFav();
                    i.putExtra("itemId", itemId);
                    i.putExtra("fav", fav);

                    v.getContext().startActivity(i);

                    // The detail screen starts first; the interstitial is shown only if it has
                    // finished loading, otherwise a debug line is logged.
                    if (activity.mInterstitialAd.isLoaded()) {
                        activity.mInterstitialAd.show();
                    } else {
                        Log.d("no ad", "yes");
                    }
                }
            });
        }
    }

    //header with sort and currency spinners
    static class VHHeader extends RecyclerView.ViewHolder {
        SearchableSpinner headerSpinner;
        SearchableSpinner headerCurrency;
        Button search_filter;
        /**
         * True until the sort spinner's first selection callback, which Android fires for the
         * initial selection after layout; that callback is skipped so building the header does not
         * reload data.
         */
        Boolean checkFirst = true;

        public VHHeader(final View itemView) {
            super(itemView);
            // Reads the static adapter context, so an adapter must have been constructed before
            // this header is created.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

            headerSpinner = itemView.findViewById(R.id.sort_spinner);
            headerCurrency = itemView.findViewById(R.id.currency_spinner);
            //list header
            //sort by
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(itemView.getContext(), R.array.sort_city, R.layout.spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            headerSpinner.setTitle("");
            headerSpinner.setPositiveButton("أغلاق");
            headerSpinner.setAdapter(adapter);
            //set the last selected city position
            headerSpinner.setSelection(GlobalListActivity.cityPosationPublic);

            //currencies
            ArrayAdapter<CharSequence> currenciesAdapter = ArrayAdapter.createFromResource(itemView.getContext(), R.array.currency_array, R.layout.spinner_item);
            currenciesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            headerCurrency.setTitle("");
            headerCurrency.setPositiveButton("أغلاق");
            headerCurrency.setAdapter(currenciesAdapter);
            // The currency spinner starts at the stored index, defaulting to 0.
            headerCurrency.setSelection(sharedPreferences.getInt("currency", 0));

            //search button
            search_filter = itemView.findViewById(R.id.search_filter);
            search_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //go to search page
                    Intent i = new Intent(v.getContext(), SearchActivity.class);
                    v.getContext().startActivity(i);
                }
            });

            //check selected currency
            headerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    //save the changes
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    SharedPreferences.Editor ed = sharedPreferences.edit();
                    // Saves the spinner position as the currency index, so picking the second
                    // entry stores 1 and cards then show getPriceSAR; notifying the activity's
                    // adapter below rebinds every card with the new price.
                    ed.putInt("currency", position);
                    ed.apply();

                    //change the view
                    GlobalListActivity activity = (GlobalListActivity) parent.getContext();

                    activity.adapter.notifyDataSetChanged();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }

            });

            headerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only selections made after the first callback reach this block.
                    if (!checkFirst) {
                        Object item = parent.getItemAtPosition(position);
                        GlobalListActivity activity = (GlobalListActivity) parent.getContext();

                        //clear the list and items
                        GlobalListActivity.sortDataOn = false;
                        // The list is cleared and the adapter notified before fetching, so old
                        // cards disappear before new results arrive.
                        GlobalListActivity.listSuperHeroes.clear();

                        //update adapter
                        GlobalListActivity.adapter.notifyDataSetChanged();

                        //start sort
                        GlobalListActivity.sortType = (String) item;
                        // The chosen label string becomes the sort type passed to getData, the
                        // request counter restarts at 1, and the position is kept for the next
                        // header build.
                        GlobalListActivity.requestCount = 1;
                        GlobalListActivity.cityPosationPublic = position;

                        //get data based on sort
                        activity.getData(GlobalListActivity.sortType);
                    }
                    //down the switch
                    checkFirst = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
        }
    }
}
