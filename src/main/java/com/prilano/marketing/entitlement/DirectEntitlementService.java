/*
 * Performs the credential sign-in call. getToken checks its inputs, reads the service version and
 * endpoint from SettingsService, and builds query parameters and an optional XML body. It opens
 * the connection through HttpUtils and, when HttpUtils.isHttpSuccessful accepts the status, hands
 * the response stream to DirectEntitlementParser. Missing input, a missing endpoint, no connection
 * or a failed status are logged and reported through a DirectEntitlementResponse, while I/O and
 * parser exceptions propagate. Any connection that was created is disconnected before the method
 * returns or throws.
 */
package com.prilano.marketing.entitlement;

import com.google.common.base.Strings;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.HttpUtils;
import com.prilano.marketing.utils.UriUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * The four fields are set once by the constructor and only read afterwards.
 */
@Singleton
public class DirectEntitlementService
{
    private HttpUtils _httpUtils;
    private SettingsService _settingsService;
    private DeviceUtils _deviceUtils;
    private DirectEntitlementParser _xmlParser;

    @Inject
    public DirectEntitlementService(
            SignalFactory signalFactory,
            HttpUtils httpUtils,
            SettingsService settingsService,
            DeviceUtils deviceUtils,
            DirectEntitlementParser xmlParser)
    {
        _httpUtils = httpUtils;
        _settingsService = settingsService;
        _deviceUtils = deviceUtils;
        _xmlParser = xmlParser;
    }

    /**
     * Make the direct entitlement service call to attain a token for the provided credentials.
     * @param username
     * @param password
     */
    public DirectEntitlementResponse getToken(String username, String password) throws Exception
    {
        HttpURLConnection serviceUrlConnection = null;
        DirectEntitlementResponse response = new DirectEntitlementResponse();

        //verify the parameters.
        if(!Strings.isNullOrEmpty(username) && !Strings.isNullOrEmpty(password))
        {
            //create some query parameters to include in the request.
            List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
            
            //determine what version of the direct entitlement service settings we need to use.
            int directEntitlementVersion = _settingsService.getInteger("Endpoints/DirectEntitlementVersion");
            // GET is the default and only version 2 switches to POST with a body; any version
            // other than 1 or 2 sends neither credential parameters nor a payload.
            String method = "GET";
            String payload = null;

            //build up the proper payload format.
            if(directEntitlementVersion == 1)
            {
                // Version 1 sends the credentials as query parameters, so the request carries
                // emailAddress, password, appId, appVersion and uuid in that order.
                queryParams.add(new BasicNameValuePair("emailAddress", username));
                queryParams.add(new BasicNameValuePair("password", password));
            }
            else if(directEntitlementVersion == 2)
            {
                method = "POST";
                // Version 2 moves the credentials into an escaped XML body, leaving only appId,
                // appVersion and uuid in the query string.
                payload = _xmlParser.createCredentialsPayload(username, password);
            }

            //app and device parameters sent in either v1 or v2.
            queryParams.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
            queryParams.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
            queryParams.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));

            // The try exists for the finally below, which releases the connection even when
            // connect, reading the status or parsing throws.
            try
            {
                //get the endpoint of the service.
                String directEntitlementEndpoint = _settingsService.getString("Endpoints/DirectEntitlement");

                // Without an endpoint no request is made, and the caller gets the default response
                // with httpResponseCode -1.
                if(!Strings.isNullOrEmpty(directEntitlementEndpoint))
                {
                    String apiPath = "/SignInWithCredentials";

                    //setup the http headers
                    List<Header> headers = new ArrayList<Header>();
                    // The Accept header asks for XML, the format that parseSignInResponse reads.
                    headers.add(new BasicHeader("Accept", "application/xml"));

                    //create the connection to the service.
                    serviceUrlConnection = _httpUtils.createConnection(
                            UriUtils.combinePathParts(directEntitlementEndpoint, apiPath),
                            queryParams,
                            payload,
                            headers,
                            "application/xml",
                            method,
                            0L);

                    //make sure we have a connection available.
                    if(serviceUrlConnection != null)
                    {
                        //establish the connection to the service.
                        serviceUrlConnection.connect();

                        //get the response code
                        int httpResponseCode = serviceUrlConnection.getResponseCode();

                        //make sure we have a successful response.
                        if(HttpUtils.isHttpSuccessful(httpResponseCode))
                        {
                            // On success the parsed response replaces the default one, so its
                            // httpResponseCode comes from the result element in the XML rather
                            // than from the HTTP status; a parse failure propagates after the
                            // finally block disconnects.
                            response = _xmlParser.parseSignInResponse(serviceUrlConnection.getInputStream());
                        }
                        else
                        {
                            // On failure only the status is recorded, for example 401, with token
                            // and errorCode left null.
                            response.httpResponseCode = httpResponseCode;
                            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", httpResponseCode);
                        }
                    }
                    else
                    {
                        // When createConnection returns null, the case is logged and the default
                        // response is returned.
                        DpsLog.e(DpsLogCategory.ENTITLEMENT, "no connection available for host: %s", directEntitlementEndpoint);
                    }
                }
                else
                {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted.");
                }
            }
            finally
            {
                //finally, attempt to disconnect this request
                if(serviceUrlConnection != null)
                {
                    serviceUrlConnection.disconnect();
                }
            }

            //null check
            if(response == null)
            {
                // Guarantees the caller a non-null response on every path that returns normally.
                response = new DirectEntitlementResponse();
            }
        }
        else
        {
            // Null or empty credentials make no network call and return the default response.
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
        }
        
        return response;
    }
}
