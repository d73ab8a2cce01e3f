/*
 * Reports client events to a remote logging endpoint as HTTP query parameters. The two
 * logClientEvent overloads flatten their optional fields into one space-separated key=value string
 * and pass it on to sendClientEventInBackground, which runs sendClientEvent on the background
 * executor. sendClientEvent works out the endpoint from settings, combines the device and account
 * defaults with the non-empty event fields, and opens the connection through HttpUtils. It only
 * logs the outcome and does not retry. The nested enums supply their wire strings through
 * toString.
 */
package com.prilano.marketing.logging;

import android.os.Build;

import com.google.common.base.Strings;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.HttpUtils;
import com.prilano.marketing.utils.UriUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for LoggingService
 */
@Singleton
public class LoggingService {

  @Inject
  SettingsService _settingsService;

  @Inject
  DeviceUtils _deviceUtils;

  @Inject
  HttpUtils _httpUtils;

  @Inject
  BackgroundExecutor _backgroundExecutor;

  @Inject
  public LoggingService() {
  }

  public void logClientEvent(
    String issueId, ClientEvent clientEvent, String externalErrorCode,
    ClientEventErrorType clientEventErrorType, String data) {

    // A null event leaves the name null, and sendClientEvent then omits the code parameter.
    String clientEventName = clientEvent == null ? null : clientEvent.toString();
    Map<String,String> values = new HashMap<>();
    // Null values stay in the map but getKeyValuePairsString drops them; since this is a HashMap,
    // the pairs come out in no fixed order.
    values.put("externalErrorCode", externalErrorCode);
    values.put("errorType", clientEventErrorType == null ? null : clientEventErrorType.toString());
    String additionalLogData = getKeyValuePairsString(values);

    // The key=value string goes into the externalErrorCode slot, so it is sent as the description
    // parameter, while data is sent as the data parameter.
    sendClientEventInBackground(issueId, clientEventName, additionalLogData, data);
  }


  public void logClientEvent(
    String issueId, ClientEvent clientEvent, String externalErrorCode,
    ClientEventErrorType clientEventErrorType, String integratorId, String articleId, String responseSizeExpected,
    String sizeActual, ClientEventUnderlyingReason reason, ClientEventPayload payload) {

    Map<String,String> values = new HashMap<>();
    values.put("articleId", articleId);
    values.put("integratorId", integratorId);
    values.put("responseSizeActual", sizeActual);
    values.put("responseSizeExpected", responseSizeExpected);
    values.put("underlayingReason", reason == null ? null : reason.toString());
    String additionalLogData = getKeyValuePairsString(values);

    // With articleId "a1" and a payload whose only set field is message "m", the result is
    // "articleId=a1 message=m"; if no value was set here, the string starts with a single space.
    String errorData = payload == null? additionalLogData : additionalLogData + " " + getKeyValuePairsString(payload.getPropertiesMap());

    // The combined string becomes the data argument of the shorter overload, with
    // externalErrorCode passed through unchanged.
    logClientEvent(
      issueId, clientEvent, externalErrorCode,
      clientEventErrorType, errorData) ;
  }

  public LoggingServiceParameterBuilder createLogBuilder() {
    // Each builder is tied to this service instance and starts with its own default values.
    return new LoggingServiceParameterBuilder(this);
  }

  public void sendClientEventInBackground(
    final String issueId,
    final String clientEvent, final String externalErrorCode, final String errorData)
  {

    Runnable task = new Runnable() {
      @Override
      public void run() {
        sendClientEvent(issueId, clientEvent, externalErrorCode, errorData);
      }
    };

    // Returns at once; the request and any error logging happen later on the executor's thread.
    _backgroundExecutor.execute(task);
  }

