/*
 * Checks that SettingsService, when its local settings point the configuration service at a stub
 * HTTP server, answers with the endpoints that service returns instead of the shipped ones. The
 * server, the local reader and the network state are all set up before the service is built.
 */
package com.prilano.marketing.configuration;

import static org.junit.Assert.assertEquals;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.TestGraph;
import com.prilano.marketing.utils.HttpUtils;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {

    /** The shipped settings name localhost; asked as 127.0.0.1, the service answers with that root. */
    @Test
    public void endpointsFromTheConfigurationServiceReplaceTheShippedOnes() throws Exception {
        // Port 8765 must match both the origin set below and the localhost URLs in the shipped
        // settings; the server is stopped in finally so the port is freed even when an assertion
        // fails.
        HttpServer server = StubServer.start(new File("stubs/issues"), 8765, new File("stubs/server/accounts.properties"));
        LocalSettingsReader local = new LocalSettingsReader(MainApplication.getAppContext()) {
            @Override
            public Map<String, Object> getSettings() {
                Map<String, Object> settings = super.getSettings();
                settings.put("Endpoints/ConfigurationServiceOrigin", "http://127.0.0.1:8765/config");
                return settings;
            }
        };
        NetworkUtils network = TestGraph.get(NetworkUtils.class);
        // The network state is refreshed from the Wi-Fi connection the test application sets up
        // before SettingsService is given this NetworkUtils.
        network.updateNetworkInfo();
        SettingsService settings = new SettingsService(new ConfigService(new ConfigXmlParser(), TestGraph.get(HttpUtils.class)),
                local, TestGraph.get(BackgroundExecutor.class), network);
        try {
            assertEquals("http://localhost:8765/entitlement", local.getSettings().get("Endpoints/EntitlementOrigin"));
            assertEquals("http://127.0.0.1:8765/entitlement", settings.getString("Endpoints/EntitlementOrigin"));
            assertEquals("http://127.0.0.1:8765/logging", settings.getString("Endpoints/LoggingService"));
        } finally {
            server.stop(0);
        }
    }
}
