// Stand-in for ChatKit's IMessage (com.stfalcon.chatkit), limited to what the project calls.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getText();

    IUser getUser();

    Date getCreatedAt();
}
