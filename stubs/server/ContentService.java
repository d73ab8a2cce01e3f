// A stand-in for the content (fulfillment) server that the app's distribution.DistributionService
// talks to. It serves the issues it finds in a folder, one sub-folder per issue (see README):
// the library listing (/origin/folios, Last-Modified / If-Modified-Since -> 304), the entitlement
// check before a download (free issues always, others as AccountService says), download-complete,
// each issue's manifest and parts (/edge: one zip per article or resource folder, with size and
// md5), its metadata and portrait/landscape previews (/content). Everything is computed from the
// files on each request, so an issue added to, changed in or removed from the folder shows at once.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContentService {
    private final File _folder;
    private final AccountService _accounts;
    /** download-complete nonce handed out by an entitlement check -> folio id. */
    private final Map<String, String> _nonces = new ConcurrentHashMap<>();
    /** Last-Modified value sent with a listing -> md5 of that listing, to tell same-second changes apart. */
    private final Map<String, String> _listings = new ConcurrentHashMap<>();

    private ContentService(File folder, AccountService accounts) {
        _folder = folder;
        _accounts = accounts;
    }

    public static ContentService register(HttpServer server, File issuesFolder, AccountService accounts) {
        ContentService service = new ContentService(issuesFolder, accounts);
        server.createContext("/origin", service::origin);
        server.createContext("/edge", service::edge);
        server.createContext("/content", service::content);
        return service;
    }

    /** The issues of the folder: its sub-folders that hold a Folio.xml, by folder name. */
    static List<Issue> issues(File folder) throws IOException {
        List<Issue> issues = new ArrayList<>();
        File[] dirs = folder.listFiles(f -> new File(f, "Folio.xml").isFile());
        Arrays.sort(dirs == null ? new File[0] : dirs);
        for (File dir : dirs == null ? new File[0] : dirs) issues.add(new Issue(dir));
        return issues;
    }

    // ---- requests

    private void origin(HttpExchange x) throws IOException {
        String[] path = path(x, "/origin");
        Map<String, String> params = params(x);
        if (path.length == 1 && path[0].equals("folios")) {
            listing(x, params);
        } else if (path.length == 1 && path[0].equals("downloadAllowed")) {
            send(x, 200, "text/xml", "<downloadAllowed>" + _folder.isDirectory() + "</downloadAllowed>");
        } else if (path.length == 3 && path[0].equals("folios") && path[2].equals("entitlement")) {
            Issue issue = issue(path[1]);
            if (issue == null) {
                send(x, 404, "text/xml", "<error>unknownFolio</error>");
            } else if (issue.free() || _accounts.isEntitled(params.get("ticket"), issue.productId())) {
                String nonce = UUID.randomUUID().toString();
                _nonces.put(nonce, issue.id);
                send(x, 200, "text/xml", "<entitlement nonce=\"" + nonce + "\">" + issue.folio(false) + "</entitlement>");
            } else {
                send(x, 403, "text/xml", "<error>notEntitled</error>");
            }
        } else if (path.length == 3 && path[0].equals("folios") && path[2].equals("downloadComplete")) {
            boolean accepted = path[1].equals(_nonces.remove(String.valueOf(params.get("nonce"))));
            send(x, accepted ? 200 : 400, "text/xml", "<downloadComplete>" + accepted + "</downloadComplete>");
        } else {
            send(x, 404, "text/plain", "not found");
        }
    }

    private void edge(HttpExchange x) throws IOException {
        String[] path = path(x, "/edge");
        Issue issue = path.length >= 3 && path[0].equals("folios") ? issue(path[1]) : null;
        if (issue != null && path.length == 3 && path[2].equals("manifest")) {
            send(x, 200, "text/xml", issue.folio(true));
        } else if (issue != null && path.length == 4 && path[2].equals("parts") && issue.part(path[3]) != null) {
            byte[] zip = issue.part(path[3]).zip;
            // "Range: bytes=N-" resumes a part download
            String range = x.getRequestHeaders().getFirst("Range");
            // Only the start N of the Range header is read, and the part is always sent from N to
            // its last byte; under HTTP, a range of the form bytes=N-M asks for bytes N through M
            // only.
            int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
            if (from > zip.length) {
                send(x, 416, "text/plain", "bad range");
                return;
            }
            if (range != null) {
                x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
            }
            send(x, range != null ? 206 : 200, "application/zip", Arrays.copyOfRange(zip, from, zip.length));
        } else {
            send(x, 404, "text/plain", "not found");
        }
    }

    private void content(HttpExchange x) throws IOException {
        String[] path = path(x, "/content");
        Issue issue = path.length >= 3 && path[0].equals("folios") ? issue(path[1]) : null;
        File preview = issue != null && path.length == 4 && path[2].equals("preview") ? issue.preview(path[3]) : null;
        if (issue != null && path.length == 3 && path[2].equals("metadata")) {
            send(x, 200, "text/xml", issue.folio(false));
        } else if (preview != null) {
            send(x, 200, preview.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(preview.toPath()));
        } else {
            send(x, 404, "text/plain", "not found");
        }
    }

    /**
     * The folios of the folder (only those of the given product and of the given renditions when
     * asked). Last-Modified is the newest change time of the folder's files; 304 when the client's
     * If-Modified-Since is that time and the listing is the one it got with it.
     */
    private void listing(HttpExchange x, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder("<folios>");
        String productId = params.get("productId");
        List<String> renditions = params.get("targetDimension") == null ? null : Arrays.asList(params.get("targetDimension").split(","));
        for (Issue issue : issues(_folder)) {
            String dimensions = issue.meta.get("targetDimensions");
            if ((productId == null || productId.equals(issue.productId()))
                    && (renditions == null || dimensions == null || renditions.contains(dimensions))) {
                body.append(issue.folio(false));
            }
        }
        body.append("</folios>");
        String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Instant.ofEpochMilli(newest(_folder)), ZoneOffset.UTC));
        String md5 = md5(body.toString().getBytes(StandardCharsets.UTF_8));
        if (productId == null && lastModified.equals(x.getRequestHeaders().getFirst("If-Modified-Since"))
                && md5.equals(_listings.get(lastModified))) {
            x.sendResponseHeaders(304, -1);
            x.close();
            return;
        }
        _listings.put(lastModified, md5);
        x.getResponseHeaders().set("Last-Modified", lastModified);
        send(x, 200, "text/xml", body.toString());
    }

    // ---- issues

    private Issue issue(String id) throws IOException {
        for (Issue issue : issues(_folder)) if (issue.id.equals(id)) return issue;
        return null;
    }

    static class Part {
        String id;
        /** Place in the reading order; -1 for a resource folder. */
        int index;
        byte[] zip;
        String md5;
    }

    /**
     * One issue folder: Folio.xml gives its id, metadata and articles (its content stacks, in
     * reading order); every sub-folder is a part, an article or a resource folder.
     */
    static class Issue {
        String id;
        final File dir;
        final Properties props = new Properties();
        /** FolioDescriptor field -> value, from Folio.xml. */
        final Map<String, String> meta = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();

        Issue(File dir) throws IOException {
            this.dir = dir;
            File propsFile = new File(dir, "issue.properties");
            if (propsFile.isFile()) {
                try (Reader reader = new FileReader(propsFile, StandardCharsets.UTF_8)) {
                    props.load(reader);
                }
            }
            List<String> articles = readFolioXml(new File(dir, "Folio.xml"));
            File[] dirs = dir.listFiles(File::isDirectory);
            Arrays.sort(dirs);
            for (File partDir : dirs) {
                Part part = new Part();
                part.id = partDir.getName();
                part.index = articles.indexOf(part.id);
                part.zip = zip(partDir);
                part.md5 = md5(part.zip);
                parts.add(part);
            }
            parts.sort((a, b) -> Integer.compare(a.index < 0 ? Integer.MAX_VALUE : a.index, b.index < 0 ? Integer.MAX_VALUE : b.index));
        }

        String productId() {
            return props.getProperty("productId", id);
        }

        boolean free() {
            return Boolean.parseBoolean(props.getProperty("free", "true"));
        }

        Part part(String partId) {
            for (Part part : parts) if (part.id.equals(partId)) return part;
            return null;
        }

        File preview(String orientation) {
            for (String ext : new String[] {".png", ".jpg"}) {
                File file = new File(dir, "preview-" + orientation + ext);
                if (file.isFile()) return file;
            }
            return null;
        }

        /**
         * The folio element, its attributes named as the app's FolioDescriptor fields, with its one
         * section; for the manifest, with its parts too (an article has an index, a resource folder none).
         */
        String folio(boolean manifest) throws IOException {
            StringBuilder parts = new StringBuilder();
            StringBuilder versions = new StringBuilder(md5(Files.readAllBytes(new File(dir, "Folio.xml").toPath())));
            long size = 0;
            for (Part part : this.parts) {
                size += part.zip.length;
                versions.append(part.md5);
                parts.append("<part").append(attr("id", part.id)).append(attr("section", "main"))
                        .append(attr("serverVersion", "" + version(part.md5))).append(attr("downloadSize", "" + part.zip.length))
                        .append(attr("md5", part.md5)).append(attr("downloadPriority", "medium"))
                        .append(part.index >= 0 ? attr("index", "" + part.index) : "").append("/>");
            }
            String version = "" + version(md5(versions.toString().getBytes(StandardCharsets.UTF_8)));
            StringBuilder xml = new StringBuilder("<folio").append(attr("id", id)).append(attr("productId", productId()))
                    .append(attr("issueId", props.getProperty("issueId", id))).append(attr("isFree", "" + free()))
                    .append(attr("serverVersion", version)).append(attr("downloadSize", "" + size));
            for (String orientation : new String[] {"portrait", "landscape"}) {
                File preview = preview(orientation);
                if (preview != null) {
                    xml.append(attr(orientation + "PreviewVersion", "" + version(md5(Files.readAllBytes(preview.toPath())))));
                }
            }
            for (Map.Entry<String, String> entry : meta.entrySet()) xml.append(attr(entry.getKey(), entry.getValue()));
            xml.append("><section name=\"main\"").append(attr("serverVersion", version)).append("/>");
            return xml.append(manifest ? parts : "").append("</folio>").toString();
        }

        /** Reads the issue's attributes and metadata; returns the ids of its articles in reading order. */
        private List<String> readFolioXml(File folioXml) throws IOException {
            List<String> articles = new ArrayList<>();
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(folioXml).getDocumentElement();
                id = root.getAttribute("id");
                String[][] names = {{"version", "formatVersion"}, {"targetViewerVersion", "targetViewerVersion"},
                        {"orientation", "orientation"}, {"targetDimensions", "targetDimensions"}, {"date", "date"},
                        {"lastUpdated", "lastUpdated"}, {"magazineTitle", "magazineTitle"}, {"folioNumber", "folioNumber"},
                        {"description", "description"}};
                for (String[] name : names) {
                    String value = root.hasAttribute(name[0]) ? root.getAttribute(name[0]) : text(root, name[0]);
                    if (value != null) meta.put(name[1], value);
                }
                meta.put("isRightBinding", "" + root.getAttribute("bindingDirection").equals("right"));
                NodeList stacks = root.getElementsByTagName("contentStack");
                for (int i = 0; i < stacks.getLength(); i++) articles.add(((Element) stacks.item(i)).getAttribute("id"));
            } catch (Exception e) {
                throw new IOException("Cannot read " + folioXml, e);
            }
            return articles;
        }

        private static String text(Element root, String name) {
            NodeList nodes = root.getElementsByTagName(name);
            return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
        }
    }

    // ---- helpers

    /** A zip of the folder's files with fixed entry times, so equal content gives an equal md5. */
    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<File> files = new ArrayList<>();
            collect(dir, files);
            for (File file : files) {
                ZipEntry entry = new ZipEntry(dir.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'));
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) collect(child, files); else files.add(child);
        }
    }

    private static long newest(File file) {
        long newest = file.lastModified();
        File[] children = file.isDirectory() ? file.listFiles() : null;
        for (File child : children == null ? new File[0] : children) newest = Math.max(newest, newest(child));
        return newest;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A positive version number taken from an md5, so it changes exactly when the content does. */
    private static int version(String md5) {
        return Integer.parseInt(md5.substring(0, 7), 16);
    }

    private static String attr(String name, String value) {
        return " " + name + "=\"" + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"";
    }

    private static String[] path(HttpExchange x, String context) {
        String rest = x.getRequestURI().getPath().substring(context.length()).replaceAll("^/+|/+$", "");
        return rest.isEmpty() ? new String[0] : rest.split("/");
    }

    /** Query and form parameters together. */
    private static Map<String, String> params(HttpExchange x) throws IOException {
        Map<String, String> params = new HashMap<>();
        String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = x.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange x, int status, String type, String body) throws IOException {
        send(x, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
