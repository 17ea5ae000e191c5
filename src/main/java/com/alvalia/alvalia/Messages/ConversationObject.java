/*
 * Holds one conversation row as parsed from the server, with every field stored as a String,
 * including the date, seen flag and item id. ConversationsActivity.parseData fills one per JSON
 * element. The adapter reads the text, image and seen values for display, and the view holder
 * reads the id, username and item id when a row is tapped.
 */
package com.alvalia.alvalia.Messages;

public class ConversationObject {

    private String lastMessage;
    private String date;
    private String username;
    private String conversationId;
    private String image;
    /**
     * The adapter shows the seen marker only when this equals "1"; any other value hides it.
     */
    private String seen;
    private String itemId;

    public String getConversationLastMessage() {
        return lastMessage;
    }

    public void setConversationLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }


    public String getConversationUsername() {
        return username;
    }

    public void setConversationUsername(String username) {
        this.username = username;
    }

    public String getConversationDate() {
        return date;
    }

    public void setConversationDate(String date) {
        this.date = date;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationImage() {
        return image;
    }

    public void setConversationImage(String image) {
        this.image = image;
    }

    public String getConversationSeen() {
        return seen;
    }

    public void setConversationSeen(String seen) {
        this.seen = seen;
    }

    public String getConversationItemId() {
        return itemId;
    }

    public void setConversationItemId(String itemId) {
        this.itemId = itemId;
    }

}
