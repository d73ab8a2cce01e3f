/*
 * Turns XML bodies from the entitlement service into TicketResponse and EntitlementsResponse
 * objects, and turns error bodies into typed entitlement exceptions. Each public method takes an
 * InputStream, wraps it with createParser from BaseXmlParser, and closes it in a finally block
 * whatever the outcome. The success parsers walk the children of a required root element, hand
 * known tags to nested parse methods and skip unknown tags. The error path runs parseError, then a
 * switch for the specific call, then throwGenericEntitlementError for codes shared by all calls,
 * then a fallback UNKNOWN_ERROR exception, and it logs rejection events through the injected
 * LoggingService along the way.
 */
package com.prilano.marketing.entitlement;

import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.entitlement.exceptions.EntitlementException;
import com.prilano.marketing.entitlement.exceptions.EntitlementsRetrievalException;
import com.prilano.marketing.entitlement.exceptions.ReceiptRegistrationException;
import com.prilano.marketing.logging.LoggingService;
import com.prilano.marketing.logging.LoggingServiceParameterBuilder;
import com.prilano.marketing.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class EntitlementXmlParser extends BaseXmlParser
{
    /**
     * Holds the three values read from an error body. The zero and empty-string defaults remain
     * when an element is absent, so the string comparisons below never see null and a missing
     * status matches no switch case.
     */
    private class ResponseError
    {
        public int responseCode = 0;
        public String errorCode = "";
        public String errorMessage = "";
    }

    /**
     * Typed as Object but holds a String, so equals compares its text against the parsed error
     * code, just as the string literals used elsewhere do.
     */
    private static final Object VERIFICATION_FAILED = "VERIFICATION_FAILED";

    private static final Object PUBLICATION_CONFIGURATION = "PUBLICATION_CONFIGURATION";

    /**
     * Set once by the injecting constructor, then used to build and send
     * VIEWER_ENTITLEMENT_REJECTION events before rejection exceptions are thrown.
     */
    private LoggingService _loggingService = null;

    @Inject
    public EntitlementXmlParser(final LoggingService loggingService)
    {
        super();
        _loggingService = loggingService;
    }

    /**
     * Reads a response root with ticket and isLoggedIn children. Example: a body containing ticket
     * abc and an unknown extra element yields ticket "abc" and skips the extra element, and
     * isLoggedIn stays false when its element is missing. XML and IO failures are wrapped in
     * EntitlementParserException.
     */
    public TicketResponse parseTicketResponse(final InputStream in) throws EntitlementParserException
    {
        final TicketResponse response = new TicketResponse();

        try
        {
            XmlPullParser parser;
            parser = createParser(in);
            // Moves to the first start tag so that require can check the root is named response;
            // any other root raises XmlPullParserException, which becomes
            // EntitlementParserException.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "response");
            // The loop stops at the first END_TAG at this depth. That is the root's own end tag
            // only because every branch consumes its child through the child's end tag; a branch
            // that left the parser inside a child would end the loop early.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                final String name = parser.getName();

                if (name.equals("ticket"))
                    response.ticket = readXmlTextNoFail(parser);
                else if (name.equals("isLoggedIn"))
                    response.isLoggedIn = readTextAsBoolean(parser, false);
                else
                    skipTag(parser);
            }
        }
        catch (final IOException e)
        {
            throw new EntitlementParserException(e);
        }
        catch (final XmlPullParserException e)
        {
            throw new EntitlementParserException(e);
        }
        finally
        {
            // The stream is closed after success and after failure alike, so callers must not
            // reuse it. Errors from close are ignored, so they cannot replace the result or the
            // exception already being thrown.
            if (in != null) try
            {
                in.close();
            } catch (final Exception e)
            {
            }
        }

        return response;
    }

    /**
     * Same walk as parseTicketResponse, but under an entitlementsDetailsResponse root, with
     * entitlements and integrators passed to nested parsers. The lists stay null when their
     * element is absent, while ticketResponse is always set.
     */
    public EntitlementsResponse parseEntitlementsResponse(final InputStream in) throws EntitlementParserException
    {
        final EntitlementsResponse response = new EntitlementsResponse();
        // Created up front so the ticket and isLoggedIn branches can assign into it, and so
        // callers get a TicketResponse even when neither element appears.
        response.ticketResponse = new TicketResponse();

        try
        {
            XmlPullParser parser;
            parser = createParser(in);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "entitlementsDetailsResponse");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                final String name = parser.getName();

                if (name.equals("ticket"))
                    response.ticketResponse.ticket = readXmlTextNoFail(parser);
                else if (name.equals("isLoggedIn"))
                    response.ticketResponse.isLoggedIn = readTextAsBoolean(parser, false);
                else if (name.equals("entitlements"))
                    response.entitlements = parseEntitlements(parser);
                else if (name.equals("integrators"))
                    response.integrators = parseIntegrators(parser);
                else
                    skipTag(parser);
            }
        }
        catch (final IOException e)
        {
            throw new EntitlementParserException(e);
        }
        catch (final XmlPullParserException e)
        {
            throw new EntitlementParserException(e);
        }
        finally
        {
            if (in != null) try
            {
                in.close();
            } catch (final Exception e)
            {
            }
        }

        return response;
    }

    /**
     * Always ends by throwing. Receipt-specific 400 and 503 codes are checked first, then the
     * shared codes, then an UNKNOWN_ERROR ReceiptRegistrationException is thrown. Example: status
     * 400 with INVALID_BROKER logs the INVALID_BROKER reason and throws with that code, while
     * status 400 with INVALID_TICKET breaks out here and is thrown by
     * throwGenericEntitlementError.
     */
    public void throwReceiptRegistrationError(final InputStream in) throws EntitlementException
    {
        final ResponseError err = parseError(in);

        final LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
        payload.httpStatusCode = err.errorCode;

        // This builder is sent only for the specific matches below. Codes that fall through are
        // logged, if at all, by throwGenericEntitlementError with its own builder.
        final LoggingServiceParameterBuilder builder = _loggingService.createLogBuilder().setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.ENTITLEMENT).setPayload(payload);

        switch (err.responseCode)
        {
            case 400:
                if ("INVALID_PURCHASE".equals(err.errorCode))
                {
                    builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.INVALID_PURCHASE).send();
                    throw new ReceiptRegistrationException(ViewerExceptionCode.INVALID_PURCHASE, err.errorMessage, true);
                }
                else if ("INVALID_BROKER".equals(err.errorCode))
                {
                    builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.INVALID_BROKER).send();
                    throw new ReceiptRegistrationException(ViewerExceptionCode.INVALID_BROKER, err.errorMessage, true);
                }
                else if (PUBLICATION_CONFIGURATION.equals(err.errorCode))
                {
                    builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.PUBLICATION_CONFIGURATION).send();
                    throw new ReceiptRegistrationException(ViewerExceptionCode.PUBLICATION_CONFIGURATION, err.errorMessage, true);
                }
                // A 400 with an unrecognised code is not final here; it falls through to the
                // shared checks.
                break;
            case 503:
                if ("STORE_DOWN".equals(err.errorCode))
                {
                    builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_CONTACT_STORE).send();
                    throw new ReceiptRegistrationException(ViewerExceptionCode.STORE_DOWN, err.errorMessage, true);
                }
                break;
        }

        throwGenericEntitlementError(err);
        // Reached only when neither switch matched, for example a 402 status or a body without
        // httpStatus, which leaves responseCode at zero.
        throw new ReceiptRegistrationException(ViewerExceptionCode.UNKNOWN_ERROR, err.errorMessage);
    }

    /**
     * Only a 503 with VERIFICATION_FAILED is specific to entitlement retrieval, and it is thrown
     * without sending a log event. All other errors go through the shared checks and then the
     * UNKNOWN_ERROR fallback.
     */
    public void throwEntitlementsRetrievalError(final InputStream in) throws EntitlementException
    {
        final ResponseError err = parseError(in);

        switch (err.responseCode)
        {
            case 503:
                if (VERIFICATION_FAILED.equals(err.errorCode))
                    throw new EntitlementsRetrievalException(ViewerExceptionCode.VERIFICATION_FAILED, err.errorMessage, true);
                break;
        }

        throwGenericEntitlementError(err);
        throw new EntitlementsRetrievalException(ViewerExceptionCode.UNKNOWN_ERROR, err.errorMessage);
    }

    /**
     * Has no codes of its own, so any error the shared checks do not match becomes an
     * EntitlementsRetrievalException with UNKNOWN_ERROR.
     */
    public void throwTicketParseError(final InputStream in) throws EntitlementException
    {
        final ResponseError err = parseError(in);

        throwGenericEntitlementError(err);
        throw new EntitlementsRetrievalException(ViewerExceptionCode.UNKNOWN_ERROR, err.errorMessage);
    }

    /**
     * This method compares a ResponseError to the errors which are common across REST calls against the entitlement
     * service and throws an EntitlementException if it's a match.
     */
    private void throwGenericEntitlementError(final ResponseError err) throws EntitlementException
    {
        // Returns normally when nothing matches, which is why every caller follows it with its own
        // fallback throw.
        LoggingServiceParameterBuilder builder = null;
        final LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
        payload.httpStatusCode = err.errorCode;

        builder = _loggingService.createLogBuilder().setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.ENTITLEMENT).setPayload(payload);

        switch (err.responseCode)
        {
            // The two 400 codes are thrown without a log event, unlike the other statuses here;
            // any other 400 code leaves the method normally.
            case 400:
                if ("INVALID_TICKET".equals(err.errorCode))
                    throw new EntitlementException(ViewerExceptionCode.INVALID_TICKET, err.errorMessage, true);
                else if ("INVALID_ARGUMENTS".equals(err.errorCode))
                    throw new EntitlementException(ViewerExceptionCode.INVALID_ARGUMENTS, err.errorMessage, true);
                break;
            // Statuses 401, 404, 500 and 503 throw whatever the error code is. 404, 500 and 503
            // all log the service as unavailable but map to different exception codes.
            case 401:
                builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.USER_NOT_SIGNED_IN).send();
                throw new EntitlementException(ViewerExceptionCode.UNAUTHORIZED, err.errorMessage, false);
            case 404:
                builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.ENTITLEMENT_SERVICE_UNAVAILABLE).send();
                throw new EntitlementException(ViewerExceptionCode.NOT_FOUND, err.errorMessage, true);
            case 500:
                builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.ENTITLEMENT_SERVICE_UNAVAILABLE).send();
                throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, err.errorMessage, true);
            case 503:
                builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.ENTITLEMENT_SERVICE_UNAVAILABLE).send();
                throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, err.errorMessage, true);
        }
    }

    /**
     * Reads httpStatus, errorCode and errorMessage from the children of the root element without
     * checking its name. Example: httpStatus 503 with errorCode STORE_DOWN gives responseCode 503
     * and errorCode "STORE_DOWN".
     */
    private ResponseError parseError(final InputStream in) throws EntitlementException
    {
        final ResponseError response = new ResponseError();

        try
        {
            XmlPullParser parser;
            parser = createParser(in);
            parser.nextTag();
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                final String name = parser.getName();

                // httpStatus is parsed as a decimal integer; the other two values are kept as
                // strings.
                if (name.equals("httpStatus"))
                    response.responseCode = Integer.parseInt(readXmlTextNoFail(parser));
                else if (name.equals("errorCode"))
                    response.errorCode = readXmlTextNoFail(parser);
                else if (name.equals("errorMessage"))
                    response.errorMessage = readXmlTextNoFail(parser);
                else
                    skipTag(parser);
            }
        }
        catch (final XmlPullParserException e)
        {
            // Only the fixed message and UNKNOWN_ERROR reach the caller; the parser exception
            // itself is not passed on.
            throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, "Unable to parse server error message");
        }
        catch (final IOException e)
        {
            throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, "Trouble reading server error message");
        }
        finally
        {
            if (in != null) try
            {
                in.close();
            } catch (final Exception e)
            {
            }
        }

        return response;
    }

    /**
     * Collects one Entitlement per entitlement child, in document order, and skips other children;
     * an empty element gives an empty list.
     */
    private List<Entitlement> parseEntitlements(final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, "entitlements");
        final List<Entitlement> entitlements = new ArrayList<Entitlement>();
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            final String name = parser.getName();
            if (name.equals("entitlement"))
                entitlements.add(parseEntitlement(parser));
            else
                skipTag(parser);
        }
        return entitlements;
    }

    /**
     * Fields stay null when their children are absent; the subscriber fields are filled in place
     * by parseSubscriberInfo.
     */
    private Entitlement parseEntitlement(final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, "entitlement");
        final Entitlement entitlement = new Entitlement();
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            final String name = parser.getName();
            // The source element is stored in the type field.
            if (name.equals("productId"))
                entitlement.productId = readXmlTextNoFail(parser);
            else if (name.equals("source"))
                entitlement.type = readXmlTextNoFail(parser);
            else if (name.equals("subscriberInfo"))
                parseSubscriberInfo(entitlement, parser);
            else
                skipTag(parser);
        }

        return entitlement;
    }

    /**
     * Same pattern as parseEntitlements, building a LinkedList of integratorDetails entries; an
     * empty integrators element gives an empty list.
     */
    private List<IntegratorDetails> parseIntegrators(final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        final List<IntegratorDetails> integrators = new LinkedList<IntegratorDetails>();
        parser.require(XmlPullParser.START_TAG, null, "integrators");
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            final String name = parser.getName();
            if (name.equals("integratorDetails"))
                integrators.add(parseIntegratorDetails(parser));
            else
                skipTag(parser);
        }
        return integrators;
    }

    /**
     * Reads the integratorId and authToken children into one IntegratorDetails; either field stays
     * null when its child is missing.
     */
    private IntegratorDetails parseIntegratorDetails(final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, "integratorDetails");
        final IntegratorDetails integrator = new IntegratorDetails();
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            final String name = parser.getName();
            if (name.equals("integratorId"))
                integrator.id = readXmlTextNoFail(parser);
            else if (name.equals("authToken"))
                integrator.authToken = readXmlTextNoFail(parser);
            else
                skipTag(parser);
        }

        return integrator;
    }

    /**
     * Writes id and type into the given entitlement instead of returning a value, so a later
     * subscriberInfo element overwrites an earlier one.
     */
    private void parseSubscriberInfo(final Entitlement entitlement, final XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, null, "subscriberInfo");
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            final String name = parser.getName();
            if (name.equals("id"))
                entitlement.subscriberId = readXmlTextNoFail(parser);
            else if (name.equals("type"))
                entitlement.subscriberType = readXmlTextNoFail(parser);
            else
                skipTag(parser);
        }
    }
}
