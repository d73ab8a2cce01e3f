package com.prilano.marketing.configuration;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.prilano.marketing.R;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.TargetDimension;
import com.prilano.marketing.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads and parses the local application-settings.xml file to retrieve various settings needed to
 * configure the application.
 */
@Singleton
class LocalSettingsReader
{
	private Context _context;

    @Inject
    public LocalSettingsReader(Context cxt)
	{
		_context = cxt;
	}

	/**
	 * Retrieves a map of the local app settings.
	 */
	public Map<String, Object> getSettings()
	{
		// Always returned; when parsing fails partway, it keeps the settings stored before the
		// failure.
		Map<String, Object> appSettings = new HashMap<String, Object>();

		try
		{
			// Raw resource holding application-settings.xml
			InputStream input = _context.getResources().openRawResource(R.raw.application_settings);
			// The parser closes the stream itself.
			AppSettingsXmlParser.parseAppSettingsXml(input, appSettings);
		}
		catch (Resources.NotFoundException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
		}
		catch (XmlPullParserException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}

		return appSettings;
	}

	/**
	 * Simple parser that will parse the XML and store it in a Hash Map
	 *
	 */
	private static class AppSettingsXmlParser extends BaseXmlParser
	{
		/**
		 * @param input
		 *            Input stream of the XML to parse
		 * @param appSettings
		 *            Map where parsed settings will be written
		 * @throws XmlPullParserException
		 * @throws IOException
		 */
		public static void parseAppSettingsXml(InputStream input, Map<String, Object> appSettings) throws XmlPullParserException, IOException
		{
			XmlPullParser parser = createParser(input);

			// Moves to the root start tag; the loop below then walks into it and its children.
			parser.nextTag();

			try
			{
				int eventType = parser.getEventType();

				// Stops at the first END_TAG met at this level, so each branch has to leave the
				// parser on the closing tag of what it handled.
				while (eventType != XmlPullParser.END_TAG)
				{
					if (parser.getEventType() == XmlPullParser.START_TAG)
					{
						String tagName = parser.getName();

						// The Settings top level tag is stepped into - its children are handled below
						if ("Settings".equals(tagName))
						{
							// Do nothing.
						}
						// The Android tag holds the settings read by this app
						else if ("Android".equals(tagName))
						{
							// The <Android> element may appear anywhere among the root's children.
							processAndroidTag(parser, appSettings);
						}
						else
						{
							skipTag(parser);
						}
					}

					eventType = parser.next();
				}
			}
			finally
			{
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
		}

		/**
		 * Parses the children of the <Android> tag. Reads the children's element name as the key of the
		 * setting, the text value as the setting and writes the settings to a map.
		 * 
		 * @param parser
		 *            Parser that will go through the XML and return tokens
		 * @param appSettings
		 *            Map where settings read from the XML will be stored
		 * @throws XmlPullParserException
		 * @throws IOException
		 */
		private static void processAndroidTag(XmlPullParser parser, Map<String, Object> appSettings) throws XmlPullParserException, IOException
		{
			// Steps past the <Android> start tag so that its children are read with an empty key
			// prefix.
			parser.next();

			// Recursively process children of the <Android> tag
			processSubTag(parser, appSettings, "");
		}

		private static void processSubTag(XmlPullParser parser, Map<String, Object> appSettings, String keyExtraPath) throws XmlPullParserException, IOException
		{
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_TAG)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					String keyName = parser.getName();

					// Rendition tags carry their dimensions as attributes, so collect them separately
					if (keyExtraPath.startsWith("SupportedRenditions") && keyName.equals("Rendition"))
					{
						processRenditionTag(parser, appSettings);
					}

					// Read what is between the beginning and ending tag
					String value = readXmlTextNoFail(parser).trim();

					// parsed String key could be a supported Marketplace name
					if (keyExtraPath.startsWith("Marketplace") && (keyName.equals("GooglePlay") || keyName.equals("Amazon") || keyName.equals("Samsung")))
					{
						// The Marketplace name is hard-coded here
						appSettings.put("Marketplace", keyName);
					}

					if (!Strings.isNullOrEmpty(value))
					{
						// We found text immediately following the key which means its a
						// key-value pair
						appSettings.put(keyExtraPath.concat(keyName), value);
					}
					else
					{
						// We didn't find any text immediately following the key, it is likely either
						// nested or the parser is at an END_TAG, either way recursively parse self
						processSubTag(parser, appSettings, keyExtraPath.concat(keyName + "/"));
					}

				}
				eventType = parser.next();
			}

		}

		private static void processRenditionTag(XmlPullParser parser, Map<String, Object> appSettings)
		{
			String shortEdgeAttrValue = parser.getAttributeValue(null, "ShortEdge");
			String longEdgeAttrValue = parser.getAttributeValue(null, "LongEdge");

			// A rendition lacking either attribute, or with a non-numeric one, is dropped without
			// logging.
			if (shortEdgeAttrValue == null || longEdgeAttrValue == null)
			{
				return;
			}

			Integer shortEdge = Ints.tryParse(shortEdgeAttrValue);
			Integer longEdge = Ints.tryParse(longEdgeAttrValue);

			if (shortEdge == null || longEdge == null)
			{
				return;
			}

			@SuppressWarnings("unchecked")
			Collection<TargetDimension> supportedRenditions = (Collection<TargetDimension>) appSettings.get("SupportedRenditions");
			if (supportedRenditions == null)
			{
				supportedRenditions = new ArrayList<TargetDimension>();
				appSettings.put("SupportedRenditions", supportedRenditions);
			}

			try
			{
				// The long edge is passed first; dimensions rejected by TargetDimension are logged
				// and left out.
				supportedRenditions.add(new TargetDimension(longEdge, shortEdge));
			}
			catch (IllegalArgumentException e)
			{
				DpsLog.e(DpsLogCategory.SETTINGS, e);
			}
		}
	}
}
