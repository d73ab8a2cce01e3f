// A stand-in for the entitlement and sign-in service, the configuration service and the logging
// service the app talks to (entitlement/, configuration/, logging/). It signs in the accounts of
// its own data file (accounts.properties: user = password, then the product ids it is entitled to),
// hands out device tickets and sign-in tokens, keeps them in memory, and records the client events.
// It can't ask a store about a receipt: any store receipt registered on a device ticket entitles that
// device, an issue's receipt to the issue, a subscription's receipt to every issue of the folder.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class AccountService {
    /** user -> password followed by the product ids the user is entitled to. */
    private final Map<String, List<String>> _accounts = new ConcurrentHashMap<>();
    /** device ticket -> auth token of the user signed in on it ("" when nobody is). */
    private final Map<String, String> _tickets = new ConcurrentHashMap<>();
    /** auth token -> user. */
    private final Map<String, String> _tokens = new ConcurrentHashMap<>();
    private final List<String> _events = Collections.synchronizedList(new ArrayList<String>());
    /** device ticket -> product id -> how the receipts registered on it entitle it ("receipt", "subscription"). */
    private final Map<String, Map<String, String>> _receipts = new ConcurrentHashMap<>();
    /** The content server's folder of issues, whose product ids the receipts entitle to. */
    private File _issues;

    public static AccountService register(HttpServer server, File accountsFile, File issuesFolder) {
        AccountService service = new AccountService();
        service._issues = issuesFolder;
        Properties accounts = new Properties();
        try (Reader in = new FileReader(accountsFile, StandardCharsets.UTF_8)) {
            accounts.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String user : accounts.stringPropertyNames()) {
            service._accounts.put(user, Arrays.asList(accounts.getProperty(user).trim().split("\\s+")));
        }
        server.createContext("/entitlement", service::entitlement);
        server.createContext("/direct", service::direct);
        server.createContext("/config", service::config);
        server.createContext("/logging", service::logging);
        return service;
    }

    /** Whether the device on this ticket (by its receipts), the user signed in on it, or owning this auth token, is entitled to the product. */
    public boolean isEntitled(String ticketOrAuthToken, String productId) {
        if (ticketOrAuthToken == null) {
            return false;
        }
        String user = _tokens.get(_tickets.getOrDefault(ticketOrAuthToken, ticketOrAuthToken));
        return _receipts.getOrDefault(ticketOrAuthToken, Collections.emptyMap()).containsKey(productId)
                || user != null && _accounts.get(user).subList(1, _accounts.get(user).size()).contains(productId);
    }

    private void entitlement(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/entitlement".length());
        Map<String, List<String>> params = params(ex);
        String ticket = first(params, "ticket");
        if (ticket == null && path.equals("/ticket")) {
            ticket = UUID.randomUUID().toString();
        }
        if (ticket != null) {
            // A ticket this run has not handed out (e.g. from before a restart) is taken as a device's, signed out.
            _tickets.putIfAbsent(ticket, "");
        }
        if (path.equals("/ticket")) {
            // Device registration: a known ticket keeps its sign-in.
            send(ex, 200, ticketXml("response", ticket) + "</response>");
        } else if (ticket == null) {
            send(ex, 400, error(400, "INVALID_TICKET", "No ticket"));
        } else if (path.equals("/user/logout")) {
            _tokens.remove(_tickets.put(ticket, ""));
            send(ex, 200, ticketXml("response", ticket) + "</response>");
        } else if (path.matches("/integrators/[^/]+/accounts/[^/]+/tickets")) {
            String token = first(params, "authToken");
            if (token == null || !_tokens.containsKey(token)) {
                send(ex, 401, error(401, "UNAUTHORIZED", "Unknown auth token"));
                return;
            }
            _tickets.put(ticket, token);
            send(ex, 200, ticketXml("response", ticket) + "</response>");
        } else if (path.matches("/accounts/[^/]+(/issues/[^/]+)?/receipt")) {
            // An issue's receipt (.../issues/<issue id>/receipt) or a subscription's (.../receipt).
            String issueId = path.split("/").length > 4 ? path.split("/")[4] : null;
            Map<String, String> owned = _receipts.computeIfAbsent(ticket, t -> new ConcurrentHashMap<>());
            for (ContentService.Issue issue : ContentService.issues(_issues)) {
                if (issueId == null || issue.id.equals(issueId)) {
                    owned.put(issue.productId(), issueId == null ? "subscription" : "receipt");
                }
            }
            send(ex, 200, ticketXml("response", ticket) + "</response>");
        } else if (path.matches("/accounts/[^/]+")) {
            // Entitlements of the device's receipts and of the signed-in user, narrowed to the asked product ids if any.
            List<String> asked = params.getOrDefault("productId", Collections.<String>emptyList());
            String token = _tickets.get(ticket);
            StringBuilder xml = new StringBuilder(ticketXml("entitlementsDetailsResponse", ticket)).append("<entitlements>");
            String user = _tokens.get(token);
            Map<String, String> entitled = new LinkedHashMap<>(_receipts.getOrDefault(ticket, Collections.emptyMap()));
            if (user != null) {
                for (String productId : _accounts.get(user).subList(1, _accounts.get(user).size())) {
                    entitled.put(productId, "integrator");
                }
            }
            for (Map.Entry<String, String> entitlement : entitled.entrySet()) {
                if (asked.isEmpty() || asked.contains(entitlement.getKey())) {
                    xml.append("<entitlement><productId>").append(escape(entitlement.getKey()))
                            .append("</productId><source>").append(entitlement.getValue()).append("</source></entitlement>");
                }
            }
            xml.append("</entitlements>");
            if (user != null) {
                xml.append("<integrators><integratorDetails><authToken>").append(token)
                        .append("</authToken></integratorDetails></integrators>");
            }
            send(ex, 200, xml + "</entitlementsDetailsResponse>");
        } else {
            send(ex, 404, error(404, "NOT_FOUND", "No such entitlement call: " + path));
        }
    }

    /** Direct sign-in, version 1 (query parameters) or 2 (credentials XML in the body). */
    private void direct(HttpExchange ex) throws IOException {
        Map<String, List<String>> params = params(ex);
        String user = first(params, "emailAddress");
        String password = first(params, "password");
        if (ex.getRequestMethod().equals("POST")) {
            try (InputStream in = ex.getRequestBody()) {
                Document credentials = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                user = credentials.getElementsByTagName("emailAddress").item(0).getTextContent();
                password = credentials.getElementsByTagName("password").item(0).getTextContent();
            } catch (Exception e) {
                user = null;
            }
        }
        List<String> account = user == null ? null : _accounts.get(user);
        if (!ex.getRequestURI().getPath().equals("/direct/SignInWithCredentials")
                || account == null || !account.get(0).equals(password)) {
            send(ex, 401, "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>");
            return;
        }
        String token = UUID.randomUUID().toString();
        _tokens.put(token, user);
        send(ex, 200, "<result httpResponseCode=\"200\"><authToken>" + token + "</authToken></result>");
    }

    /** Viewer-role endpoints: every service root is this same server. */
    private void config(HttpExchange ex) throws IOException {
        String root = escape("http://" + ex.getRequestHeaders().getFirst("Host"));
        StringBuilder xml = new StringBuilder("<result><endpoints>");
        for (String name : new String[] {"exploded_content", "edge", "origin", "entitlement", "logging"}) {
            xml.append('<').append(name).append('>').append(root).append("</").append(name).append('>');
        }
        xml.append("</endpoints><apis><api version=\"2\"><serviceAuthURL>").append(root)
                .append("</serviceAuthURL></api></apis></result>");
        send(ex, 200, xml.toString());
    }

    /** Client events are recorded; GET .../events reads them back, one per line. */
    private void logging(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/logClientEvent")) {
            String event = String.valueOf(params(ex));
            _events.add(event);
            System.out.println("client event: " + event);
            send(ex, 200, "");
        } else if (path.endsWith("/events")) {
            synchronized (_events) {
                send(ex, 200, String.join("\n", _events));
            }
        } else {
            send(ex, 404, "");
        }
    }

    private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> params = new ConcurrentHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            query = query + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : String.valueOf(query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        k -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String name) {
        return params.containsKey(name) ? params.get(name).get(0) : null;
    }

    private String ticketXml(String root, String ticket) {
        return "<" + root + "><ticket>" + ticket + "</ticket><isLoggedIn>" + !_tickets.get(ticket).isEmpty() + "</isLoggedIn>";
    }

    private static String error(int status, String code, String message) {
        return "<error><httpStatus>" + status + "</httpStatus><errorCode>" + code + "</errorCode><errorMessage>"
                + escape(message) + "</errorMessage></error>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "application/xml" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
