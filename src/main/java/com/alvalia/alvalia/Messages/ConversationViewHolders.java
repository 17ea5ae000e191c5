/*
 * Holds the views of one conversation row and opens the message screen when the row is tapped. The
 * constructor registers the holder as the row's click listener and looks up the views the adapter
 * fills. On a click it takes the conversation at the holder's adapter position from
 * ConversationsActivity's static list. It then starts MessagesActivity with the conversation id,
 * username and item id as extras.
 */
package com.alvalia.alvalia.Messages;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalia.alvalia.R;

public class ConversationViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView username;
    public TextView lastMessage;

    public TextView date;
    public ImageView image;

    public ImageView conversationSeen;

    public ConversationViewHolders(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);

        username = itemView.findViewById(R.id.conversationUsername);
        lastMessage = itemView.findViewById(R.id.conversationLastMessage);
        date = itemView.findViewById(R.id.conversationDate);
        image = itemView.findViewById(R.id.conversationImage);
        conversationSeen = itemView.findViewById(R.id.conversationSeen);

    }

    @Override
    public void onClick(View v) {

        // The cast requires the row's context to be a ConversationsActivity; any other context
        // makes it throw ClassCastException.
        ConversationsActivity context = (ConversationsActivity)itemView.getContext();

        int position = getAdapterPosition();

        // The static list is the same object the adapter binds from, so the adapter position
        // indexes the tapped conversation.
        ConversationObject convObject = ConversationsActivity.conversationsList.get(position);

        String convId = convObject.getConversationId();
        String userName = convObject.getConversationUsername();

        String itemId = convObject.getConversationItemId();

        Intent messageIntent = new Intent(v.getContext(), MessagesActivity.class);

        // The extras are stored under these string keys, which the receiving activity has to use
        // to read them.
        messageIntent.putExtra("convId", convId);
        messageIntent.putExtra("username",userName);
        messageIntent.putExtra("itemId",itemId);
        v.getContext().startActivity(messageIntent);

    }
}
