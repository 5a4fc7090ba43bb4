// Plain stand-in of a service that is not rebuilt (the ad server): answers on 127.0.0.1 the requests the library sends
// (slot config, media config, cloud control config, images) from the JSON files in stubs/standin/data.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Data files (directory from the system property "standin.data", default "stubs/standin/data", relative to the
 * working directory): app.json (the app id and token it accepts), media_config.json, cloud_control.json and
 * slots/&lt;slot id&gt;.json (the whole answer for that slot). Images under /img/ are solid PNGs made on request.
 */
public final class AdServer {

    public static final String DATA_PROPERTY = "standin.data";
    public static final String SERVER_BASE_PROPERTY = "zero.server.base";
    /** Answer codes for a request the data does not know; the library treats every code but 0 as an error. */
    public static final int CODE_UNKNOWN_APP = 2001;
    public static final int CODE_UNKNOWN_SLOT = 2002;

    private static HttpServer server;

    private AdServer() {
    }

    /**
     * Binds an ephemeral port on 127.0.0.1, points the library's HTTP client at it and returns its base URL.
     */
    public static synchronized String start() throws IOException {
        stop();
        final File data = new File(System.getProperty(DATA_PROPERTY, "stubs/standin/data"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/svr/api/v1/network", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
                String slotId = request.has("slotid") ? request.get("slotid").getAsString() : "";
                JsonObject app = JsonParser.parseString(text(new File(data, "app.json"))).getAsJsonObject();
                File slot = new File(data, "slots/" + slotId + ".json");
                String answer;
                JsonObject error = new JsonObject();
                error.addProperty("slotid", slotId);
                if (!app.get("appid").equals(request.get("appid")) || !app.get("token").equals(request.get("token"))) {
                    error.addProperty("code", CODE_UNKNOWN_APP);
                    error.addProperty("msg", "unknown app");
                    answer = error.toString();
                } else if (!slotId.matches("[A-Za-z0-9_-]+") || !slot.isFile()) {
                    error.addProperty("code", CODE_UNKNOWN_SLOT);
                    error.addProperty("msg", "unknown slot");
                    answer = error.toString();
                } else {
                    answer = text(slot);
                }
                reply(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8),
                        "slot " + slotId);
            }
        });
        server.createContext("/common/conf/v1/ssp/ad", new FileHandler(new File(data, "media_config.json")));
        server.createContext("/sync/get", new FileHandler(new File(data, "cloud_control.json")));
        server.createContext("/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) {
                        image.setRGB(x, y, Color.ORANGE.getRGB());
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                reply(exchange, 200, "image/png", png.toByteArray(), "image");
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), "unknown path");
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SERVER_BASE_PROPERTY, base);
        System.out.println("[AdServer] serving " + data + " at " + base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(SERVER_BASE_PROPERTY);
        }
    }

    private static final class FileHandler implements HttpHandler {
        private final File file;

        FileHandler(File file) {
            this.file = file;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            reply(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath()), file.getName());
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body, String what) throws IOException {
        System.out.println("[AdServer] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " -> " + status + " " + what);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
