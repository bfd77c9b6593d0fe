/*
 * Chat participant model for ChatKit's IUser: the constructor fixes the id, name and avatar, and
 * the id and avatar are read back through the getters.
 */
package com.seltaLix.stdachievements.Messages;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A chat participant. The id is the user's uid.
 */
public class Author implements IUser {

    private String id, name, avatar;

    public Author(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
