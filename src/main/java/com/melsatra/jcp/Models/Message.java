/*
 * Implements the chat library's message interface over public fields, with the sender nested as a
 * ChatUser. getCreatedAt derives the creation Date from the stored long instead of keeping a Date
 * field.
 */
package com.melsatra.jcp.Models;

import com.google.firebase.database.Exclude;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * A chat message, stored under its id. The time is kept as epoch milliseconds and handed to the
 * chat list as a Date.
 */
public class Message implements IMessage {

    public String id;
    public String text;
    public long timestamp;
    public String imageUrl;
    public ChatUser user;

    public Message() {
    }

    public Message(String id, String text, long timestamp, String imageUrl, ChatUser user) {
        this.id = id;
        this.text = text;
        this.timestamp = timestamp;
        this.imageUrl = imageUrl;
        this.user = user;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public ChatUser getUser() {
        return user;
    }

    @Exclude
    @Override
    public Date getCreatedAt() {
        return new Date(timestamp);
    }
}
