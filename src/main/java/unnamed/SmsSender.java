package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends CommTask {

    private String address;
    private String text;

    public SmsSender(String address, String text) {
        this.address = address;
        this.text = text;
    }

    @Override
    public final void doWork() throws IOException {
        Nemo.log.info("Sending message \"" + text + "\" to " + address);
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + address);
        try {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
        } finally {
            // Closed in finally so that a failed send still releases the connection, while the
            // IOException itself passes to the caller.
            connection.close();
        }
    }
}
