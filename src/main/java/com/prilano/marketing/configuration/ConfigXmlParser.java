package com.prilano.marketing.configuration;

import com.google.common.base.Strings;
import com.prilano.marketing.configuration.exceptions.ConfigParserException;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.utils.BaseXmlParser;
import com.prilano.marketing.utils.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is responsible for parsing the XML responses from the config service
 */
@Singleton
class ConfigXmlParser extends BaseXmlParser
{
    /**
     * Accepted api versions run from 1 to 2 inclusive; api elements outside that range are
     * skipped.
     */
    private int _minimumSupportedApiVersion = 1;
    private int _maximumSupportedApiVersion = 2;

    @Inject
    public ConfigXmlParser()
    {
    }

    /**
     * Parses the response to the viewer role request. Expects the response to be in the form <result>
     * <endpoints></endpoints> <apis></apis> </result>
     *
     * @param input
     * @throws ConfigParserException
     */
    public Map<String, String> parseViewerRoles(InputStream input) throws ConfigParserException
    {
        Map<String, String> retVal = new HashMap<String, String>();
        try
        {
            XmlPullParser parser = createParser(input);

            // Put the parser at the <result> node
            parser.nextTag();

            // Throws if the root is not <result>; the exception reaches the caller as a
            // ConfigParserException.
            parser.require(XmlPullParser.START_TAG, null, "result");
            // Ends at the first END_TAG at this level, so every child handler has to consume its
            // element through its own closing tag.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }

                switch (parser.getName())
                {
                    case "apis":
                        // Both sections merge into one map; when keys collide, the section that
                        // appears later in the document wins.
                        retVal.putAll(parseApis(parser));
                        break;
                    case "endpoints":
                        retVal.putAll(parseEndpoints(parser));
                        break;
                    default:
                        DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.",parser.getName());
                        skipTag(parser);
                        break;
                }
            }
        }
        catch (IOException e)
        {
            throw new ConfigParserException(e);
        }
        catch (XmlPullParserException e)
        {
            throw new ConfigParserException(e);
        }
        finally
        {
            // The stream is always closed here, so callers cannot reuse it; errors on close are
            // ignored.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return retVal;
    }

    /**
     * Parses a list of service end points
     *
     * @param parser - Parser that will parse the response.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Map<String, String> retVal = new HashMap<String, String>();

        // Each child's tag name becomes the key, so a repeated child name keeps only the last
        // value.
        parser.require(XmlPullParser.START_TAG, null, "endpoints");
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }

            // Each child element maps an endpoint name to its URL
            retVal.put(parser.getName(), readXmlTextNoFail(parser));
        }

        return retVal;
    }

    /**
     * Parses the list of APIs in the config service response.
     *
     * @param parser - Parser that will parse the response.
     * @throws XmlPullParserException
     * @throws IOException
     * @throws ConfigParserException
     */
    private Map<String, String> parseApis(XmlPullParser parser) throws XmlPullParserException, IOException, ConfigParserException
    {
        Map<String, String> retVal = new HashMap<String, String>();

        parser.require(XmlPullParser.START_TAG, null, "apis");
        // Starts at 0 so the first supported version, which is at least 1, always counts as newer.
        int currentSupportedVersion = 0;
        String signInService = null;
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("api"))
            {
                // If the api version is not supported anymore, skip it
                String supportedApiAttrValue = parser.getAttributeValue(null, "version");
                // Stays -1 when the attribute is missing or not numeric, because parseInt throws
                // for both, and -1 is then below the minimum.
                int supportedApiVersion = -1;
                try
                {
                    supportedApiVersion = Integer.parseInt(supportedApiAttrValue);
                }
                catch (NumberFormatException e)
                {
                    DpsLog.w(DpsLogCategory.CONFIG, "Unable to interpret API version of: %s", supportedApiAttrValue);
                }

                if (_minimumSupportedApiVersion > supportedApiVersion)
                {
                    DpsLog.w(DpsLogCategory.CONFIG, "Received unsupported API version of: %s", supportedApiAttrValue);
                    skipTag(parser);
                    continue;
                }

                // If the api is not newer than the version we already retrieved or it
                // is not supported by this device then skip it
                if (supportedApiVersion <= currentSupportedVersion || supportedApiVersion > _maximumSupportedApiVersion)
                {
                    skipTag(parser);
                    continue;
                }

                // We are now parsing a newer api so update the version
                currentSupportedVersion = supportedApiVersion;
                // Replaced by each newer api even if that api yields null, so the value always
                // comes from the highest supported element.
                signInService = parseApi(parser);
            }
            else
            {
                DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", tagName);
                skipTag(parser);
            }
        }

        // If we successfully parsed a service name add it to the parsed map of end points
        if (!Strings.isNullOrEmpty(signInService))
        {
            // Both keys are written only together; the version is stored as a decimal string such
            // as "2".
            retVal.put("external_signin", signInService);
            retVal.put("external_signin_version", Integer.toString(currentSupportedVersion));
        }
        else
        {
            DpsLog.e(DpsLogCategory.CONFIG, "Parsed apis element but was unable to retrieve a serviceAuthUrl.");
        }

        return retVal;
    }

    /**
     * Parses a single <api> element and returns its sign-in service URL.
     */
    private static String parseApi(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        String parsedServicePath = null;
        String parsedServiceHost = null;
        String parsedServiceAuthUrl = null;

        parser.require(XmlPullParser.START_TAG, null, "api");
        // The <api> tag will have <serviceHost> and maybe <servicePath>
        // OR <serviceAuthURL> nested in it
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("serviceHost"))
            {
                parsedServiceHost = readXmlTextNoFail(parser);
            }
            else if (tagName.equals("servicePath"))
            {
                parsedServicePath = readXmlTextNoFail(parser);
            }
            else if (tagName.equals("serviceAuthURL"))
            {
                parsedServiceAuthUrl = readXmlTextNoFail(parser);
            }
            else
            {
                DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", tagName);
                skipTag(parser);
            }
        }

        String retVal = null;
        // A non-empty serviceAuthURL wins; host plus path is used only without one, with a missing
        // path treated as empty.
        if (Strings.isNullOrEmpty(parsedServiceAuthUrl) && !Strings.isNullOrEmpty(parsedServiceHost))
        {
            // Combine the host AND the path to make the URL for the api
            retVal = UriUtils.combinePathParts(parsedServiceHost, Strings.nullToEmpty(parsedServicePath));
        }
        else
        {
            // Null or empty when the element had neither a usable auth URL nor a host.
            retVal = parsedServiceAuthUrl;
        }

        return retVal;
    }

}
