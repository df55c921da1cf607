package io.rong.imlib.model;

import java.util.Locale;

/**
 * Stand-in for the RongCloud IM conversation (not served by any registry): a conversation type and a
 * target id. A type's name is its constant's name in lower case, the form used in "rong://" URIs.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE(1), DISCUSSION(2), GROUP(3), SYSTEM(4), CUSTOMER_SERVICE(5), APP_PUBLIC_SERVICE(6), PUBLIC_SERVICE(7);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private ConversationType conversationType;
    private String targetId;

    public static Conversation obtain(ConversationType conversationType, String targetId, String title) {
        Conversation conversation = new Conversation();
        conversation.conversationType = conversationType;
        conversation.targetId = targetId;
        return conversation;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
