/*
 * Stand-in for the store's developer page, which can't be had here. On 127.0.0.1 it answers the
 * POST that StoreApiService makes with a page of app cards built from apps.tsv beside it, in the
 * HTML that StoreViewModel parses, followed by the next page's token (none on the last page), and
 * serves the placeholder icons under /icons/. Run alone: java -cp target/test-classes
 * storeserver.StoreServer [port], then start the app with -Dstore.url=http://127.0.0.1:<port>.
 */
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Each row of the data file that is not blank and does not start with # becomes one app. Tabs are
 * added before the split so that missing trailing columns read as empty, and the columns are name,
 * icon, id and rating. A pagTok field in the POST body is read as a zero-based page index, so page
 * 1 lists rows 4 to 7. Each card leaves out every empty column, and a rating of 4.5 becomes a star
 * width of 90.0%. getPageRequests counts the POSTs handled.
 */
public class StoreServer {

    public static final File DIR = new File("stubs/server/storeserver");
    public static final int CARDS_PER_PAGE = 4;

    // The text that StoreViewModel looks for in front of the next page's token.
    private static final String TOKEN_MARKER =
            "\\x22https://play.google.com/store/apps/developer?id\\\\u003dSample+Devs\\\\u0026authuser\\\\u003d0\\x22,\\x22";

    private final HttpServer mServer;
    private final List<String[]> mApps = new ArrayList<>();
    private int mPageRequests;

    /**
     * Serves the apps of the given data file on the given port (0 picks a free one).
     */
    public StoreServer(File apps, int port) throws IOException {
        for (String line : Files.readAllLines(apps.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                mApps.add((line + "\t\t\t").split("\t", -1));
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/store/apps/developer", this::page);
        mServer.createContext("/icons/", this::icon);
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized int getPageRequests() {
        return mPageRequests;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void page(HttpExchange exchange) throws IOException {
        synchronized (this) {
            mPageRequests++;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int page = 0;
        for (String field : body.split("&")) {
            if (field.startsWith("pagTok=")) {
                page = Integer.parseInt(URLDecoder.decode(field.substring(7), "UTF-8"));
            }
        }
        String host = "//127.0.0.1:" + mServer.getAddress().getPort();
        StringBuilder html = new StringBuilder("<html><body><div class=\"cards\">\n");
        int end = Math.min(mApps.size(), (page + 1) * CARDS_PER_PAGE);
        for (int i = page * CARDS_PER_PAGE; i < end; i++) {
            String[] app = mApps.get(i);
            html.append("<div class=\"card-content\">\n");
            if (!app[2].isEmpty()) {
                html.append(" <a class=\"card-click-target\" href=\"/store/apps/details?id=").append(app[2]).append("\"></a>\n");
            }
            if (!app[1].isEmpty()) {
                html.append(" <img class=\"cover-image\" data-cover-large=\"").append(host).append("/icons/").append(app[1]).append(".png\">\n");
            }
            if (!app[0].isEmpty()) {
                html.append(" <a class=\"title\">").append(app[0]).append("</a>\n");
            }
            if (!app[3].isEmpty()) {
                float width = Float.parseFloat(app[3]) / 5f * 100f;
                html.append(" <div class=\"tiny-star\"><div class=\"current-rating\" style=\"width: ")
                        .append(width).append("%;\"></div></div>\n");
            }
            html.append("</div>\n");
        }
        html.append("</div>\n<script>var data = [");
        if (end < mApps.size()) {
            html.append(TOKEN_MARKER).append(page + 1).append("\\x22");
        }
        html.append("];</script></body></html>\n");
        send(exchange, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void icon(HttpExchange exchange) throws IOException {
        File file = new File(new File(DIR, "icons"), new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StoreServer server = new StoreServer(new File(DIR, "apps.tsv"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Store stand-in on " + server.getUrl());
    }
}
