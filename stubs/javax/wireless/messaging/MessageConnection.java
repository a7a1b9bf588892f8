// Stand-in for the Wireless Messaging API (JSR-120) MessageConnection, which no registry serves.
// The host has no sms: connection, so Connector.open never returns one and sending always fails.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
