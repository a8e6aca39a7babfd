/*
 * Implements the chat library's user interface over three public fields. The empty constructor
 * allows field-by-field mapping from stored data, and the full one builds a sender in code.
 */
package com.melsatra.jcp.Models;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * Sender of a chat message.
 */
public class ChatUser implements IUser {

    public String id;
    public String name;
    public String avatar;

    public ChatUser() {
    }

    public ChatUser(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
