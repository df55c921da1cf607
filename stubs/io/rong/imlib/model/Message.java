/*
 * Holds only the id, conversation type, target id, direction and content, unlike the SDK's
 * Message, which also carries sender id, sent and received times; the id stays 0 until a sender
 * sets it.
 */
package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM message (not served by any registry): a content sent to or received from
 * a conversation.
 */
public class Message {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    private int messageId;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageDirection messageDirection;
    private MessageContent content;

    public static Message obtain(String targetId, Conversation.ConversationType conversationType, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = conversationType;
        message.content = content;
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public MessageContent getContent() {
        return content;
    }
}
