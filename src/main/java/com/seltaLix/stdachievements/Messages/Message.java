package com.seltaLix.stdachievements.Messages;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * One chat message, with the field names of a message document.
 */
public class Message implements IMessage {
    // The same strings as MessageDetails, so both classes address the same data.
    public static final String MESSAGES_KEY = MessageDetails.MESSAGES_KEY;
    public static final String MESSAGES_ISREADED = MessageDetails.MESSAGES_ISREADED;
    public static final String MESSAGES_FROM = "from";
    public static final String MESSAGES_BODY = "body";
    public static final String MESSAGES_TIME = "time";

    private String id, text;
    private Author user;
    private Date createdAt;

    public Message(String id, String text, Author user, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Author getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }
}
