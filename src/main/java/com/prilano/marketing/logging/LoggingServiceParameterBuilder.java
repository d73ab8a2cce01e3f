/*
 * Collects the arguments for one logClientEvent call through chained setters and forwards them on
 * send. send() uses the ten-argument overload, including article id, reason and payload.
 * send(String) uses the five-argument overload, which ignores those fields and uses the given
 * string as the data. The integrator id and both response sizes have no setters and are always
 * null. State is never reset, so a builder can send the same event more than once.
 */
package com.prilano.marketing.logging;

public class LoggingServiceParameterBuilder {
  private String _issueId;
  private LoggingService.ClientEvent _event;
  /**
   * Defaults to "" rather than null, so send() without setExternalErrorCode still adds the pair
   * "externalErrorCode=" to the data, because only null values are dropped.
   */
  private String _externalErrorCode = "";
  private LoggingService.ClientEventErrorType _errorType;
  private String _integratorId = null;
  private String _articleId = null;
  private String _responseSizeExpected = null;
  private String _responseSizeActual = null;
  private LoggingService.ClientEventUnderlyingReason _reason;
  private LoggingService.ClientEventPayload _payload;
  private LoggingService _service;

  public LoggingServiceParameterBuilder(LoggingService service) {
    _service = service;
  }

  public LoggingServiceParameterBuilder setIssueId(String issueId) {
    this._issueId = issueId;
    return this;
  }

  public LoggingServiceParameterBuilder setClientEvent(LoggingService.ClientEvent event) {
    this._event = event;
    return this;
  }

  public LoggingServiceParameterBuilder setExternalErrorCode(String errorCode) {
    this._externalErrorCode = errorCode;
    return this;
  }

  public LoggingServiceParameterBuilder setClientEventErrorType(LoggingService.ClientEventErrorType errorType) {
    this._errorType = errorType;
    return this;
  }

  public LoggingServiceParameterBuilder setArticleId(String articleId) {
    this._articleId = articleId;
    return this;
  }

  public LoggingServiceParameterBuilder setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason reason) {
    this._reason = reason;
    return this;
  }

  public LoggingServiceParameterBuilder setPayload(LoggingService.ClientEventPayload payload) {
    this._payload = payload;
    return this;
  }

  public void send() {
    // Every value is passed as set; unset enums and the payload stay null and are left out of the
    // data.
    _service.logClientEvent(
        _issueId, _event, _externalErrorCode,
        _errorType, _integratorId, _articleId,
        _responseSizeExpected, _responseSizeActual,
        _reason, _payload);
  }

  public void send(String errorData) {
    // Article id, reason and payload are not sent on this path, even if they were set.
    _service.logClientEvent(
        _issueId, _event, _externalErrorCode, _errorType,
        errorData);
  }
}
