/*
 * Stand-in for a device's SMS transport (JSR-120), which no registry serves. MicroEmulator's Connector
 * opens "sms://..." through this class. It is an in-process loopback: a connection opened as
 * "sms://:PORT" listens on PORT; a message sent to "sms://ADDRESS:PORT" is queued there and its
 * MessageListener is told. A message to a port nobody listens on is printed to standard output.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /** Listening connections by port. */
    private static final Hashtable listening = new Hashtable();

    private String address;

    private String port;

    private final Vector queue = new Vector();

    private MessageListener listener;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        int colon = name.lastIndexOf(':');
        connection.port = colon > "sms://".length() - 1 ? name.substring(colon + 1) : null;
        if (name.startsWith("sms://:")) {
            synchronized (listening) {
                if (listening.containsKey(connection.port)) {
                    throw new IOException("Port " + connection.port + " is already in use");
                }
                listening.put(connection.port, connection);
            }
        }
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Unsupported message type " + type);
        }
        return new Text(address);
    }

    public void send(Message message) throws IOException {
        String text = ((TextMessage) message).getPayloadText();
        Connection target = port == null ? null : (Connection) listening.get(port);
        if (target == null) {
            System.out.println("SMS to " + address + ": " + text);
            return;
        }
        Text delivered = new Text("sms://" + address.substring("sms://".length(), address.lastIndexOf(':')));
        delivered.setPayloadText(text);
        MessageListener notified;
        synchronized (target.queue) {
            target.queue.addElement(delivered);
            target.queue.notifyAll();
            notified = target.listener;
        }
        if (notified != null) {
            notified.notifyIncomingMessage(target);
        }
    }

    public Message receive() throws IOException {
        synchronized (queue) {
            while (queue.isEmpty()) {
                if (listening.get(port) != this) {
                    throw new InterruptedIOException("Connection closed");
                }
                try {
                    queue.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException(e.toString());
                }
            }
            Message message = (Message) queue.elementAt(0);
            queue.removeElementAt(0);
            return message;
        }
    }

    public void setMessageListener(MessageListener listener) {
        synchronized (queue) {
            this.listener = listener;
        }
    }

    public void close() {
        if (port != null) {
            synchronized (listening) {
                if (listening.get(port) == this) {
                    listening.remove(port);
                }
            }
        }
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    private static final class Text implements TextMessage {
        private final String address;

        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
