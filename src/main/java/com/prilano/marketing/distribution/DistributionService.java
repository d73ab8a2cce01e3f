/*
 * Talks to the content server by building URLs from endpoint bases held in settings, opening
 * connections through HttpUtils, and reading the XML answers with a pull parser. Each public
 * request opens a connection, checks for a 2xx code, parses the body if needed, and disconnects in
 * a finally block. Most failures come back as null or false. Manifest and metadata retrieval
 * instead throw a checked exception, carrying the ViewerExceptionCode that retrieveFolio picks for
 * the failure. Parsing starts from createParser, which stands on the root element. readFolios
 * walks the root's child folio elements, and readFolioElement reads one folio's attributes and
 * then its nested section and part elements.
 */
package com.prilano.marketing.distribution;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.TargetDimension;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.library.operation.exceptions.ManifestRetrievalFailedException;
import com.prilano.marketing.library.operation.exceptions.MetadataRetrievalFailedException;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.FolioPart;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.model.vo.ArticleDescriptor;
import com.prilano.marketing.model.vo.DownloadPriority;
import com.prilano.marketing.model.vo.FolioDescriptor;
import com.prilano.marketing.model.vo.SectionDescriptor;
import com.prilano.marketing.utils.BaseXmlParser;
import com.prilano.marketing.utils.HttpUtils;
import com.prilano.marketing.utils.PullParserFactory;
import com.prilano.marketing.utils.UriUtils;
import com.prilano.marketing.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the content (distribution) server. Endpoints/FulfillmentOrigin answers the folio list,
 * the checks before a download and download-complete; Endpoints/FulfillmentEdge serves each folio's
 * manifest and parts; Endpoints/ExplodedContentService its metadata and library previews.
 * <p>
 * Answers are XML. A {@code <folio>} element carries FolioDescriptor fields as attributes of the
 * same names; in a manifest it holds {@code <section name serverVersion>} elements and one
 * {@code <part id section serverVersion downloadSize md5 downloadPriority index>} per part (an
 * article has an index, other parts have none). The list is {@code <folios>}, the entitlement
 * answer {@code <entitlement nonce>} around the folio.
 */
@Singleton
public class DistributionService {

	@Inject
	SettingsService _settingsService;

	@Inject
	HttpUtils _httpUtils;

	@Inject
	EntitlementService _entitlementService;

	@Inject
	BitmapFactory _bitmapFactory;

	@Inject
	public DistributionService() {
	}

