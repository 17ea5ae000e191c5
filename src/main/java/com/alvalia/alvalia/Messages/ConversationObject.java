package com.alvalia.alvalia.Messages;

public class ConversationObject {

    private String lastMessage;
    private String date;
    private String username;
    private String userId;
    private String image;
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

    public void setConversationUsername(String lastMessage) {
        this.username = lastMessage;
    }

    public String getConversationDate() {
        return date;
    }

    public void setConversationDate(String lastMessage) {
        this.date = lastMessage;
    }

    public String getConversationId() {
        return userId;
    }

    public void setConversationId(String lastMessage) {
        this.userId = lastMessage;
    }

    public String getConversationImage() {
        return image;
    }

    public void setConversationImage(String lastMessage) {
        this.image = lastMessage;
    }

    public String getConversationSeen() {
        return seen;
    }

    public void setConversationSeen(String lastMessage) {
        this.seen = lastMessage;
    }

    public String getConversationItemId() {
        return itemId;
    }

    public void setConversationItemId(String itemId) {
        this.itemId = itemId;
    }

}