  public void sendClientEvent(
    final String issueId,
    final String clientEvent, final String externalErrorCode, final String errorData)
  {

    String loggingServiceUrl = getServiceUrl();
    // With no endpoint configured, nothing is sent and nothing is logged.
    if (!Strings.isNullOrEmpty(loggingServiceUrl)) {
      HttpURLConnection connection = null;
      try {
        // A new list each call, so the event parameters appended below never leak into another
        // request.
        List<NameValuePair> urlParameters = getDefaultQueryParams();
        if (!Strings.isNullOrEmpty(issueId)) {
          urlParameters.add(new BasicNameValuePair("issueId", issueId));
        }

        if (!Strings.isNullOrEmpty(clientEvent)) {
          urlParameters.add(new BasicNameValuePair("code", clientEvent));
        }

        if (!Strings.isNullOrEmpty(externalErrorCode)) {
          urlParameters.add(new BasicNameValuePair("description", externalErrorCode));
        }

        if (!Strings.isNullOrEmpty(errorData)) {
          urlParameters.add(new BasicNameValuePair("data", errorData));
        }

        String url = UriUtils.combinePathParts(loggingServiceUrl, "/logClientEvent");
        // A null connection skips the request and all outcome logging.
        connection = _httpUtils.createConnection(url, urlParameters);
        if (connection != null) {
          // Only the read timeout is set here, at 5000 milliseconds.
          connection.setReadTimeout(5000);
          connection.connect();
          // getResponseCode waits for the server's reply, so the read timeout applies here.
          if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
            DpsLog.d(
              DpsLogCategory.LOGGING,
              "logClientEvent succeeded: URL=%s",
              connection.getURL().toString());
          } else {
            DpsLog.e(
              DpsLogCategory.LOGGING,
              "logClientEvent failed with response code: %d for URL=%s",
              connection.getResponseCode(),
              connection.getURL().toString()
            );
          }
        }
      } catch (IOException ioe) {
        // IOExceptions are logged and swallowed; other exceptions propagate to the executor.
        DpsLog.e(
          DpsLogCategory.LOGGING,
          ioe,
          "Error while logClientEvent");
      } finally {
        // Disconnects on every path once a connection exists, including after an IOException.
        if (connection != null) {
          connection.disconnect();
        }
      }
    }
  }

  protected String getClientVersion() {
    return _deviceUtils.getClientVersion();
  }

  protected List<NameValuePair> getDefaultQueryParams() {
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair("clientId", _deviceUtils.getDeviceName()));
    urlParameters.add(new BasicNameValuePair("sessionId", _deviceUtils.getDeviceId()));
    urlParameters.add(new BasicNameValuePair("clientVersion", getClientVersion()));
    urlParameters.add(new BasicNameValuePair("clientOs", Build.VERSION.RELEASE));
    // The account id is read from settings under the key "AccountId".
    urlParameters.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));

    return urlParameters;
  }

  protected String getServiceUrl() {
    String loggingServiceUrl = _settingsService.getString("Endpoints/LoggingService");
    // If "Endpoints/LoggingService" is set to a value ending in "/api", the value becomes that URL
    // joined with "loggingservice"; the FulfillmentOrigin fallback is returned without the suffix,
    // and if both are empty the result is empty and sendClientEvent sends nothing.
    if (Strings.isNullOrEmpty(loggingServiceUrl)) {
      // fall back to the FulfillmentOrigin endpoint
      loggingServiceUrl = _settingsService.getString("Endpoints/FulfillmentOrigin");
    } else if (!loggingServiceUrl.endsWith("loggingservice")) {
      loggingServiceUrl = UriUtils.combinePathParts(loggingServiceUrl, "loggingservice");
    }

    return loggingServiceUrl;
  }

  protected String getKeyValuePairsString(Map<String, String> params) {
    String result = "";
    // Each non-null value adds "key=value " to the result; for {a=1, b=null} the loop produces
    // "a=1 ".
    for (Map.Entry<String, String> param : params.entrySet()) {
      result =
        param.getValue() != null
          ? result + String.format("%s=%s", param.getKey(), param.getValue()) + " "
          : result;
    }

    // Removes the trailing space, so "a=1 " becomes "a=1"; an empty map or one holding only null
    // values gives "".
    return Strings.isNullOrEmpty(result) ? result : result.substring(0, result.length() - 1);
  }



  /**
   * logging service client event
   */
  public enum ClientEvent {
    /**
     * toString returns the wire string that is sent as the code parameter, not the constant name.
     */
    VIEWER_ISSUELIST_ERROR ("ViewerIssueListError"),
    VIEWER_CATALOG_ERROR("ViewerCatalogError"),
    VIEWER_MANIFEST_ERROR("ViewerManifestError"),
    VIEWER_ARTICLE_ERROR("ViewerArticleError"),
    VIEWER_ENTITLEMENT_REJECTION("ViewerEntitlementRejection"),
    VIEWER_LIBRARYUPDATE_FAILED("ViewerLibraryUpdateFailed"),
    VIEWER_FOLIOPURCHASE_ERROR("ViewerFolioPurchaseError"),
    VIEWER_RECEIPT_ERROR("ViewerReceiptError"),
    ISSUE_DOWNLOAD_STARTED("IssueDownloadStarted");

    private String _event;
    private ClientEvent(String event) {
      _event = event;
    }

    @Override
    public String toString() {
      return _event;
    }
  }

  /**
   * sub event
   */
  public enum ClientEventErrorType {

    /**
     * These strings are sent inside the data as errorType=...; renaming a constant does not change
     * the value that is sent.
     */
    XML_PARSE("xmlParse"),
    JSON_PARSE("jsonParse"),
    INCOMPLETE_DOWNLOAD("incompleteDownload"),
    ENTITLEMENT("entitlement"),
    FAILURE_RESPONSE("failureResponse"),
    MISSING_DATA("missingData"),
    EXTRACTION("extraction"),
    VALIDATE("validate"),
    UNAVAILABLE("unavailable"),
    UNCATELOGED("uncateloged"),
    REGISTER_DEVICE("registerDevice");

    private String _type;
    private ClientEventErrorType(String type) {
      _type = type;
    }

    @Override
    public String toString() {
      return _type;
    }
  }

  /**
   * The wire strings can differ from the constant names, as with FILE_SYSTEM_ERROR; the string is
   * sent as underlayingReason.
   */
  public enum ClientEventUnderlyingReason {
    CANNOT_PARSE_RESPONSE("CannotParseResponse"),
    REQUEST_FAILED ("RequestFailed"),
    MD5_MISMATCH("MD5Mismatch"),
    ARTICLE_SIZE_MISMATCH("ArticleSizeMismatch"),
    CANNOT_OPEN_ARCHIVE("CannotOpenArchive"),
    ARCHIVE_UNPACKING_FAILED("ArchiveUnpackingFailed"),
    FILE_SYSTEM_ERROR("AccessFilesystemFailed"),
    ARTICLE_DOWNLOAD_FAILED("ArticleDownloadFailed"),
    CANNOT_ADD_RECEIPT("CannotAddReceipt"),
    PURCHASE_FAILED("PurchaseFailed"),
    CANNOT_OPEN_PURCHASE_DIALOG("CannotOpenPurchaseDialog"),
    MISSING_PURCHASE_INFO ("MissingPurchaseInfo"),
    WRONG_USER_SIGNED_IN("WrongUserSignedIn"),
    USER_NOT_SIGNED_IN("UserNotSignedIn"),
    PUBLISHER_QUOTA_EXCEEDED("PublisherQuotaExceeded"),
    CANNOT_CONTACT_STORE("CannotContactStore"),
    CANNOT_LOAD_ARTICLE("CannotLoadArticle"),
    CANNOT_FIND_RECEIPT("CannotFindReceipt"),
    BILLING_SERVICE_FAILURE("BillingServiceFailure"),
    INVALID_BROKER("InvalidBroker"),
    ENTITLEMENT_SERVICE_UNAVAILABLE("EntitlementServiceUnavailable"),
    PUBLICATION_CONFIGURATION("PublicationConfiguration"),
    UNKNOWN("unknown"),
    INVALID_PURCHASE("InvalidPurchase");

    private String _reason;
    private ClientEventUnderlyingReason(String reason) {
      _reason = reason;
    }

    @Override
    public String toString() {
      return _reason;
    }
  }

  public static class ClientEventPayload {
    public String httpStatusCode;
    public String httpStatusString;
    public String message;
    public String requestUrl;
    public String entitlementTicket;

    /**
     * Unset fields go into the map as null values, and getKeyValuePairsString leaves them out.
     */
    public Map<String, String> getPropertiesMap() {
      Map<String, String> map = new HashMap<>();
      map.put("httpStatusCode", httpStatusCode);
      map.put("httpStatusString", httpStatusString);
      map.put("message", message);
      map.put("requestUrl", requestUrl);
      map.put("entitlementTicket", entitlementTicket);

      return map;
    }
  }
}