	/**
	 * A folio list answer. descriptors stays null unless the code is 2xx and the list parsed; a
	 * 304 keeps lastModified null.
	 */
	public static class GetFoliosResponse {
		public int responseCode = -1;
		/**
		 * True only when the list request was answered with 401 Unauthorized.
		 */
		public boolean ticketIsExpired = false;
		public String lastModified = null;
		public List<FolioDescriptor> descriptors = null;

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("responseCode", responseCode).add("ticketIsExpired", ticketIsExpired)
					.add("lastModified", lastModified).add("folios", descriptors == null ? null : descriptors.size()).toString();
		}
	}

	/**
	 * The folios of the given renditions. With lastModified set, an unchanged list answers 304.
	 * Returns null when the server cannot be reached.
	 */
	public GetFoliosResponse getFolios(String lastModified, String renditions) {
		// When renditions is null, the request carries no targetDimension parameter.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (renditions != null) {
			params.add(new BasicNameValuePair("targetDimension", renditions));
		}
		return requestFolios(params, lastModified);
	}

	/**
	 * No lastModified is passed, so this request is never conditional.
	 */
	public GetFoliosResponse getFolio(String productId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("productId", productId));
		return requestFolios(params, null);
	}

	public boolean isAuthenticated() {
		return _entitlementService.isAuthenticated();
	}

	/**
	 * Whether the publisher account still allows downloads; false when the server cannot be asked.
	 */
	public boolean verifyDownloadAllowed() {
		// Passing null parameters means the request goes out with no query values; a null
		// connection counts as not allowed.
		HttpURLConnection connection = _httpUtils.createConnection(url("Endpoints/FulfillmentOrigin", "downloadAllowed"), null);
		try {
			// The root element's text has to be exactly "true"; any other text, such as "false" or
			// "TRUE", gives false.
			return connection != null && HttpUtils.isHttpSuccessful(connection.getResponseCode())
					&& "true".equals(readRootText(connection.getInputStream()));
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to verify that downloads are allowed");
			return false;
		} catch (DistributionParserException e) {
			return false;
		} finally {
			disconnect(connection);
		}
	}

	/**
	 * Asks whether this device's ticket may download the folio. Returns null when it may not or
	 * when the server cannot be asked.
	 */
	public EntitlementVerificationResponse verifyEntitlement(Folio folio) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The ticket from the entitlement service is sent as a POST parameter.
		params.add(new BasicNameValuePair("ticket", _entitlementService.getTicket()));
		HttpURLConnection connection = _httpUtils.createConnection(folioUrl("Endpoints/FulfillmentOrigin", folio, "entitlement"), null, params, "POST");
		try {
			if (connection == null || !HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				DpsLog.w(DpsLogCategory.DISTRIBUTION, "No entitlement to download %s", folio);
				return null;
			}
			XmlPullParser parser = createParser(connection.getInputStream());
			EntitlementVerificationResponse response = new EntitlementVerificationResponse();
			// The nonce is read while the parser still stands on the root element; readFolios then
			// moves the parser, and after that the root's attributes can no longer be read.
			response.downloadCompleteNonce = parser.getAttributeValue(null, "nonce");
			List<FolioDescriptor> folios = readFolios(parser);
			// Only the first folio is used. A 2xx answer with no folio inside still gives null,
			// the same as a refusal.
			response.folioDescriptor = folios.isEmpty() ? null : folios.get(0);
			return response.folioDescriptor == null ? null : response;
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to verify the entitlement for %s", folio);
			return null;
		} catch (DistributionParserException e) {
			return null;
		} finally {
			disconnect(connection);
		}
	}

	/**
	 * The folio's sections and parts, with their versions, sizes and md5s.
	 */
	public FolioDescriptor retrieveManifest(Folio folio) throws ManifestRetrievalFailedException {
		try {
			// Connection, status and parse failures all arrive here as the code retrieveFolio
			// chose.
			return retrieveFolio(folioUrl("Endpoints/FulfillmentEdge", folio, "manifest"));
		} catch (RetrievalException e) {
			throw new ManifestRetrievalFailedException(e.code);
		}
	}

	public FolioDescriptor retrieveMetadata(Folio folio) throws MetadataRetrievalFailedException {
		try {
			return retrieveFolio(folioUrl("Endpoints/ExplodedContentService", folio, "metadata"));
		} catch (RetrievalException e) {
			throw new MetadataRetrievalFailedException(e.code);
		}
	}

	/**
	 * Hands back the nonce of the entitlement check; true when the server accepts it.
	 */
	public boolean sendDownloadComplete(Folio folio, String nonce) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null nonce is sent as an empty string, so the parameter is always present.
		params.add(new BasicNameValuePair("nonce", Strings.nullToEmpty(nonce)));
		HttpURLConnection connection = _httpUtils.createConnection(folioUrl("Endpoints/FulfillmentOrigin", folio, "downloadComplete"), null, params, "POST");
		try {
			// Only the status code is checked; the body is never read.
			return connection != null && HttpUtils.isHttpSuccessful(connection.getResponseCode());
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to send download complete for %s", folio);
			return false;
		} finally {
			disconnect(connection);
		}
	}

	/**
	 * The preview's version is part of the URL, so a changed preview is not taken from a cache.
	 */
	public String getLibraryPreviewURL(Folio folio, Orientation orientation) {
		// Any orientation other than PORTRAIT, null included, takes the landscape preview; for
		// example, folio f1 in portrait with preview version 3 gives
		// folios/f1/preview/portrait?version=3 under the content service base.
		boolean portrait = orientation == Orientation.PORTRAIT;
		return folioUrl("Endpoints/ExplodedContentService", folio, portrait ? "preview/portrait" : "preview/landscape")
				+ "?version=" + (portrait ? folio.getPortraitPreviewVersion() : folio.getLandscapePreviewVersion());
	}

	/**
	 * Null when the preview cannot be downloaded or decoded.
	 */
	public RefCountedBitmap getLibraryPreview(Folio folio, Orientation orientation) {
		HttpURLConnection connection = _httpUtils.createConnection(getLibraryPreviewURL(folio, orientation), null);
		try {
			if (connection == null || !HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				return null;
			}
			// The whole body is read into memory before decoding.
			byte[] data = ByteStreams.toByteArray(connection.getInputStream());
			return _bitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to download the %s preview of %s", orientation, folio);
			return null;
		} finally {
			disconnect(connection);
		}
	}

	/**
	 * Where PartDownload fetches the part's file; it answers a Range request with 206.
	 */
	public String getPartURL(FolioPart<?> part) {
		// For example, part p7 of folio f1 gives folios/f1/parts/p7 under the edge endpoint.
		return folioUrl("Endpoints/FulfillmentEdge", part.getFolio(), "parts/" + part.getId());
	}

	private GetFoliosResponse requestFolios(List<NameValuePair> params, String lastModified) {
		// An unreachable server gives null, while a server that answers with any status gives a
		// response object.
		HttpURLConnection connection = _httpUtils.createConnection(url("Endpoints/FulfillmentOrigin", "folios"), params);
		if (connection == null) {
			return null;
		}
		GetFoliosResponse response = new GetFoliosResponse();
		try {
			// The header has to be set before getResponseCode, because that call sends the
			// request, and HttpURLConnection refuses request properties once connected.
			if (!Strings.isNullOrEmpty(lastModified)) {
				connection.setRequestProperty("If-Modified-Since", lastModified);
			}
			response.responseCode = connection.getResponseCode();
			response.ticketIsExpired = response.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED;
			if (HttpUtils.isHttpSuccessful(response.responseCode)) {
				// Last-Modified is recorded only on a successful answer, so the caller can pass it
				// back to make the next request conditional.
				response.lastModified = connection.getHeaderField("Last-Modified");
				response.descriptors = readFolios(createParser(connection.getInputStream()));
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to get the folio list");
			// An I/O failure throws away the partly filled response, and the caller sees null as
			// though the server could not be reached.
			response = null;
		} catch (DistributionParserException e) {
			// descriptors stays null, which the callers report as a bad answer
		} finally {
			disconnect(connection);
		}
		return response;
	}

	private FolioDescriptor retrieveFolio(String url) throws RetrievalException {
		HttpURLConnection connection = _httpUtils.createConnection(url, null);
		try {
			if (connection == null) {
				throw new RetrievalException(ViewerExceptionCode.NETWORK_UNAVAILABLE);
			}
			int code = connection.getResponseCode();
			if (!HttpUtils.isHttpSuccessful(code)) {
				// For example, a 503 gives INTERNAL_SERVER_ERROR, and a 404 or any other
				// non-success code below 500 gives BAD_RESPONSE.
				throw new RetrievalException(code >= 500 ? ViewerExceptionCode.INTERNAL_SERVER_ERROR : ViewerExceptionCode.BAD_RESPONSE);
			}
			XmlPullParser parser = createParser(connection.getInputStream());
			return readFolio(parser);
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to retrieve %s", url);
			// An I/O failure mid-read is reported the same way as having no connection at all.
			throw new RetrievalException(ViewerExceptionCode.NETWORK_UNAVAILABLE);
		} catch (DistributionParserException e) {
			throw new RetrievalException(ViewerExceptionCode.PARSE_ERROR);
		} finally {
			disconnect(connection);
		}
	}

	/**
	 * Reads the folio elements inside the element the parser stands on.
	 */
	private static List<FolioDescriptor> readFolios(XmlPullParser parser) throws IOException, DistributionParserException {
		List<FolioDescriptor> folios = new ArrayList<FolioDescriptor>();
		try {
			// nextTag lands on each child's start tag and on the parent's end tag, which ends the
			// loop. readFolio consumes through each folio's end tag, so the next call reaches the
			// sibling, and a root with no children gives an empty list.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				folios.add(readFolio(parser));
			}
		} catch (XmlPullParserException e) {
			throw new DistributionParserException(e);
		}
		return folios;
	}

	/**
	 * Reads the folio element the parser stands on, with its sections and parts, up to its end tag.
	 */
	private static FolioDescriptor readFolio(XmlPullParser parser) throws IOException, DistributionParserException {
		try {
			return readFolioElement(parser);
		} catch (XmlPullParserException | ParseException | IllegalArgumentException e) {
			throw new DistributionParserException(e);
		}
	}

	private static FolioDescriptor readFolioElement(XmlPullParser parser) throws IOException, XmlPullParserException, ParseException {
		// Any attribute that is missing leaves its field null, as every number and flag here is
		// boxed.
		FolioDescriptor folio = new FolioDescriptor();
		folio.id = parser.getAttributeValue(null, "id");
		folio.productId = parser.getAttributeValue(null, "productId");
		folio.issueId = parser.getAttributeValue(null, "issueId");
		folio.magazineTitle = parser.getAttributeValue(null, "magazineTitle");
		folio.folioNumber = parser.getAttributeValue(null, "folioNumber");
		folio.description = parser.getAttributeValue(null, "description");
		folio.isFree = bool(parser, "isFree");
		folio.isRightBinding = bool(parser, "isRightBinding");
		folio.serverVersion = integer(parser, "serverVersion");
		folio.portraitPreviewVersion = integer(parser, "portraitPreviewVersion");
		folio.landscapePreviewVersion = integer(parser, "landscapePreviewVersion");
		folio.downloadSize = size(parser, "downloadSize");
		folio.date = BaseXmlParser.parseDateString(parser.getAttributeValue(null, "date"));
		folio.lastUpdated = BaseXmlParser.parseDateString(parser.getAttributeValue(null, "lastUpdated"));
		String value = parser.getAttributeValue(null, "formatVersion");
		folio.formatVersion = value == null ? null : Version.fromString(value);
		value = parser.getAttributeValue(null, "targetViewerVersion");
		folio.targetViewerVersion = value == null ? null : Version.fromString(value);
		value = parser.getAttributeValue(null, "orientation");
		folio.orientation = value == null ? null : SupportedOrientations.fromString(value);
		value = parser.getAttributeValue(null, "targetDimensions");
		folio.targetDimensions = value == null ? null : TargetDimension.fromString(value);

		// Children named section become sections, and an element with any other name is read as a
		// part.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if ("section".equals(parser.getName())) {
				SectionDescriptor section = new SectionDescriptor();
				section.name = parser.getAttributeValue(null, "name");
				section.serverVersion = integer(parser, "serverVersion");
				folio.sectionDescriptors.add(section);
			} else {
				ArticleDescriptor part = new ArticleDescriptor();
				part.id = parser.getAttributeValue(null, "id");
				part.section = parser.getAttributeValue(null, "section");
				part.md5 = parser.getAttributeValue(null, "md5");
				part.serverVersion = integer(parser, "serverVersion");
				part.downloadSize = size(parser, "downloadSize");
				part.index = integer(parser, "index");
				part.downloadPriority = DownloadPriority.fromString(parser.getAttributeValue(null, "downloadPriority"));
				folio.articleDescriptors.add(part);
			}
			// Each child has to be an empty element: this single nextTag moves from its start tag
			// to its end tag.
			parser.nextTag();
		}
		return folio;
	}

	private static Boolean bool(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		// Boolean.valueOf gives true only for "true" in any letter case, and false for any other
		// text.
		return value == null ? null : Boolean.valueOf(value);
	}

	private static Integer integer(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		// Text that isn't a number throws NumberFormatException, which readFolio turns into a
		// DistributionParserException.
		return value == null ? null : Integer.valueOf(value);
	}

	private static Long size(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? null : Long.valueOf(value);
	}

	/**
	 * A parser standing on the document's root element.
	 */
	private static XmlPullParser createParser(InputStream input) throws IOException, DistributionParserException {
		try {
			XmlPullParser parser = PullParserFactory.getInstance().buildParser();
			// A null encoding lets the parser work out the encoding from the document itself.
			parser.setInput(input, null);
			// Skips the XML declaration and whitespace to reach the root start tag; non-whitespace
			// text before the root throws.
			parser.nextTag();
			return parser;
		} catch (XmlPullParserException e) {
			throw new DistributionParserException(e);
		}
	}

	private static String readRootText(InputStream input) throws IOException, DistributionParserException {
		try {
			// nextText returns the root's text up to its end tag, and throws if the root contains
			// a child element.
			return createParser(input).nextText();
		} catch (XmlPullParserException e) {
			throw new DistributionParserException(e);
		}
	}

	private String url(String endpoint, String path) {
		// The endpoint is a settings key, and its value gives the base URL.
		return UriUtils.combinePathParts(_settingsService.getString(endpoint), path);
	}

	private String folioUrl(String endpoint, Folio folio, String path) {
		// For example, folio f1 with path manifest gives folios/f1/manifest under that endpoint's
		// base.
		return url(endpoint, "folios/" + folio.getId() + "/" + path);
	}

	private static void disconnect(HttpURLConnection connection) {
		// createConnection can return null, so every finally block goes through this check.
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Carries the error code of a failed manifest or metadata retrieval.
	 */
	private static class RetrievalException extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * Chosen in retrieveFolio and copied by the caller into the public retrieval exception.
		 */
		final ViewerExceptionCode code;

		RetrievalException(ViewerExceptionCode code) {
			this.code = code;
		}
	}
}
