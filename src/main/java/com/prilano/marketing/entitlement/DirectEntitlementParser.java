/*
 * Turns sign-in credentials into an XML request body and reads the XML sign-in reply into a
 * DirectEntitlementResponse. The class is a singleton with no state of its own, and it takes its
 * pull parser and tag helpers from BaseXmlParser. Errors from reading, parsing or number
 * conversion are all rewrapped as DirectEntitlementParserException.
 */
package com.prilano.marketing.entitlement;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;
import com.prilano.marketing.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML parser for the direct entitlement service.
 *
 */
@Singleton
public class DirectEntitlementParser extends BaseXmlParser {

    @Inject
    DirectEntitlementParser()
    {
    }

    /**
     * Create a string payload of the username and password.
     * This method will escape xml text for the provided inputs.
     * @param username
     * @param password
     * @throws DirectEntitlementParserException
     */
    public String createCredentialsPayload(String username, String password) throws DirectEntitlementParserException
    {
        // The content escaper rewrites &, < and > so that a password such as a<b is sent as a&lt;b
        // and cannot break the element structure; null inputs become empty strings before
        // escaping.
        Escaper xmlEscaper = XmlEscapers.xmlContentEscaper();

        // A null Locale means no localization is applied while formatting.
        return String.format((java.util.Locale) null,
                "<credentials>" +
                "<emailAddress>%s</emailAddress>" +
                "<password>%s</password>" +
                "</credentials>",
                xmlEscaper.escape((username == null) ? "" : username),
                xmlEscaper.escape((password == null) ? "" : password));
    }

    /**
     * Read the token response from the provided xml response.
     * @param responseXml
     * @throws DirectEntitlementParserException
     */
    public DirectEntitlementResponse parseSignInResponse(InputStream responseXml) throws DirectEntitlementParserException
    {
        DirectEntitlementResponse response = new DirectEntitlementResponse();

        // A null stream skips parsing and returns the defaults: httpResponseCode -1, with token
        // and errorCode null.
        if(responseXml != null)
        {
            try
            {
                XmlPullParser xmlParser = this.createParser(responseXml);
                String name;

                // Parsing stops at the first END_TAG event that next() returns.
                while(xmlParser.next() != XmlPullParser.END_TAG)
                {
                    if(xmlParser.getEventType() == XmlPullParser.START_TAG)
                    {
                        name = xmlParser.getName();

                        if(name.equals("result"))
                        {
                            // A missing or non-numeric httpResponseCode attribute makes parseInt
                            // throw NumberFormatException, which is rethrown below as
                            // DirectEntitlementParserException; "200" becomes 200.
                            response.httpResponseCode = Integer.parseInt(xmlParser.getAttributeValue(null, "httpResponseCode"));
                            response.errorCode = xmlParser.getAttributeValue(null, "errorCode");
                        }
                        else if(name.equals("authToken"))
                        {
                            response.token = readXmlTextNoFail(xmlParser);
                        }
                        else
                        {
                            skipTag(xmlParser);
                        }
                    }
                }
            }
            catch (IOException ex)
            {
                throw new DirectEntitlementParserException(ex);
            }
            catch (XmlPullParserException ex)
            {
                throw new DirectEntitlementParserException(ex);
            }
            catch(NumberFormatException nfex)
            {
                throw new DirectEntitlementParserException(nfex);
            }
            finally
            {
                if(responseXml != null)
                {
                    // The stream is closed on success and on failure alike, and any error from
                    // close is swallowed so it cannot replace the parse result or the exception
                    // already in flight.
                    try { responseXml.close(); } catch(Exception ex) { }
                }
            }
        }
        
        return response;
    }
}
