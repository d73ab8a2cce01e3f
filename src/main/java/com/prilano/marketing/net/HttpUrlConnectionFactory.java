/*
 * Opens an HttpURLConnection for a URL string, logging and returning null instead of throwing when
 * the URL is malformed or opening fails.
 */
package com.prilano.marketing.net;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

/*
 File Name: HttpUrlConnectionFactory.java

 Abstract:
   A factory that opens HttpURLConnection instances; returns null on failure.

 */
@Singleton
public class HttpUrlConnectionFactory
{
    @Inject
	public HttpUrlConnectionFactory()
	{
	}

    /**
     * Callers must check for null: for example, "not a url" fails in the URL constructor and
     * yields null.
     */
    public HttpURLConnection createConnection(String endPoint)
    {
        HttpURLConnection connection = null;

        try
        {
            URL url = new URL(endPoint);
            // The cast requires an http or https URL; other schemes raise a ClassCastException,
            // which neither catch handles.
            connection = (HttpURLConnection) url.openConnection();
        }
        catch (MalformedURLException e)
        {
        	DpsLog.e(DpsLogCategory.NETWORK, e);
	        connection = null;
        }
        catch (IOException e)
        {
        	DpsLog.e(DpsLogCategory.NETWORK, e);
	        connection = null;
        }

        return connection;
    }
}
