// Stand-in for the chat SDK (not served): conversation types.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType { PRIVATE, SYSTEM }
}
