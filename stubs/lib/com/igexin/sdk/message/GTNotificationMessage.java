package com.igexin.sdk.message;

/**
 * Stand-in for Getui's notification message.
 */
public class GTNotificationMessage {
    private final String messageId;

    /**
     * Holds only the message id, whereas Getui's notification message also carries its title and
     * content.
     */
    public GTNotificationMessage(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
