package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PingTask extends CommTask
{

    public PingTask(String s)
    {
        url = s;
    }

    public final void doWork() throws IOException
    {
        HttpConnection httpconnection = null;
        try
        {
            Nemo.log.info((new StringBuffer()).append("Making request to ").append(url).toString());
            httpconnection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
            httpconnection.setRequestMethod("HEAD");
            int i = httpconnection.getResponseCode();
            Nemo.log.info((new StringBuffer()).append("Server returned: ").append(i).toString());
        }
        finally
        {
            if(httpconnection != null)
                httpconnection.close();
        }
    }

    private String url;
}
