/*
 * Shared helpers for the app's pull-parser XML readers: creating a parser, reading element text as
 * a string, int or boolean, skipping whole subtrees and parsing timestamps. The read helpers
 * expect the parser on an element's START_TAG and leave it on the matching END_TAG. Timestamps
 * pass through one date format that first normalises the time-zone suffix.
 */
package com.prilano.marketing.utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseXmlParser
{
    /**
     * SimpleDateFormat keeps mutable state, so parseDateString uses this shared instance under its
     * lock: the app's parsers run on several threads at once.
     */
    private static final DateFormat _dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
    {
        @Override
        public Date parse(String string, ParsePosition position)
        {
            // A trailing Z means UTC. It is rewritten to GMT so the pattern's zone field accepts
            // it; a time ending :30Z becomes :30GMT.
            if (string.endsWith("Z"))
            {
                // convert Z to GMT (required by the Android implementation of SimpleDateFormat)
                string = string.substring(0, string.length() - 1) + "GMT";

                return super.parse(string, position);
            }

            // date format will not parse if the hours and minutes are separated by a colon
            // if there is a colon seperating hours and minute, remove the colon
            if (string.length() >= 3 && string.charAt(string.length() - 3) == ':')
                string = string.replaceFirst(":(?=[0-9]{2}$)", "");

            // format: yyyy-MM-dd'T'HH:mm:ssZ
            return super.parse(string, position);
        }
    };

    protected static XmlPullParser createParser(InputStream input)
        throws XmlPullParserException
    {
        XmlPullParser parser = PullParserFactory.getInstance().buildParser();

        // With namespace processing off, prefixed names are reported as written, prefix included.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(input, null);

        return parser;
    }

    protected static String readXmlText(XmlPullParser parser)
        throws XmlPullParserException, IOException
    {
        String value = null;

        // An empty element yields END_TAG here, so null is returned and the parser is left on that
        // END_TAG.
        if (parser.next() == XmlPullParser.TEXT)
        {
            value = parser.getText();
            // Moves past the text to the element's END_TAG, so the caller continues from there.
            parser.nextTag();
        }

        return value;
    }

    protected static String readXmlTextNoFail(XmlPullParser parser)
        throws XmlPullParserException, IOException
    {
        String text = readXmlText(parser);

        return text == null ? "" : text;
    }

    protected static int readTextAsInt(XmlPullParser parser)
        throws XmlPullParserException, IOException
    {
        // Missing text gives 0 through convertToInt; text that is not a number throws
        // NumberFormatException from Integer.parseInt.
        return convertToInt(readXmlText(parser));
    }

    protected static boolean readTextAsBoolean(XmlPullParser parser)
        throws XmlPullParserException, IOException
    {
        return convertToBoolean(readXmlText(parser));
    }

    protected static boolean readTextAsBoolean(XmlPullParser parser, boolean defaultValue)
        throws XmlPullParserException, IOException
    {
        return convertToBoolean(readXmlText(parser), defaultValue);
    }

    protected static void skipTag(XmlPullParser parser)
        throws XmlPullParserException, IOException
    {
        // Call this with the parser on a START_TAG; the counter tracks depth, and the loop ends on
        // the matching END_TAG. For <a><b/></a> starting at <a>: the b start tag gives 2, the b
        // end tag gives 1, and the a end tag gives 0.
        int nested = 1;

        while (nested != 0)
        {
            switch (parser.next())
            {
                case XmlPullParser.START_TAG:
                    nested++;
                    break;
                case XmlPullParser.END_TAG:
                    nested--;
                    break;
            }
        }
    }

    public static long convertToLong(String value, long defaultValue)
    {
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public static int convertToInt(String value, int defaultValue)
    {
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public static int convertToInt(String value)
    {
        return convertToInt(value, 0);
    }

    public static boolean convertToBoolean(String value)
    {
        return convertToBoolean(value, false);
    }

    public static boolean convertToBoolean(String value, boolean defaultValue)
    {
        // Only the exact lowercase string true gives true; TRUE or 1 give false, and null gives
        // the default.
        return value != null ? value.equals("true") : defaultValue;
    }

    public static synchronized Date parseDateString(String string) throws ParseException
    {
        // null or empty input returns null instead of throwing; otherwise DateFormat.parse(String)
        // throws ParseException when nothing can be parsed.
        return string == null || string.isEmpty() ? null : _dateParser.parse(string);
    }
}
