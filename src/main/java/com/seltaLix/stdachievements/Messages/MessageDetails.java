package com.seltaLix.stdachievements.Messages;

/**
 * Names of the messages subcollection under a conversation document and of its read flag.
 */
public class MessageDetails {
    public static final String MESSAGES_KEY = "messages";
    public static final String MESSAGES_ISREADED = "isread";
}
