/*
 * Static helpers that check a category's enabled flag before formatting a message and passing it
 * to android.util.Log at the chosen level, using the category's tag. Formatting goes through
 * createFormattedString, so a bad format string becomes the message text instead of throwing at
 * the call site. toast also logs at warning level and shows the same text in a long Toast on the
 * application context.
 */
package com.prilano.marketing.debug.log;

import android.util.Log;
import android.widget.Toast;

import com.prilano.marketing.MainApplication;

import java.util.Locale;

/**
 * Wrapper around Log that filters messages by category.
 */
public final class DpsLog {
	
	public static void v(DpsLogCategory category, String format,
			Object... formatOptions){
		if( category.isEnabled() ){
		}
	}
	
	public static void v(DpsLogCategory category,
			Throwable throwable, String format,
			Object... formatOptions){
		if( category.isEnabled() ){
		}
	}

	public static void d(DpsLogCategory category, String format,
			Object... formatOptions){
		if( category.isEnabled() ){
		}
	}
	
	public static void d(DpsLogCategory category,
			Throwable throwable, String format,
			Object... formatOptions){
		if( category.isEnabled() ){
		}
	}

	public static void i(DpsLogCategory category, String format,
			Object... formatOptions){
		// The enabled check comes first, so a disabled category skips String.format entirely.
		if( category.isEnabled() ){
			Log.i( category.getTag(), createFormattedString(format, formatOptions) );
		}
	}
	
	public static void i(DpsLogCategory category,
			Throwable throwable, String format,
			Object... formatOptions){
		if( category.isEnabled() ){
			Log.i( category.getTag(), createFormattedString(format, formatOptions), throwable );
		}
	}
	
	public static void w(DpsLogCategory category, String format,
			Object... formatOptions){
		if( category.isEnabled() ){
			Log.w( category.getTag(), createFormattedString(format, formatOptions) );
		}
	}
	
	public static void w(DpsLogCategory category,
			Throwable throwable, String format,
			Object... formatOptions){
		if( category.isEnabled() ){
			Log.w( category.getTag(), createFormattedString(format, formatOptions), throwable );
		}
	}

	public static void w(DpsLogCategory category,
			Throwable throwable){
		if( category.isEnabled() ){
			Log.w( category.getTag(), throwable );
		}
	}

	public static void e(DpsLogCategory category, String format,
			Object... formatOptions){
		if( category.isEnabled() ){
			Log.e( category.getTag(), createFormattedString(format, formatOptions) );
		}
	}
	
	/**
	 * 
	 * @param category The log category.
	 * @param throwable Exception or Error to log.
	 * @param format String format that follows sprintf format rules.
	 * @param formatOptions Options for string format.
	 */
	public static void e(DpsLogCategory category,
			Throwable throwable, String format,
			Object... formatOptions){
		if( category.isEnabled() ){
			Log.e( category.getTag(), createFormattedString(format, formatOptions), throwable );
		}
	}

	public static void e(DpsLogCategory category,
			Throwable throwable){
		if( category.isEnabled() ){
			// With no format, an empty string is passed as the message so the throwable's stack
			// trace is still written.
			Log.e( category.getTag(), "", throwable );
		}
	}
	
	public static void wtf(DpsLogCategory category, String format,
			Object... formatOptions){
		if( category.isEnabled() ){
			Log.wtf( category.getTag(), createFormattedString(format, formatOptions) );
		}
	}
	
	public static void wtf(DpsLogCategory category,
			Throwable throwable, String format,
			Object... formatOptions){
		if( category.isEnabled() ){
			Log.wtf( category.getTag(), createFormattedString(format, formatOptions), throwable );
		}
	}
	
	/**
	 * If log statements are enabled, shows the desired log and message as a toast
	 * as well (if not null)
	 * 
	 * @param category Log category.
	 * @param format String format that follows sprintf format rules.
	 * @param formatOptions Options for string format.
	 */
	public static void toast(DpsLogCategory category, String format,
			Object... formatOptions)
	{
		// The null check is only here; in the other methods a null category fails with a
		// NullPointerException when isEnabled is called.
		if ( category != null && category.isEnabled() )
		{
			// A null format still logs an empty warning line but shows no toast, because
			// formatString stays null.
			String formatString = null;
			if( format != null ){
				formatString = createFormattedString(
						format, formatOptions );
			}
			Log.w( category.getTag(), formatString != null ? formatString : "" );
			if( formatString != null ){
				Toast.makeText(MainApplication.getAppContext(), formatString,
						Toast.LENGTH_LONG).show();
			}
		}		
	}
	
	/**
	 * Locale.US keeps output the same on every device, e.g. "%.1f" with 1.5 gives "1.5" rather
	 * than "1,5". Any exception, such as "%d" given a String or a null format, is caught, and its
	 * toString text is returned as the message.
	 */
	private static String createFormattedString(String format, Object... args) {
		String message;
		try{
			message = String.format( Locale.US,
					format, args );
		}catch( Exception e ){
			message = e.toString();
		}
		return message;
	}
	
	/**
	 * All members are static, so the private constructor keeps the class from being instantiated.
	 */
	private DpsLog(){
		// hide constructor
	}
}
