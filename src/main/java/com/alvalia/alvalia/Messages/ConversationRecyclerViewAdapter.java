/*
 * Binds a list of ConversationObject entries to rows inflated from conversation_layout, each
 * wrapped in a ConversationViewHolders. The list passed in is kept by reference. The activity
 * appends pages to that same list and then calls notifyDataSetChanged, and getItemCount reads the
 * current size each time.
 */
package com.alvalia.alvalia.Messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.alvalia.alvalia.R;

import java.util.ArrayList;
import java.util.List;

public class ConversationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<ConversationObject> conversationsList = new ArrayList<>();

    private Context context;

    public ConversationRecyclerViewAdapter(List<ConversationObject> conversationsList , Context context){

        this.conversationsList = conversationsList;
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_layout,null);

        return new ConversationViewHolders(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ConversationObject conversationsObject = conversationsList.get(position);

        ConversationViewHolders MessageView = (ConversationViewHolders) holder;

        Log.d("itemP", conversationsObject.getConversationLastMessage() + " test");

        MessageView.date.setText(conversationsObject.getConversationDate());
        MessageView.username.setText(conversationsObject.getConversationUsername());
        MessageView.lastMessage.setText(conversationsObject.getConversationLastMessage());

        // Picasso loads the image URL asynchronously and puts the logo drawable into the row if
        // loading fails.
        Picasso.get().load(conversationsObject.getConversationImage())
                .error(R.drawable.logo).into(MessageView.image);

        // The marker uses INVISIBLE rather than GONE, so the row keeps the same layout space
        // whether it is shown or hidden.
        if(conversationsObject.getConversationSeen().equals("1")){

            MessageView.conversationSeen.setVisibility(View.VISIBLE);

        }else{

            MessageView.conversationSeen.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    public int getItemCount() {
        return conversationsList.size();
    }

    /**
     * The id equals the row position, not the conversation id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is reported as its own view type, so a holder created for one row is only
     * reused for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
