// Stand-in for the Wireless Messaging API (JSR-120) TextMessage, which no registry serves.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
