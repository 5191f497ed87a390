/*
 * Communication task that sends an HTTP HEAD request to its URL and logs the status code without
 * reading a body. The connection is opened read-write with timeout exceptions enabled and is
 * closed in finally. Any IOException propagates to the caller.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PingTask extends CommTask
{

    public PingTask(String url)
    {
        this.url = url;
    }

    public final void doWork() throws IOException
    {
        HttpConnection connection = null;
        try
        {
            Nemo.log.info("Making request to " + url);
            connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
            // HEAD asks only for headers, which is enough to obtain the status.
            connection.setRequestMethod("HEAD");
            int status = connection.getResponseCode();
            Nemo.log.info("Server returned: " + status);
        }
        finally
        {
            if(connection != null)
                connection.close();
        }
    }

    private String url;
}
