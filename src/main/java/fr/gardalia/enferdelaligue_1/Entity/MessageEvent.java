package fr.gardalia.enferdelaligue_1.Entity;

/**
 * Cette classe représente un évènement portant un message.
 */
public class MessageEvent {
    /**
     * Final, so the message cannot change after construction.
     */
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
