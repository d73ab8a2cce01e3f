// Starts every stand-in server of stubs/ in one process on localhost: the content server
// (ContentService: /origin, /edge, /content) and the entitlement, sign-in, configuration and
// logging service (AccountService). Usage: StubServer <issues folder> [port, default 8765] [accounts file].
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StubServer {
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StubServer <issues folder> [port] [accounts file]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        File accounts = new File(args.length > 2 ? args[2] : "stubs/server/accounts.properties");
        HttpServer server = start(new File(args[0]), port, accounts);
        System.out.println("Stand-in servers on http://localhost:" + server.getAddress().getPort()
                + ": /origin /edge /content (issues in " + new File(args[0]).getAbsolutePath()
                + "), /entitlement /direct /config /logging (accounts in " + accounts.getAbsolutePath() + ")");
        for (ContentService.Issue issue : ContentService.issues(new File(args[0]))) {
            System.out.println("  issue " + issue.id + " (" + issue.dir.getName() + ", " + issue.parts.size() + " parts)");
        }
    }

    /** Binds to localhost only; port 0 picks a free port. */
    public static HttpServer start(File issuesFolder, int port, File accountsFile) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        AccountService accounts = AccountService.register(server, accountsFile, issuesFolder);
        ContentService.register(server, issuesFolder, accounts);
        server.start();
        return server;
    }
}
