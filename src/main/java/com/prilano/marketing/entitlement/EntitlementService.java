package com.prilano.marketing.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.entitlement.exceptions.EntitlementException;
import com.prilano.marketing.entitlement.exceptions.EntitlementsRetrievalException;
import com.prilano.marketing.library.model.Marketplace;
import com.prilano.marketing.logging.LoggingService;
import com.prilano.marketing.purchasing.Receipt;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.HttpUtils;
import com.prilano.marketing.utils.SharedPreferencesFactory;
import com.prilano.marketing.utils.UriUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * Service for logging into entitlement and getting entitlement information.
 * @see DirectEntitlementService
 *
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

    // ////////////////////////////////////////////////////////////////////////
    // FIELDS

    /** We need to capture the ticket that entitlement gives us. */
    private String _ticket = null;

    /**
     * Whether the device should be re-registered on the next
     * {@link #getTicket()} call.
     */
    private Boolean _reregisterQueued = null;

    /**
     * Entitlement requires that we do a "logout" call.
     * We use this value to track whether or not we need to do a logout or not.
     * We need to queue this because there could be times when we try to
     * logout but do not have a valid internet connection. So if the logout
     * has not been done successfully then re-queue it till the next time we
     * get a valid ticket from {@link #getTicket()}.
     */
    private Boolean _logoutQueued = null;

    /**
     * Whether authentication with the stored token should be done on the next
     * {@link #getTicket()} call.
     */
    private Boolean _authenticateQueued = null;

    /** Whether the user is currently authenticated. */
    private Boolean _isAuthenticated = null;

    /** Guards the seeding of {@link #_isAuthenticated}; getTicket() holds this object's monitor over network calls. */
    private final Object _seedLock = new Object();

    /** Signal dispatched when the authentication status changes. */
    private SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal = null;

    /** Signal dispatched when the direct auth token changes. */
    private SignalFactory.SignalImpl<String> _tokenChangedSignal = null;

    /** Direct auth token. */
    private String _token = null;

    /** Direct auth username. */
    private String _userName = null;

    // ////////////////////////////////////////////////////////////////////////
    // DEPENDENCY INJECTION

    SignalFactory _signalFactory;

    BackgroundExecutor _backgroundExecutor;

    SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    EntitlementXmlParser _xmlParser;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    DirectEntitlementService _directEntitlementService;

    /** We need an instance of {@link LoggingService} for logging. */
    @Inject
    LoggingService _loggingService;

    @Inject
    public EntitlementService(final SignalFactory signalFactory, final BackgroundExecutor backgroundExecutor,
            final SharedPreferencesFactory sharedPreferencesFactory) {
        _sharedPreferencesFactory = sharedPreferencesFactory;
        _signalFactory = signalFactory;
        _backgroundExecutor = backgroundExecutor;

        _authenticationChangedSignal = _signalFactory.createSignal();
        _tokenChangedSignal = _signalFactory.createSignal();

        // Seed the authentication value in the background, fire and forget.
        _backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                seedAuthenticationValue();
            }
        });
    }

    /**
     * Get the device token, return it if it already exists or retrieve a new
     * one if needed.
     * @return returns the device token from entitlement
     */
    public synchronized String getTicket() {
        // The order is: the in-memory ticket, then the persisted one, and only then a new
        // registration over the network. The method is synchronized. logout() and authenticate()
        // call back into it on the same thread, which the reentrant lock allows.
        if (_ticket == null) {
            _ticket = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE)
                    .getString("entitlementTicket", null);
        }
        if (_ticket == null) {
            // Generate a new ticket if one doesn't exist (this is to be used
            // for non-authenticated requests).
            try {
                // registerDevice() returns null on any failure, and setTicket(null) throws while
                // _ticket is null. A failed registration therefore makes getTicket() return null,
                // and a later call tries again.
                setTicket(registerDevice(null));
            } catch (IllegalArgumentException e) {
                // This exception can be thrown in setTicket() if a null or
                // empty ticket is received.
                _ticket = null;
            }
        } else if (isReregisterQueued()) {
            // Re-register the device with the existing ticket.
            try {
                // A failed re-registration returns null. Null never equals the held ticket, so
                // setTicket() throws and the old ticket is kept. The re-register flag is cleared
                // only inside registerDevice() on success. On success updateFromTicketResponse()
                // has already stored the ticket, so this call changes nothing.
                setTicket(registerDevice(_ticket));
            } catch (IllegalArgumentException e) {
                // Re-registration failed; keep the existing ticket, the
                // re-registration stays queued.
            }
        }
        // Logout if necessary
        if (isLogoutQueued()) {
            // logout() sends the ticket, so it is only attempted when one exists.
            if (_ticket != null) {
                logout();
            } else {
                // Edge case where a logout is queued but there is no ticket.
                setLogoutQueued(false);
            }
        }
        // Re-authenticate with the stored token if queued.
        if (isAuthenticateQueued() && !isReregisterQueued()) {
            // A queued re-authentication applies only to a user still marked authenticated, since
            // getToken() returns null otherwise. If the user is not marked authenticated, the
            // queue is dropped.
            if (isAuthenticated()) {
                try {
                    // Exceptions are swallowed, so a failed re-authentication never stops
                    // getTicket() from returning the ticket it holds.
                    authenticate(getToken());
                } catch (Exception e) { // NOSONAR: squid:S1166
                    e.printStackTrace();
                }
            } else {
                setAuthenticateQueued(false);
            }
        }
        return _ticket;
    }

    /**
     * Set the token value and persist it to shared pref if the new value is
     * different.
     * @param token
     */
    private void setToken(final String token) {
        // The null case always enters this block. setToken(null) with _token already null still
        // writes null and dispatches null to listeners.
        if (_token == null || !_token.equals(token)) {
            _token = token;
            final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putString("entitlementToken", token);
            edit.apply();
            // Listeners receive null when logout() clears the token.
            _tokenChangedSignal.dispatch(_token);
        }
    }

    /**
     * Same rule as setToken(), but no signal is dispatched.
     */
    private void setUserName(final String userName) {
        if (_userName == null || !_userName.equals(userName)) {
            _userName = userName;
            final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putString("entitlementLoginName", userName);
            edit.apply();
        }
    }

    /**
     * Retrieves the current direct auth token; may be null.
     * @return the current direct auth token
     */
    public String getToken() {
        String token = null;

        // While the user is not authenticated the token is reported as null, even if a value is
        // still persisted.
        if (isAuthenticated()) {
            if (_token == null) {
                _token = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE)
                        .getString("entitlementToken", null);
            }

            token = _token;
        }
        return token;
    }

    /**
     * Retrieves the current direct auth username; may be null.
     * @return the current direct auth username
     */
    public String getUserName() {
        String userName = null;

        // While the user is not authenticated the username is reported as null, even if one is
        // still persisted.
        if (isAuthenticated()) {
            if (_userName == null) {
                _userName = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE)
                        .getString("entitlementLoginName", null);
            }

            userName = _userName;
        }
        return userName;
    }

    /**
     * Used to register a purchase from the Marketplace (Play Store, Amazon, Samsung).
     * @param productId       ID of the product being purchased
     * @param encodedReceipt  the encoded receipt that comes from the Marketplace
     * @throws EntitlementException if the server rejects the receipt
     * @throws IOException            if the URL is wrong/can't connect/etc
     */
    public void registerReceipt(final String productId, final Receipt encodedReceipt)
            throws EntitlementException, IOException {
        HttpURLConnection connection = null;
        final List<NameValuePair> ticketParameters = new ArrayList<>();
        final List<NameValuePair> contentParameters = new ArrayList<>();

        // getTicket() may register the device first, so a network call can happen before the
        // receipt request. A null ticket is still added as a parameter.
        ticketParameters.add(new BasicNameValuePair("ticket", getTicket()));
        contentParameters.add(new BasicNameValuePair("receipt", encodedReceipt.toString()));

        try {
            // Builds "<origin>/accounts/<AccountId>/issues/<productId>/receipt". combinePathParts
            // joins the origin and "/accounts/", and the rest is appended as plain text.
            String url = _settingsService.getString("Endpoints/EntitlementOrigin");
            url = UriUtils.combinePathParts(url, "/accounts/");
            url += _settingsService.getString("AccountId");
            url += "/issues/";
            url += productId;
            url += "/receipt";

            connection = _httpUtils.createConnection(url, ticketParameters, contentParameters, "POST");

            // If connection is valid.
            if (connection != null) {
                connection.connect();

                // If the request was successful.
                if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                    // Update the ticket from the response.
                    updateFromTicketResponse(_xmlParser.parseTicketResponse(connection.getInputStream()));
                } else {
                    // Attempt to throw the appropriate error.
                    _xmlParser.throwReceiptRegistrationError(connection.getErrorStream());
                }
            }
        } catch (EntitlementParserException e) {
            // Parse failures are logged and reported with the current ticket but not rethrown. I/O
            // errors propagate to the caller.
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e);
            LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
            clientEventPayload.message = e.getMessage();
            clientEventPayload.entitlementTicket = getTicket();
            _loggingService.createLogBuilder()
                    .setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
                    .setClientEventUnderlyingReason(
                            LoggingService.ClientEventUnderlyingReason.CANNOT_PARSE_RESPONSE).setPayload(
                            clientEventPayload).send();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Used to register a purchase from the Marketplace (Play Store, Amazon, Samsung).
     * When the receipt is for a subscription-based product, no product ID is required.
     * @param encodedReceipt    the encoded receipt that comes from the marketplace
     * @throws EntitlementException if the server rejects the receipt
     * @throws IOException          if the URL is wrong/can't connect/etc
     */
    public void registerSubscriptionReceipt(final Receipt encodedReceipt) throws EntitlementException, IOException {
        HttpURLConnection connection = null;
        final List<NameValuePair> ticketParameters = new ArrayList<>();
        final List<NameValuePair> contentParameters = new ArrayList<>();

        ticketParameters.add(new BasicNameValuePair("ticket", getTicket()));
        contentParameters.add(new BasicNameValuePair("receipt", encodedReceipt.toString()));

        try {
            // Builds "<origin>/accounts/<AccountId>/receipt", with no product segment.
            String url = _settingsService.getString("Endpoints/EntitlementOrigin");
            url = UriUtils.combinePathParts(url, "/accounts/");
            url += _settingsService.getString("AccountId");
            url += "/receipt";

            connection = _httpUtils.createConnection(url, ticketParameters, contentParameters, "POST");

            // If connection is valid.
            if (connection != null) {
                connection.connect();

                // If the request was successful.
                if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                    // Update the ticket from the response.
                    updateFromTicketResponse(_xmlParser.parseTicketResponse(connection.getInputStream()));
                } else {
                    // Attempt to throw the appropriate error.
                    _xmlParser.throwReceiptRegistrationError(connection.getErrorStream());
                }
            }
        } catch (EntitlementParserException e) {
            // A parse failure is only logged, and the caller sees a normal return.
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the entitlements list with the specified parameters.
     * @return The list of entitlements.
     * @throws EntitlementException Thrown if there is a problem retrieving the entitlements.
     */
    public List<Entitlement> getEntitlements() throws EntitlementException {
        return _getEntitlements(new ArrayList<String>());
    }

    /**
     * <p>
     * Get entitlements will return a list of entitlements for the given productIds.
     * <ul>
     * <li>If productIds is empty, then it will return an empty list.</li>
     * <li>If productIds contains product id's, then it will return ONLY those
     * products.</li>
     * </ul>
     * @param productIds An array of product Ids (strings) that contains the product ids
     * @return The list of entitlements.
     * @throws EntitlementException Thrown if there is a problem retrieving the entitlements.
     */
    public List<Entitlement> getEntitlements(final List<String> productIds) throws EntitlementException {
        // An empty list returns an empty result without a request. The no-argument
        // getEntitlements() passes an empty list straight to _getEntitlements(), which asks for
        // every product.
        return productIds.isEmpty() ? new ArrayList<Entitlement>() : _getEntitlements(productIds);
    }

    /**
     * <p>
     * Checks where the user is currently authenticated.
     * <ul>
     * <li>You can be considered authenticated from the server without having
     * this value set until authentication has been attempted.</li>
     * <li>Authentication can be set by either calling authenticate() or by
     * making any request from the {@link EntitlementService} and getting a
     * response from the server that you are logged in.</li>
     * <li>If you have been authenticated, it will remain until logout has been
     * called or until EntitlementService gets a valid response that the
     * session has expired.</li>
     * </ul>
     * @return True if you have been authenticated.
     */
    @Override
    public boolean isAuthenticated() {
        // The constructor also seeds this value on a background thread. Both paths read the same
        // persisted flag, which defaults to false.
        if (_isAuthenticated == null) {
            seedAuthenticationValue();
        }

        return _isAuthenticated;
    }

    /**
     * useful to hook to, in case need to fire some login personalized actions.
     * @return the signal for authentication changes.
     */
    @Override
    public Signal<Boolean> getAuthenticationChangedSignal() {
        return _authenticationChangedSignal;
    }

    /**
     * useful to hook to, in case need to react to direct auth token changes.
     * @return the signal for token changes.
     */
    public Signal<String> getTokenChangedChangedSignal() {
        return _tokenChangedSignal;
    }

    /**
     * Logout will clear out all user-related entitlement information.
     */
    @Override
    public void logout() {
        HttpURLConnection connection = null;

        // Runs only when the user is authenticated or an earlier logout is still pending.
        // Otherwise no request is sent.
        if (isAuthenticated() || isLogoutQueued()) {
            // Local state is cleared before the server is contacted, so the user reads as logged
            // out at once, even offline. Only the server call is retried later, through the logout
            // queue.
            setAuthenticationValue(false);
            setToken(null);
            setUserName(null);
            // Clearing the queued flag before the nested getTicket() call stops getTicket() from
            // calling logout() again. The catch below sets the flag back if the server call fails.
            setLogoutQueued(false);

            final List<NameValuePair> ticketParameters = new ArrayList<>();

            ticketParameters.add(new BasicNameValuePair("ticket", getTicket()));

            try {
                String url = _settingsService.getString("Endpoints/EntitlementOrigin");
                url = UriUtils.combinePathParts(url, "/user/logout");

                connection = _httpUtils.createConnection(url, ticketParameters, null, "POST");

                // If connection was not null.
                if (connection != null) {
                    connection.connect();

                    // If the request was successful.
                    if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                        // Update the ticket from the response.
                        updateFromTicketResponse(_xmlParser.parseTicketResponse(connection.getInputStream()));
                    } else {
                        // Attempt to throw the appropriate error.
                        _xmlParser.throwTicketParseError(connection.getErrorStream());
                    }
                }
            } catch (Exception e) { // NOSONAR: squid:S1166
                // Any failure, including a runtime exception, queues the logout again, so the next
                // getTicket() retries it once a ticket is held.
                setLogoutQueued(true);
                if (e instanceof IOException) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Error while authenticating.");
                } else if (e instanceof EntitlementParserException) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Error while parsing authentication response.");
                } else if (e instanceof EntitlementException) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Unsuccessful response from the entitlement server.");
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * <p>
     * Authenticate will do two things:
     * <ol>
     * <li>If authToken is null, we will use the username/password to get a
     * authToken.</li>
     * <li>If authToken is passed in, then we will log in the device with the
     * authToken.</li>
     * </ol>
     * Once we have an auth token, we will pass the auth token to register the
     * device.
     * If no username or password is provided and you have an authToken used to
     * login, pass this in and set the username and password to null or an
     * empty string.
     * @param username user's e-mail
     * @param password user's password
     * @param authToken user's auth token
     * @return Returns true if authenticate has been successful.
     * @throws Exception if there's any problem logging in
     */
    @Override
    public boolean authenticate(final String username, final String password, final String authToken)
            throws Exception {
        boolean result = false;
        String token = authToken;

        // At least a token, or both a username and a password, is required.
        if (Strings.isNullOrEmpty(token) && (Strings.isNullOrEmpty(username) || Strings.isNullOrEmpty(password))) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password and token was null or empty");
            throw new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS,
                    "Empty username or password with empty token", false);
        }

        // With a token, the direct login is skipped and the stored username is left unchanged.
        if (Strings.isNullOrEmpty(token)) {
            final DirectEntitlementResponse response = _directEntitlementService.getToken(username, password);

            if (HttpUtils.isHttpSuccessful(response.httpResponseCode) && !Strings.isNullOrEmpty(response.token)) {
                // We are OK, set new token and username
                setUserName(username);
                setToken(response.token);
                token = response.token;
            } else {
                throw new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS,
                        "Invalid username and/or password", false);
            }
        }

        // Stores a token that was passed in directly. When the token came from the direct login,
        // setToken() already ran above and this call changes nothing.
        setToken(token);
        result = authenticate(token);

        return result;
    }

    /**
     * Call this to have the application try to re-register itself the next time {@link #getTicket()} is called.
     */
    public void queueReregisterDevice() {
        setReregisterQueued(true);
    }

    /**
     * Call this to have the application queue an re-authentication with the
     * ticket the next time {@link #getTicket()} is called.
     */
    public void queueAuthenticate() {
        setAuthenticateQueued(true);
    }

    // ////////////////////////////////////////////////////////////////////////
    // PROTECTED METHODS

    /**
     * Set the ticket so that it will be used every time a request is made to
     * entitlement. Also sets ticket to be persisted across device restarts.
     * @param inTicket The ticket to use.
     * @throws IllegalArgumentException If an invalid ticket was passed in.
     */
    protected synchronized void setTicket(final String inTicket) {
        // A value equal to the current ticket returns without any check. A differing value must be
        // non-empty. While _ticket is null even null takes this branch and throws, so a null
        // ticket is never stored.
        if (_ticket == null || !_ticket.equals(inTicket)) {
            if (Strings.isNullOrEmpty(inTicket)) {
                throw new IllegalArgumentException("Ticket must be non-empty. Ticket passed in was: " + inTicket);
            }

            _ticket = inTicket;

            final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so an immediate read sees the new value.
            edit.putString("entitlementTicket", _ticket);
            edit.apply();
        }
    }

    /**
     * Register the devices and get the registered ticket back.
     * @param ticket The ticket to use for the device (can be null for a new device).
     * @return The ticket from the device or null if there is an error from the server or client.
     */
    protected String registerDevice(final String ticket) {
        // Stays null on a non-success status, a null connection, an I/O error or a parse error.
        // None of these is thrown to the caller.
        String resultTicket = null;

        final List<NameValuePair> urlParameters = new ArrayList<>();
        String storeSource = "android";

        // Set the app source based on the marketplace being used.
        // There is no Google Play option so we leave the "default" case with the android storeSource.
        if (_settingsService.getMarketplace() == Marketplace.AMAZON) {
            storeSource = "amazon";
        } else if (_settingsService.getMarketplace() == Marketplace.SAMSUNG) {
            storeSource = "samsung";
        }
        urlParameters.add(new BasicNameValuePair("store", storeSource));
        urlParameters.add(new BasicNameValuePair("deviceId", _deviceUtils.getDeviceId()));
        // Add in the target dimension
        final String supportedDimensions = _settingsService.getSupportedRenditionsAsServerString();
        if (supportedDimensions != null) {
            urlParameters.add(new BasicNameValuePair("targetDimension", supportedDimensions));
        } else {
            // When no supported-renditions string is available, "all" is sent as the target
            // dimension.
            urlParameters.add(new BasicNameValuePair("targetDimension", "all"));
        }
        // If a ticket was passed in, then we should pass it to entitlement.
        if (!Strings.isNullOrEmpty(ticket)) {
            urlParameters.add(new BasicNameValuePair("ticket", ticket));
        }
        // Try to get a connection.
        HttpURLConnection connection = null;
        try {
            String url = _settingsService.getString("Endpoints/EntitlementOrigin");
            url = UriUtils.combinePathParts(url, "/ticket");

            connection = _httpUtils.createConnection(url, urlParameters);

            // If connection is valid.
            if (connection != null) {
                connection.connect();

                // If the request was successful.
                if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                    // Update the ticket from the response.
                    resultTicket = updateFromTicketResponse(_xmlParser.parseTicketResponse(connection
                            .getInputStream()));
                } else {
                    LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
                    clientEventPayload.httpStatusCode = Integer.toString(connection.getResponseCode());
                    _loggingService.createLogBuilder()
                            .setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
                            .setClientEventErrorType(LoggingService.ClientEventErrorType.REGISTER_DEVICE)
                            .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
                            .setPayload(clientEventPayload).send();
                }
            }
        } catch (IOException e) {
            _loggingService.createLogBuilder()
                    .setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.REGISTER_DEVICE)
                    .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED).send();
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Error while registering the device.");
        } catch (EntitlementParserException e) {
            _loggingService.createLogBuilder()
                    .setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.REGISTER_DEVICE)
                    .setClientEventUnderlyingReason(
                            LoggingService.ClientEventUnderlyingReason.CANNOT_PARSE_RESPONSE).send();
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Cleared only on success, so a failed re-registration stays queued, persisted across
        // restarts.
        if (resultTicket != null) {
            // If we have successfully registered the device, then we do not
            // need to reregister it again.
            setReregisterQueued(false);
        }

        return resultTicket;
    }

    /**
     * Update the ticket from the server response and update the authenticated
     * value.
     * @param response The ticket response object received from the server.
     * @return The new ticket that was received.
     */
    protected String updateFromTicketResponse(final TicketResponse response) {
        // Check is logged in.
        if (!response.isLoggedIn) {
            // When the server reports the user as logged out, a pending logout has nothing left to
            // do, so the queue is cleared.
            setLogoutQueued(false);
        }

        setAuthenticationValue(response.isLoggedIn);

        // If ticket was valid, use it as the current ticket.
        if (response.ticket != null) {
            // A null ticket keeps the current one. An empty ticket never equals the stored one, so
            // setTicket() throws IllegalArgumentException.
            setTicket(response.ticket);
        }

        // Null when the response carried no ticket, which registerDevice() treats as failure.
        return response.ticket;
    }

    /**
     * Update the IntegratorDetails from the server response.
     * @param integrators The integrators from the server response.
     */
    protected void updateFromIntegratorDetailsResponse(final List<IntegratorDetails> integrators) {
        // Only the first integrator is used. A null or empty list, or an empty authToken, leaves
        // the token unchanged.
        if (integrators != null && integrators.size() > 0) {
            // always get first one
            final IntegratorDetails details = integrators.get(0);

            if (!Strings.isNullOrEmpty(details.authToken)) {
                // update token
                setToken(details.authToken);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS

    /**
     * Seed the authentication value with that from shared preferences (should
     * be persisted between device restarts).
     */
    private void seedAuthenticationValue() {
        synchronized (_seedLock) {
            if (_isAuthenticated == null) {
                _isAuthenticated = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE)
                        .getBoolean("entitlementLoggedIn", false);
            }
        }
    }

    /**
     * Update the authentication value if it is the different than the one
     * currently set.
     * @param newValue the new authentication value.
     */
    private void setAuthenticationValue(final boolean newValue) {
        // isAuthenticated() loads the persisted value before the comparison, so the signal fires
        // only on a real change.
        if (newValue != isAuthenticated()) {
            _isAuthenticated = newValue;

            final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("entitlementLoggedIn", _isAuthenticated);
            edit.apply();

            _authenticationChangedSignal.dispatch(_isAuthenticated);
        }
    }

    /**
     * Get the persisted value for whether or not {@link #logout()} should be
     * invoked.
     * @return True if the user needs to be logged out.
     */
    private boolean isLogoutQueued() {
        // Null means the flag has not been read yet. It reads false when nothing is persisted.
        if (_logoutQueued == null) {
            _logoutQueued = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE)
                    .getBoolean("entitlementLogoutQueued", false);
        }

        return _logoutQueued;
    }

    /**
     * Persist the value for whether or not {@link #logout()} should be invoked
     * on the next {@link #getTicket()} call.
     * @param logoutQueued True if {@link #logout()} should be called when {@link #getTicket()} is invoked.
     */
    private void setLogoutQueued(final boolean logoutQueued) {
        // The loaded value is compared first, so an unchanged flag causes no write.
        if (logoutQueued != isLogoutQueued()) {
            _logoutQueued = logoutQueued;

            final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("entitlementLogoutQueued", _logoutQueued);
            edit.apply();
        }
    }

    /**
     * Get the persisted value for whether or not {@link #authenticate(String)} should be
     * invoked.
     * @return True if the user needs to be logged in.
     */
    private boolean isAuthenticateQueued() {
        // Null means the flag has not been read yet. It reads false when nothing is persisted.
        if (_authenticateQueued == null) {
            _authenticateQueued = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
                    Context.MODE_PRIVATE).getBoolean("entitlementAuthenticateQueued", false);
        }

        return _authenticateQueued;
    }

    /**
     * Persist the value for whether or not {@link #authenticate(String)} should be invoked
     * on the next {@link #getTicket()} call.
     * @param authenticateQueued True if {@link #authenticate(String)} should be called when {@link #getTicket()} is invoked.
     */
    private void setAuthenticateQueued(final boolean authenticateQueued) {
        if (authenticateQueued != isAuthenticateQueued()) {
            _authenticateQueued = authenticateQueued;

            final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("entitlementAuthenticateQueued", _authenticateQueued);
            edit.apply();
        }
    }

    /**
     * Get the persisted value for whether or not {@link #registerDevice(String)} should be invoked.
     * @return True if the device needs to be re-registered.
     */
    private boolean isReregisterQueued() {
        // Null means the flag has not been read yet. It reads false when nothing is persisted.
        if (_reregisterQueued == null) {
            _reregisterQueued = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
                    Context.MODE_PRIVATE).getBoolean("entitlementReregisterQueued", false);
        }

        return _reregisterQueued;
    }

    /**
     * Persist the value for whether or not {@link #registerDevice(String)} should be invoked to re-register the device on the
     * next {@link #getTicket()} call.
     * @param reregisterQueued True if {@link #registerDevice(String)} should be called when {@link #getTicket()} is invoked.
     */
    private void setReregisterQueued(final boolean reregisterQueued) {
        if (reregisterQueued != isReregisterQueued()) {
            _reregisterQueued = reregisterQueued;

            final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("entitlementReregisterQueued", _reregisterQueued);
            edit.apply();
        }
    }

    /**
     * <p>
     * Retrieves the entitlements for the given product ids from the server.
     * An empty list requests the entitlements for all products.
     * @return The list of entitlements.
     * @throws EntitlementException Thrown if there is a problem retrieving the entitlements.
     */
    private List<Entitlement> _getEntitlements(final List<String> productIds) throws EntitlementException {
        // Null is returned if no connection was created, or if the error branch returns without
        // throwing.
        List<Entitlement> entitlements = null;

        HttpURLConnection connection = null;
        final List<NameValuePair> ticketParameters = new ArrayList<>();
        final List<NameValuePair> contentParameters = new ArrayList<>();

        ticketParameters.add(new BasicNameValuePair("ticket", getTicket()));
        // One productId pair per id, sent in list order, duplicates included.
        for (final String productId : productIds) {
            contentParameters.add(new BasicNameValuePair("productId", productId));
        }

        try {
            final List<Header> headers = new LinkedList<>();
            // Among the requests in this class, only this one sends an API version header.
            headers.add(new BasicHeader("x-api-version", "201402"));

            String url = _settingsService.getString("Endpoints/EntitlementOrigin");
            url = UriUtils.combinePathParts(url, "/accounts/");
            url += _settingsService.getString("AccountId");

            connection = _httpUtils.createConnection(url, ticketParameters, contentParameters, headers, "POST");

            // If connection is valid.
            if (connection != null) {
                connection.connect();

                // If the request was successful.
                if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                    // Parse the entitlements response.
                    final EntitlementsResponse entitlementResponse = _xmlParser
                            .parseEntitlementsResponse(connection.getInputStream());

                    // Update the service from the response.
                    updateFromTicketResponse(entitlementResponse.ticketResponse);

                    // Update integrator details
                    updateFromIntegratorDetailsResponse(entitlementResponse.integrators);

                    // Return the entitlements object.
                    entitlements = entitlementResponse.entitlements;

                    DpsLog.d(DpsLogCategory.ENTITLEMENT, "Got entitlements %s", entitlements);
                } else {
                    // Attempt to throw the appropriate error.
                    _xmlParser.throwEntitlementsRetrievalError(connection.getErrorStream());
                }
            }
        } catch (final EntitlementParserException e) {
            // Parse and I/O failures both reach callers as EntitlementsRetrievalException with
            // UNKNOWN_ERROR, with the original exception as cause.
            final EntitlementsRetrievalException entiltementException = new EntitlementsRetrievalException(
                    ViewerExceptionCode.UNKNOWN_ERROR, "unable to parse entitlements response.", e);

            throw entiltementException;
        } catch (final IOException e) {
            final EntitlementsRetrievalException entiltementException = new EntitlementsRetrievalException(
                    ViewerExceptionCode.UNKNOWN_ERROR,
                    "IOException while trying to connect to communicate with entitlement server.", e);
            throw entiltementException;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return entitlements;
    }

    /**
     * <p>
     * Logs in the device with the given auth token.
     * @param authToken user's auth token
     * @return If the authentication was successful, false otherwise
     * @throws Exception if there's any problem logging in
     */
    private boolean authenticate(final String authToken) throws Exception {
        boolean result = false;

        // An empty token sends nothing and returns false. The authenticate queue is not cleared in
        // that case.
        if (Strings.isNullOrEmpty(authToken)) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "authToken was null or empty");
        } else {
            final List<NameValuePair> ticketParameters = new ArrayList<>();
            final List<NameValuePair> contentParameters = new ArrayList<>();

            // A queued re-authentication is only run from getTicket(). Calling getTicket() here
            // would find the queue still set and call back into this method without end, so the
            // ticket already held is sent directly.
            if (isAuthenticateQueued()) {
                // try to authenticate with both old valid ticket and new token
                ticketParameters.add(new BasicNameValuePair("ticket", _ticket));
            } else {
                // On the normal path, getTicket() may first register the device or run queued
                // work.
                ticketParameters.add(new BasicNameValuePair("ticket", getTicket()));
            }

            contentParameters.add(new BasicNameValuePair("authToken", authToken));
            contentParameters.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
            contentParameters.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));

            HttpURLConnection connection = null;
            try {
                try {
                    String url = _settingsService.getString("Endpoints/EntitlementOrigin");
                    url = UriUtils.combinePathParts(url, "/integrators/");
                    url += _settingsService.getString("IntegratorId");
                    url += "/accounts/";
                    url += _settingsService.getString("AccountId");
                    url += "/tickets";

                    connection = _httpUtils.createConnection(url, ticketParameters, contentParameters, "POST");
                } catch (final Exception e) {
                    // Failures while building the URL or opening the connection, and below while
                    // connecting, reach callers as EntitlementException with UNKNOWN_ERROR. An
                    // IOException from reading the response code is not wrapped.
                    throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, e.getMessage(), e, true);
                }

                if (connection != null) {
                    try {
                        connection.connect();
                    } catch (final Exception e) {
                        throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, e.getMessage(), e, true);
                    }

                    // If the request was successful.
                    if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                        // Update the ticket from the response.
                        updateFromTicketResponse(_xmlParser.parseTicketResponse(connection.getInputStream()));
                    } else {
                        // Attempt to throw the appropriate error.
                        _xmlParser.throwTicketParseError(connection.getErrorStream());
                    }
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Re-authentication call completed, clear the queuing variables.
            if (isAuthenticateQueued()) {
                setAuthenticateQueued(false);
            }
            // The result is the isLoggedIn value the server reported through
            // updateFromTicketResponse(). If no connection was created, the previously stored
            // value is returned.
            result = isAuthenticated();
        }

        return result;
    }

}
