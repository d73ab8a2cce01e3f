// TEMPORARY (branch content only, replaced by the stubauth branch's AccountService at merge):
// entitles nobody, so only free issues download.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

public class AccountService {
    public static AccountService register(HttpServer server, File accountsFile) {
        return new AccountService();
    }

    public boolean isEntitled(String ticketOrAuthToken, String productId) {
        return false;
    }
}
