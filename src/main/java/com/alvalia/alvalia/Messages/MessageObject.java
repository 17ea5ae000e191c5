/*
 * Holds one chat message as MessagesActivity parses it: the text, the sender id and the date, all
 * kept as strings.
 */
package com.alvalia.alvalia.Messages;

public class MessageObject {

    private String message;
    private String senderId;
    private String date;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
