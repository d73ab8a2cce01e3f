package com.prilano.marketing.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.common.base.Strings;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public final class UriUtils {

	/**
	 * This method converts a URI string into an Android URI object.
	 * 
	 * @param uriString
	 *            -- the string representation of a URL
	 * @return the equivalent URI object
	 */
	public static final Uri stringToAndroidUri(String uriString) {
		return Uri.parse(uriString);
	}

	/**
	 * This method safely converts a URI string into a Java URI object, throwing
	 * a checked exception.
	 * 
	 * @param uriString
	 *            -- the string representation of a URL
	 * @return the equivalent URI object
	 * @throws URISyntaxException
	 */
	public static final URI stringToJavaUri(String uriString) throws URISyntaxException {
		// The string is parsed leniently first, then rebuilt with the multi-argument URI
		// constructors, which quote illegal characters instead of throwing.
		Uri tempUri = stringToAndroidUri(uriString);
		String scheme = tempUri.getScheme();
		String fragment = tempUri.getFragment();

		// Opaque URIs such as mailto: have no authority or path.
		if (tempUri.isOpaque()) {
			return new URI(scheme, tempUri.getSchemeSpecificPart(), fragment);
		}

		return new URI(
			scheme, 
			tempUri.getAuthority(),
			tempUri.getPath(),
			tempUri.getQuery(),
			fragment
		);
	}

	/**
	 * Resolves a given relative URI using a given absolute base URI.
	 * 
	 * @param baseUri
	 *            -- the absolute base URI to use for the resolution
	 * @param relativeUriString
	 *            -- the relative URI to resolve
	 * @return resolved URI
	 */
	public static final Uri resolveUri(Uri baseUri, String relativeUriString) {
		Uri relativeUri = stringToAndroidUri(relativeUriString);
		
		/* Check whether the relative URI is in fact absolute */
		if (relativeUri.isAbsolute()) {
			return relativeUri;
		}
		
		Uri.Builder builder = baseUri.buildUpon();
		// Appends to the base path rather than replacing its last segment. For example, base
		// ".../a/b" plus "c.html" gives ".../a/b/c.html".
		builder.appendEncodedPath(relativeUri.getEncodedPath());
		
		String fragment = relativeUri.getEncodedFragment();
		String query = relativeUri.getEncodedQuery();
		
		// For file base URIs, the whole relative string is appended as-is. The exception is a
		// string with a fragment ending in pdf#digits, such as "doc.pdf#3", which goes through the
		// builder so the fragment stays separate.
		if (
			baseUri.getScheme().equalsIgnoreCase("file") 
			&& (fragment == null || !relativeUriString.matches("^.*.[pP][dD][fF]#[0-9]+$"))
		) {
			return Uri.withAppendedPath(baseUri, relativeUriString);
		} else {
			if (fragment != null) {
				builder.encodedFragment(fragment);
			}
			
			if (query != null) {
				builder.encodedQuery(query);
			}
		}
		
		return builder.build();
	}

	/**
	 * Create File from an absolute file URI
	 *
	 * @param uri Uri
	 * @return File object
	 */
	public static File fileFromUri(Uri uri) {
		if (uri == null)
			throw new NullPointerException("URI must not be null.");
		if (uri.isRelative() || !UriUtils.isFileUri(uri))
			throw new IllegalArgumentException("The URI must be an absolute file URI.");
		return new File(uri.getPath());
	}

	public static boolean isFileUri(Uri uri) {
		return "file".equalsIgnoreCase(uri.getScheme());
	}

	public static boolean isHttpUri(Uri uri) {
		return "http".equalsIgnoreCase(uri.getScheme())
			|| "https".equalsIgnoreCase(uri.getScheme());
	}

	public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
		// A file URI needs an existing file, and an http or https URI needs the network. Any other
		// scheme counts as resolvable.
		return (UriUtils.isFileUri(uri) && fileFromUri(uri).exists())
			|| (!UriUtils.isFileUri(uri) && (!UriUtils.isHttpUri(uri) || networkUtils.isOnline()));
	}

	public static boolean isUriValid(String uri) {
		if(Strings.isNullOrEmpty(uri)) {
			return false;
		}
		// Requires only a scheme, so "foo:bar" passes.
		Uri aUri = stringToAndroidUri(uri);
		if(aUri == null || aUri.getScheme() == null) {
			return false;
		}
		return true;
	}

	public static boolean isFileUriValid(String source) {
		if(Strings.isNullOrEmpty(source)) {
			return false;
		}
		try {
			// Any exception, such as one for a relative or non-file URI, gives false.
			File value = fileFromUri(stringToAndroidUri(source));
			return value != null;
		} catch (Exception e) {
			return false;			
		}
	}

	/**
	 * Combine two URL parts, checking for relevant forward slashes.
	 * 
	 * @param urlPart1
	 *            
	 * @param urlPart2
	 * @return Combined URL parts
	 */
	public static String combinePathParts(String urlPart1, String urlPart2) {
		// Leaves exactly one slash at the join. For example, "a/" + "/b" gives "a/b" and "a" + "b"
		// gives "a/b". An empty first part gives "/b", and null parts throw.
		if((urlPart1.endsWith("/") && !urlPart2.startsWith("/")) || (!urlPart1.endsWith("/") && urlPart2.startsWith("/"))) {
			return urlPart1 + urlPart2;
		} else if(urlPart1.endsWith("/") && urlPart2.startsWith("/")) {
			return urlPart1 + urlPart2.substring(1);
		}
		return  urlPart1 + "/" + urlPart2;
	}

	public static String getMimeType(Uri uri) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		if (extension != null) {
			// Null when the platform map does not know the extension.
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type;
	}
} // end of class UriUtils
