package com.prilano.marketing.utils;

import com.google.common.base.Strings;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.net.HttpUrlConnectionFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

@Singleton
public class HttpUtils {

    @Inject
    HttpUrlConnectionFactory _httpFactory;

    @Inject
    public HttpUtils() {
        // No-op
    }

    /**
     * Only 2xx is success. 3xx counts as neither success nor error.
     */
    public static boolean isHttpSuccessful(int statusCode) {
        return (statusCode >= 200 && statusCode < 300);
    }

    /**
     * Covers both client (4xx) and server (5xx) errors.
     */
    public static boolean isHttpError(int statusCode) {
        return (statusCode >= 400 && statusCode < 600);
    }

    /**
     * Other 2xx codes, such as 200, mean the full body was sent from the start.
     */
    public static boolean canSupportRange(int statusCode) {
        // 206 Partial Content means the server honoured the requested range
        return (statusCode == HttpURLConnection.HTTP_PARTIAL);
    }

    /**
     * Generate an HTTP GET connection
     *
     * @param urlString
     *        The HTTP request URL
     * @param queryParams
     *        The query parameters
     * @param offset
     *        The start index of range header, valid values are greater than zero
     * @return {@code HttpURLConnection} The connection object
     */
    public HttpURLConnection createConnection(String urlString,
        List<NameValuePair> queryParams,
        long offset) {
        // forceContentRange is true here, so a Range header is sent even at offset 0, as
        // "bytes=0-".
        return createConnection(urlString, queryParams, null, null, null, "GET",
            offset, true);
    }

    /**
     * Create an HTTP GET connection
     *
     * @param urlString
     *        The HTTP request URL
     * @param formParams
     *        The parameters including query and encoded in the request message body
     * @return {@code HttpURLConnection} The http connection
     */
    public HttpURLConnection createConnection(String urlString,
        List<NameValuePair> formParams) {
        // Because the method is GET, non-empty form parameters end up in the query string, not in
        // a body.
        return createConnection(urlString, null, formParams, "GET");
    }

    /**
     * Create an HTTP connection with HTTP headers
     *
     * @param urlString
     *        The HTTP request URL
     * @param queryParams
     *        The query parameters added to URL
     * @param formParams
     *        The parameters encoded in the request message content
     * @param headers
     *        The HTTP headers of this connection
     * @param method
     *        The HTTP method for the connection
     * @return {@code HttpURLConnection} The http connection
     */
    public HttpURLConnection createConnection(String urlString,
        List<NameValuePair> queryParams,
        List<NameValuePair> formParams,
        List<Header> headers,
        String method) {
        // Offset 0 with no forced range sends no Range header.
        return createConnection(urlString, queryParams, formParams, headers, method, 0);
    }
    
    public HttpURLConnection createConnection(String urlString,
            List<NameValuePair> queryParams,
            List<NameValuePair> formParams,
            String method) {
        return createConnection(urlString, queryParams, formParams, method, 0);
    }

    /**
     * Create an HTTP connection
     *
     * @param urlString
     *        The HTTP request URL
     * @param queryParams
     *        The query parameters added to URL
     * @param formParams
     *        The parameters including query and encoded in the request message body, these
     *        parameters will be added to query parameters if it is not a POST request
     * @param method
     *        The HTTP method for the connection
     * @param offset
     *        The start index of range header, valid values are greater than zero
     * @return {@code HttpURLConnection} The http connection
     */
    public HttpURLConnection createConnection(String urlString,
                                              List<NameValuePair> queryParams,
                                              List<NameValuePair> formParams,
                                              String method,
                                              long offset) {
        return createConnection(urlString, queryParams, formParams, null, method, offset );
    }
    
    /**
     * method must not be null, since equals is called on it. POST, or an empty form, keeps the
     * form as the body. Otherwise the form moves into the URL and the body is empty.
     */
    public HttpURLConnection createConnection(String urlString,
            List<NameValuePair> queryParams,
            List<NameValuePair> formParams,
            List<Header> headers,
            String method,
            long offset) {

		// Only POST requests send form parameters in the body; for any other
		// method they are moved to the query parameters
		if (method.equals("POST")
			|| formParams == null
			|| formParams.isEmpty()) {
			// For a non-POST method this branch is reached only with null or empty formParams,
			// which encode to "", so no body is written.
			String formParamsString = encodeUrlParameters(formParams);
			return createConnection(urlString, queryParams, formParamsString, headers, method, offset);
		}else{
			List<NameValuePair> params = new ArrayList<>();
			// Form parameters precede query parameters in the URL, and duplicate names are all
			// kept.
			params.addAll(formParams);
			if (queryParams != null) {
				params.addAll(queryParams);
			}
			return createConnection(urlString, params, "", headers, method, offset);
		}
	}

