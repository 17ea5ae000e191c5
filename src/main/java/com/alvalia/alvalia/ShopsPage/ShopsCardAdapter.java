/*
 * Feeds a RecyclerView whose position 0 is a sort header and whose other positions are shops, so a
 * shop's list index is always its adapter position minus one. getItemViewType picks the type from
 * the position, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only
 * shop rows from the list it was given. The item holder opens a detail screen on a card click,
 * reading ShopsPageActivity.listShopsItems. The header holder's two spinners reset the activity's
 * shared static paging state and ask it to load again from page 0. Both holders cast their view
 * context to ShopsPageActivity, so the adapter works only inside that activity.
 */
package com.alvalia.alvalia.ShopsPage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alvalia.alvalia.GlobalList.GlobalListActivity;
import com.alvalia.alvalia.R;
import com.alvalia.alvalia.SearchableSpinner.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;

// this is a multi types adapter , there is a header for sort option for example and items at the same RecyclerView
public class ShopsCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned for position 0 only; onCreateViewHolder branches on it, so it must differ from
     * TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static Context context;

    List<ShopsItem> shopsItems = new ArrayList<>();
    ShopsHeader shopsHeader;

    /**
     * The list is kept by reference, so shops the activity adds to the same list show up after
     * notifyDataSetChanged; the header object is stored but not read in this class.
     */
    public ShopsCardAdapter(ShopsHeader shopsHeader, List<ShopsItem> shopsItems, Context mContext) {
        this.shopsHeader = shopsHeader;
        this.shopsItems = shopsItems;
        context = mContext;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_HEADER gets the shop item layout.
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shops_header, parent, false);
            return new VHHeader(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shops_item, parent, false);
            return new VHItem(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header holders need no binding here; their spinners are set up once in the VHHeader
        // constructor.
        if (holder instanceof VHItem) {
            // Position 0 is the header, so adapter position 3 shows shopsItems index 2.
            ShopsItem currentItem = shopsItems.get(position - 1);
            VHItem VHitem = (VHItem) holder;
            // Picasso loads the photo asynchronously into the holder's image and shows noshopimage
            // if the load fails.
            Picasso.get()
                    .load(currentItem.getPhoto())
                    .error(R.drawable.noshopimage)
                    .into(VHitem.shops_image);
            VHitem.shops_name.setText(currentItem.getName());
            VHitem.shops_count.setText(currentItem.getCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still gives a count of 1 and the header
        // stays visible.
        return shopsItems.size() + 1;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public static class VHItem extends RecyclerView.ViewHolder {

        public ImageView shops_image;
        public TextView shops_name;
        public TextView shops_count;


        public VHItem(View v) {
            super(v);
            shops_image = v.findViewById(R.id.shops_image);
            shops_name = v.findViewById(R.id.shops_name);
            shops_count = v.findViewById(R.id.shops_count);
            // The cast needs the item view to be inflated with a ShopsPageActivity context; the
            // reference is kept for building the Intent on click.
            final ShopsPageActivity activity = (ShopsPageActivity) v.getContext();

            CardView card = v.findViewById(R.id.shopsItemCard);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Rejects NO_POSITION (-1) during layout changes, the header at 0, and
                    // anything past the list; with 10 shops only positions 1 to 10 pass.
                    if (pos < 1 || pos > ShopsPageActivity.listShopsItems.size()) {
                        return;
                    }
                    // Reads the activity's static list rather than shopsItems; both are the same
                    // list, because the activity builds the adapter with it.
                    ShopsItem detailedAd = ShopsPageActivity.listShopsItems.get(pos-1); // -1 for make up with header
                    String shopId = detailedAd.getID();
                    String shopName = detailedAd.getName();
                    String shopUrl = detailedAd.getShopUrl();

                    // The static page marker is set before the activity starts, next to the three
                    // extras holding the shop's id, name and url.
                    GlobalListActivity.currentSelectedPage = "ShopsInner";
                    Intent intent = new Intent(activity,GlobalListActivity.class);
                    intent.putExtra("shopId",shopId);
                    intent.putExtra("shopName",shopName);
                    intent.putExtra("shopUrl",shopUrl);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    static class VHHeader extends RecyclerView.ViewHolder {
        SearchableSpinner headerSpinner;
        SearchableSpinner sortCity;
        /**
         * The first onItemSelected call, which a spinner makes for its initial item, is swallowed
         * by these flags so creating the header does not reload the list.
         */
        Boolean checkFirst = true;
        Boolean checkFirstCity = true;
        public VHHeader(View itemView) {
            super(itemView);
            headerSpinner = itemView.findViewById(R.id.sort_spinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(itemView.getContext(),
                    R.array.sort_shops_array, R.layout.spinner_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Sets the label of the searchable dialog's positive button.
            headerSpinner.setPositiveButton("أغلاق");

            headerSpinner.setAdapter(adapter);

             sortCity = itemView.findViewById(R.id.sort_city);

            ArrayAdapter<CharSequence> cityAdapter = ArrayAdapter.createFromResource(itemView.getContext(),
                    R.array.sort_shops_city, R.layout.spinner_item);

            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sortCity.setPositiveButton("أغلاق");

            sortCity.setAdapter(cityAdapter);

            // sort by
            headerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Reset order matters: sortDataOn false blocks scroll-triggered loads, the
                    // list is cleared and the adapter notified so old rows vanish, the new sort
                    // index is stored, and requestCount 0 makes getData ask for page 0 and then
                    // advance to 1.
                    if (!checkFirst) {
                        ShopsPageActivity context = (ShopsPageActivity) parent.getContext();
                        ShopsPageActivity.sortDataOn = false;
                        ShopsPageActivity.listShopsItems.clear();
                        ShopsPageActivity.adapter.notifyDataSetChanged();
                        ShopsPageActivity.sortType = position;
                        ShopsPageActivity.requestCount = 0;
                        context.getData(ShopsPageActivity.sortType,ShopsPageActivity.city);
                    }
                    checkFirst = false;
                }

                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            //  sort by city

            sortCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (!checkFirstCity) {
                        ShopsPageActivity context = (ShopsPageActivity) parent.getContext();
                        ShopsPageActivity.sortDataOn = false;
                        ShopsPageActivity.listShopsItems.clear();
                        ShopsPageActivity.adapter.notifyDataSetChanged();
                        // The selected entry's text becomes the city filter and is stored before
                        // getData so the new request carries it.
                        ShopsPageActivity.city = parent.getItemAtPosition(parent.getSelectedItemPosition()).toString();
                        ShopsPageActivity.requestCount = 0;
                        context.getData(ShopsPageActivity.sortType,ShopsPageActivity.city);
                    }
                    checkFirstCity = false;
                }

                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

        }

    }
}
