// Stand-in for the chat SDK (not served): base of message payloads.
package io.rong.imlib.model;

public abstract class MessageContent implements java.io.Serializable {}
