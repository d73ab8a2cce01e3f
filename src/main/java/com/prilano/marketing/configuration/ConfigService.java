package com.prilano.marketing.configuration;

import com.google.common.base.Strings;
import com.prilano.marketing.configuration.exceptions.ConfigParserException;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.utils.HttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * As a singleton, the endpoint-retrieved flag is shared by every caller of this instance.
 */
@Singleton
class ConfigService
{
	private ConfigXmlParser _configParser = null;
	private HttpUtils _httpUtils = null;
	private boolean _hasRetrievedEndpoints = false;

	@Inject
	public ConfigService(ConfigXmlParser configParser, HttpUtils httpUtils)
	{
		_configParser = configParser;
		_httpUtils = httpUtils;
	}

	/**
	 * @param baseUrl
	 *            - The config service base URL
	 * @param accountId
	 * @param lastModified
	 * @return
	 */
	public ViewerRoleResponse getViewerRoleEndpoints(String baseUrl, String accountId, String integratorId, String lastModified)
	{
		HttpURLConnection viewerCon = null;

		// Always returned and never null; after a failure, a 304 or a null connection it keeps a
		// null lastModifiedDate and empty endpoints.
		ViewerRoleResponse retVal = new ViewerRoleResponse();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("role", "viewer"));
		if (!Strings.isNullOrEmpty(integratorId))
		{
			params.add(new BasicNameValuePair("integratorId", integratorId));
		}

		try
		{
			// Builds "<base>/1" or "<base>/1/accounts/<id>"; for example, account "abc" gives
			// "<base>/1/accounts/abc".
			String configServiceUrl = baseUrl + "/1";

			if (!Strings.isNullOrEmpty(accountId))
			{
				configServiceUrl += "/accounts/" + accountId;
			}

			viewerCon = _httpUtils.createConnection(configServiceUrl, params);

			// With no connection, nothing is requested and the empty response is returned.
			if (viewerCon != null)
			{
				// Read timeout of 5000 ms; a timeout is an IOException, so it is logged below
				// rather than thrown.
				viewerCon.setReadTimeout(5000);

				// If we've already retrieved configs we want to send up the
				// last modified date so we don't download the same configs
				if (!Strings.isNullOrEmpty(lastModified))
				{
					viewerCon.setRequestProperty("If-Modified-Since", lastModified);
				}

				viewerCon.connect();

				int responseCode = viewerCon.getResponseCode();
				if (HttpUtils.isHttpSuccessful(responseCode))
				{
					// Save the last date the endpoints were modified in case we need to make another
					// request for the data
					retVal.lastModifiedDate = viewerCon.getHeaderField("Last-Modified");

					// Parse the response to get the end points and hash them
					retVal.endpoints = _configParser.parseViewerRoles(viewerCon.getInputStream());
					// Set only on a successful parse and never reset to false.
					_hasRetrievedEndpoints = true;
				}
				else if (HttpURLConnection.HTTP_NOT_MODIFIED == responseCode)
				{
					// No new configs, don't need to update - not an error
					DpsLog.i(DpsLogCategory.CONFIG, "Successfully communicated with Config Service, but data has not changed since we last checked.");
				}
			} // end if
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
		}
		catch (ConfigParserException e)
		{
			DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
		}
		finally
		{
			if (viewerCon != null)
			{
				// Disconnects on every path, including parse and I/O failures.
				viewerCon.disconnect();
			}
		}

		return retVal;
	}

	public boolean hasRetrievedEndpoints()
	{
		return _hasRetrievedEndpoints;
	}

	class ViewerRoleResponse
	{
		String lastModifiedDate = null;
		Map<String, String> endpoints = new HashMap<String, String>(0);
	}

}
