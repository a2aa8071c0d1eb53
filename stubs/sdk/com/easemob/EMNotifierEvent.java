/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): one chat event, its kind
 * and what it concerns (the message, or the name of the conversation).
 */
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        /** A message came in; the data is the EMMessage. */
        EventNewMessage,
        /** A message was sent or a conversation cleared or deleted; the data is the message or the conversation's name. */
        EventConversationListChanged
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
