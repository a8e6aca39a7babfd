// Stand-in for ChatKit's IUser: a message's sender.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
