/*
 * Shows a chat's messages in a RecyclerView, one message_item row each, and puts each bubble on
 * the end or start side by whether its sender id equals the stored userId. onCreateViewHolder
 * inflates a row, and MessageViewHolder looks up its three views once. onBindViewHolder then fills
 * the text and date and picks the side and colours. The list is kept by reference, so later
 * changes to it reach the screen only after the caller notifies the adapter.
 */
package com.alvalia.alvalia.Messages;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalia.alvalia.R;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {

    private List<MessageObject> messagesList;
    // the stored userId: messages sent by it are the user's own
    private String userId;

    public MessagesAdapter(List<MessageObject> messagesList, String userId) {
        this.messagesList = messagesList;
        this.userId = userId;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // The position is always below getItemCount, which is the size of this same list.
        MessageObject messageObject = messagesList.get(position);
        holder.message.setText(messageObject.getMessage());
        holder.date.setText(messageObject.getDate());
        // The comparison is called on the message's sender id, so a null userId never matches and
        // every message then goes to the start side.
        if (messageObject.getSenderId().equals(userId)) {
            // own message: at the end side, in the app's colour
            holder.layout.setGravity(Gravity.END);
            holder.message.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
            holder.message.setTextColor(Color.WHITE);
        } else {
            // Each branch sets the gravity and both colours because holders are recycled, so a row
            // left unset would keep the previous message's side and colours.
            holder.layout.setGravity(Gravity.START);
            holder.message.setBackgroundColor(Color.parseColor("#E0E0E0"));
            holder.message.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    /**
     * Caches the row's views so that findViewById runs once per inflated row, not on every bind.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView message;
        TextView date;

        MessageViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.messageItemLayout);
            message = itemView.findViewById(R.id.messageText);
            date = itemView.findViewById(R.id.messageDate);
        }
    }
}
