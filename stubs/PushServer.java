// Stand-in for the push server behind http://push.example/app/pushmsg.php, which can't be had here.
// Run with the JDK alone, as root: java stubs/PushServer.java stubs/messages.txt
// Listens on 127.0.0.1:80. GET /app/pushmsg.php?ts=N answers the oldest message in the file (one JSON object a line)
// whose ts is greater than N, or an empty body when there is none. The file is read again on each request.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServer {
    static final Pattern TS = Pattern.compile("\"ts\"\\s*:\\s*(\\d+)");

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/app/pushmsg.php", exchange -> {
            Matcher query = Pattern.compile("ts=(\\d+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
            long after = query.find() ? Long.parseLong(query.group(1)) : 0;
            String oldest = "";
            long oldestTs = Long.MAX_VALUE;
            for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
                Matcher ts = TS.matcher(line);
                if (ts.find() && Long.parseLong(ts.group(1)) > after && Long.parseLong(ts.group(1)) < oldestTs) {
                    oldest = line.trim();
                    oldestTs = Long.parseLong(ts.group(1));
                }
            }
            byte[] body = oldest.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("push server on 127.0.0.1:80, messages from " + args[0]);
    }
}
