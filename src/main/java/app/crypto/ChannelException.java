/*
 * Checked exception the channel classes throw for rejected input.
 */
package app.crypto;

public final class ChannelException extends Exception {

    public ChannelException() {
        super();
    }

    public ChannelException(String message) {
        super(message);
    }
}
