package unnamed;

import com.zensavia.nemo.Nemo;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * A <code>CommTask</code> instance that represents an action to be
 * performed upon an arrival of an incoming SMS notification message.
 * 
 */
public final class SmsReceiveTask extends CommTask {
    /** Notification connection associated with the read operation. */
    private MessageConnection connection;

    /** Initializes a new <code>SmsReceiveTask</code> instance with the specified parameters. */
    public SmsReceiveTask(MessageConnection connection) {
        this.connection = connection;
    }
    
    
    /** Executes the receive task. */
    public final void doWork() {
        try {
            Message message = connection.receive();
            String data = null;
            
            if (message instanceof TextMessage) {
                data = ((TextMessage)message).getPayloadText();
            }
            
            if (message instanceof BinaryMessage) {
                data = new String(((BinaryMessage)message).getPayloadData(), "UTF-8");
            }
            
            // Store and process the message
            Nemo.settings.put("system-sms-notification", data);
            Nemo.progress.requestFlag((short) 14);
        }
        catch (Throwable e) { throw sneakyThrow(e); }
    }
    
    /** Rethrows the specified exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
