/*
 * Holds the app's settings in a map built from local settings and, when a configuration-service
 * origin is set, replaces the endpoint entries with URLs fetched from that service. The
 * constructor starts the fetch on the background executor if online; otherwise it listens for
 * network changes and starts the fetch once online, and it stops listening after a successful
 * fetch. getString can also run the fetch on the caller's thread when an endpoint key is read
 * before endpoints arrive. The typed getters all read through getString and return null for
 * missing or unparsable values.
 */
package com.prilano.marketing.configuration;

import android.net.NetworkInfo;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.TargetDimension;
import com.prilano.marketing.library.model.Marketplace;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsService {
	private ConfigService _configService;
	private LocalSettingsReader _localSettingsReader;
	private Map<String, Object> _settings;
	private BackgroundExecutor _backgroundExecutor;
	private NetworkUtils _networkUtils;

	@Inject
	public SettingsService(ConfigService configService,
			LocalSettingsReader localSettingsReader,
			BackgroundExecutor backgroundExecutor, NetworkUtils networkUtils) {
		_configService = configService;
		_localSettingsReader = localSettingsReader;
		_backgroundExecutor = backgroundExecutor;
		_networkUtils = networkUtils;

		// Wrapping makes each single get or put synchronized, since the refresher writes on a
		// background thread while callers read.
		_settings = Collections.synchronizedMap(_localSettingsReader.getSettings());
		// The origin key is not in _endpointMap, so this getString call never starts a refresh.
		// Field initializers run before this body, so the refresher and handler are already set
		// here.
		if (!Strings.isNullOrEmpty(getString("Endpoints/ConfigurationServiceOrigin"))) {
			if (_networkUtils.isOnline()) {
				_backgroundExecutor.execute(_endpointSettingsRefresher);
			} else {
				_networkUtils.getNetworkChangedSignal().add(
						_networkChangeHandler);
			}
		} else {
			DpsLog.w(DpsLogCategory.CONFIG, "No config service endpoint found");
		}
	}

	/**
	 * Maps each local setting key to the key of the same endpoint in the viewer role response's
	 * endpoints map.
	 */
	static Map<String, String> _endpointMap = new HashMap<String, String>();

	static {
		_endpointMap.put("Endpoints/DirectEntitlement", "external_signin");
		_endpointMap.put("Endpoints/DirectEntitlementVersion",
				"external_signin_version");
		_endpointMap.put("Endpoints/ExplodedContentService", "exploded_content");
		_endpointMap.put("Endpoints/FulfillmentEdge", "edge");
		_endpointMap.put("Endpoints/FulfillmentOrigin", "origin");
		_endpointMap.put("Endpoints/EntitlementOrigin", "entitlement");
		_endpointMap.put("Endpoints/LoggingService", "logging");
	}

	private Runnable _endpointSettingsRefresher = new Runnable() {
		// run is synchronized on this Runnable, so a background run and a getString-driven run
		// happen one after the other; the second then sees endpoints retrieved and does nothing.
		public synchronized void run() {
			if (!_configService.hasRetrievedEndpoints()) {
				ConfigService.ViewerRoleResponse viewerRole = _configService.getViewerRoleEndpoints(
					getString("Endpoints/ConfigurationServiceOrigin"),
					getString("AccountId"),
					getString("IntegratorId"),
					null
				);
				
				// If the fetch did not retrieve endpoints, settings stay unchanged and the network
				// handler stays registered, so a later network change tries again.
				if (_configService.hasRetrievedEndpoints()) {
					DpsLog.d(DpsLogCategory.CONFIG,
							"[Configuration Service] : Apply configuration from service: ");
					for (Map.Entry<String, String> entry : SettingsService._endpointMap
							.entrySet()) {
						DpsLog.d(
								DpsLogCategory.CONFIG,
								"[Configuration Service] : " + entry.getKey()
										+ " : "
										+ viewerRole.endpoints.get(entry.getValue()));
						
						// When a local setting exists, its path is appended to the
						// path of the endpoint from the viewer role response.
						String localSetting;

						String endpoint = viewerRole.endpoints.get(entry
								.getValue());

						if (_settings.containsKey(entry.getKey())) {
							localSetting = _settings.get(entry.getKey())
									.toString();
							endpoint = replaceRootPath(endpoint, localSetting);
						}

						// The service value replaces the local one, with the local path kept when
						// a local value exists.
						_settings.put(entry.getKey(), endpoint);
					}

					// After a successful fetch, later network changes no longer resubmit the
					// refresher.
					_networkUtils.getNetworkChangedSignal().remove(
							_networkChangeHandler);
				}
			}
		}
	};

	/**
	 * Takes protocol, host and port from the service URL and appends the local setting's path to
	 * the service path; query parts are dropped. Example: service path "/base" and local path
	 * "/v2" give service host with path "/base/v2". If either input fails to parse the local
	 * setting is returned, and if composing fails the service URL is returned.
	 */
	private String replaceRootPath(String serviceUrl, String localSetting) {
		URL setting;
		URL edge;
		try {
			edge = new URL(serviceUrl);
		} catch (MalformedURLException ex) {
			DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from configuration service." + serviceUrl);
			return localSetting;
		}
		try {
			setting = new URL(localSetting);
		} catch (MalformedURLException e) {
			DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from setting." + localSetting);
			return localSetting;
		}
		String replaced;
		try {
			URL url = new URL(edge.getProtocol(), edge.getHost(), edge.getPort(),
					edge.getPath() + setting.getPath());
			replaced = url.toString();
		} catch (MalformedURLException e) {
			DpsLog.e(DpsLogCategory.CONFIG, "Error when composing Url from setting.");
			replaced = edge.toString();
		}
		return replaced;
	}

	private Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
		public void onDispatch(NetworkInfo object) {
			// Only submits when online.
			if (_networkUtils.isOnline()) {
				_backgroundExecutor.execute(_endpointSettingsRefresher);
			}
		}
	};

	public String getString(String key) {
		// A refresh runs on the calling thread, blocking it for the fetch, only for endpoint keys
		// when an origin is set, endpoints are not yet retrieved and the device is online.
		if (_endpointMap.containsKey(key)
				&& !Strings.isNullOrEmpty(getString("Endpoints/ConfigurationServiceOrigin"))
				&& !_configService.hasRetrievedEndpoints()
				&& _networkUtils.isOnline()) {
			_endpointSettingsRefresher.run();
		}
		// The cast fails for keys holding non-string values such as SupportedRenditions.
		return (String) _settings.get(key);
	}

	public Integer getInteger(String key) {
		String string = getString(key);
		// Ints.tryParse gives null for text like "12abc" or numbers outside int range.
		return string != null ? Ints.tryParse(string) : null;
	}

	public Float getFloat(String key) {
		String string = getString(key);
		return (string != null) ? Floats.tryParse(string) : null;
	}

	public Boolean getBoolean(String key) {
		Boolean result = null;
		String string = getString(key);
		if (string != null) {
			// Case is ignored; any other text, such as "yes", yields null.
			if ("true".equalsIgnoreCase(string)) {
				result = true;
			} else if ("false".equalsIgnoreCase(string))
				result = false;
		}
		return result;
	}

	public Marketplace getMarketplace() {
		Marketplace marketplace;

		try {

			// A missing Marketplace setting makes equals throw, which the catch turns into NONE.
			if (getString("Marketplace").equals("GooglePlay")) {

				marketplace = Marketplace.GOOGLE;

			} else if (getString("Marketplace").equals("Amazon")) {

				marketplace = Marketplace.AMAZON;

			} else if (getString("Marketplace").equals("Samsung")) {

				marketplace = Marketplace.SAMSUNG;

			} else {

				marketplace = Marketplace.NONE;
			}

		} catch (Throwable e) {

			marketplace = Marketplace.NONE;

		}

		return marketplace;
	}

	public Collection<TargetDimension> getSupportedRenditions() {
		// This key holds a collection, not a string, so it is read from the map directly.
		return (Collection<TargetDimension>) _settings.get("SupportedRenditions");
	}

	public String getSupportedRenditionsAsServerString() {
		Collection<TargetDimension> dimensions = getSupportedRenditions();
		// An empty collection gives null rather than an empty string.
		if (dimensions == null || dimensions.size() <= 0)
			return null;
		// Each dimension is written using its own toString.
		return Joiner.on(",").join(dimensions);
	}

	public boolean isAdobeContentViewer() {
		// True when AccountId is missing or empty.
		return Strings.isNullOrEmpty(getString("AccountId")); 
	}
}
