/*
 * Keeps one lazily created XmlPullParserFactory and hands out XML pull parsers, preferring the
 * Android platform parser and falling back to that factory. Checked parser exceptions are rethrown
 * as RuntimeException.
 */
package com.prilano.marketing.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserFactory 
{
	private static PullParserFactory _instance = null;
	private XmlPullParserFactory     _factory  = null;

	private PullParserFactory()
	{
		try 
		{
			_factory = XmlPullParserFactory.newInstance();
		} 
		catch (XmlPullParserException e) 
		{
			throw new RuntimeException(e);
		}
	}

	synchronized public static PullParserFactory getInstance()
	{
		// Built on the first call; the method is synchronized so only one instance is created.
		if (_instance == null)
		{
			_instance = new PullParserFactory();
		}
		return(_instance);
	}

	public XmlPullParser buildParser()
	{
        XmlPullParser xpp = null;
        
        try 
        {
            try
            {
                //Prefer the platform parser.
                xpp = Xml.newPullParser();
            }
            catch (AssertionError aE)
            {
                //If no parser, try to use the xml pull instead
                xpp = null;
            }

            // An AssertionError from the platform call leaves xpp null and sends the request to
            // the factory; each call returns a new parser.
            if (xpp ==null)
            {
                //Xml pull is the last resort.
                xpp = _factory.newPullParser();
            }
		} 
		catch (XmlPullParserException e) 
		{
			throw new RuntimeException(e);
		}
        return(xpp);
	}
	
}