	/**
	 * Create an HTTP connection with custom headers and encoded parameters
	 * @param urlString
	 *        The HTTP request URL
	 * @param queryParams
	 *        The query parameters added to URL
	 * @param formParamsString
	 *        An encoded request parmeter string
	 * @param headers
	 *        HTTP custom headers
	 * @param method
	 *        The HTTP method for the connection
	 * @param offset
	 *        The start index of range header, valid values are greater than zero
	 * @return {@code HttpURLConnection} The http connection
	 */

	public HttpURLConnection createConnection(String urlString,
                                              List<NameValuePair> queryParams,
                                              String formParamsString,
                                              List<Header> headers,
                                              String method,
                                              long offset) {
		// Defaults the body content type to URL-encoded form data.
		return createConnection(urlString, queryParams, formParamsString, headers,
				URLEncodedUtils.CONTENT_TYPE, method, offset);
	}

    /**
     * Create an HTTP connection
     *
     * @param urlString
     *        The HTTP request URL
     * @param queryParams
     *        The query parameters added to URL
     * @param formParamsString
     *        An encoded request parmeter string
     * @param headers
     *        HTTP custom headers
     * @param contentType
     *        Some of the headers content-type
     * @param method
     *        The HTTP method for the connection
     * @param offset
     *        The start index of range header, valid values are greater than zero
     * @return {@code HttpURLConnection} The http connection
     */
	public HttpURLConnection createConnection(String urlString,
                                              List<NameValuePair> queryParams,
                                              String formParamsString,
                                              List<Header> headers,
                                              String contentType,
                                              String method,
                                              long offset) {
		// Every public overload that reaches here leaves forceContentRange false, so Range is sent
		// only for a positive offset.
		return createConnection( urlString, queryParams, formParamsString, headers, contentType, method, offset, false );
	}

    private HttpURLConnection createConnection(String urlString,
                                               List<NameValuePair> queryParams,
                                               String formParamsString,
                                               List<Header> headers,
                                               String contentType,
                                               String method,
                                               long offset,
                                               boolean forceContentRange) {

        // Logs the URL before the query string is appended.
        DpsLog.v(DpsLogCategory.NETWORK, "URL connect: %s", urlString);

        String queryParamString = encodeUrlParameters(queryParams);

        String qs;
        if( null != queryParamString && !queryParamString.isEmpty()) {
            qs = "?" + queryParamString;
        }
		else
		{
			qs = "";
		}

        // The factory may return null. That null is returned to the caller without any setup.
        HttpURLConnection connection = _httpFactory.createConnection(urlString + qs);
        OutputStream os = null;

        if (connection != null) {
            try {
                // Timeouts are in milliseconds: 10 s to connect, 60 s between reads.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(60000);
                connection.setRequestMethod(method);

                if(offset > 0 || forceContentRange) {
                    // Open-ended range, e.g. offset 1024 gives "bytes=1024-".
                    connection.addRequestProperty("Range", "bytes="+offset+"-");
                }

                // Applying the custom headers
                if (headers != null) {
                    for (Header header : headers) {
                        // addRequestProperty keeps existing values, so a custom header with an
                        // existing name is added alongside the earlier one.
                        connection.addRequestProperty(header.getName(), header.getValue());
                    }
                }

                if (!Strings.isNullOrEmpty(formParamsString)) {
                    if (Strings.isNullOrEmpty(contentType)) {
                        contentType = URLEncodedUtils.CONTENT_TYPE;
                    }
                    // Output is enabled only for a non-empty body. It has to be set before
                    // getOutputStream is called.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    // Counts bytes in the platform default charset, the same encoding the write
                    // below uses, so the length matches what is sent.
                    connection.setRequestProperty("Content-Length", "" + Integer.toString(formParamsString.getBytes().length));

                    // getOutputStream connects, so every request property has to be set before
                    // this line.
                    os = connection.getOutputStream();

                    os.write(formParamsString.getBytes());
                    // On success the stream is flushed but left open; it is closed only after an
                    // IOException.
                    os.flush();
                }
            } catch (IOException e) {
                // The connection is still returned after an IOException, in whatever state it
                // reached.
                DpsLog.e(DpsLogCategory.DISTRIBUTION, e);

                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e1) {
                    DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
                }
            }
        }

        return connection;
    }

    public String encodeUrlParameters(List<NameValuePair> params) {
        // A null list gives "". Otherwise pairs are UTF-8 encoded and joined with "&", e.g. a=1
        // and b="x y" give "a=1&b=x+y".
        return (params != null ? URLEncodedUtils.format(params, "utf-8") : "");
    }

}
