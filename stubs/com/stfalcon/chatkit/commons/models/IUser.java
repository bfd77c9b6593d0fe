// Stand-in for ChatKit's IUser (com.stfalcon.chatkit), limited to what the project calls.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getAvatar();
}
