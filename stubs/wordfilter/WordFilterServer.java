/*
 * Stand-in for the word-filter server behind CaptionActivity.cleanSpeakURL, which cannot be had.
 * It takes the app's POST, checks each word of the posted "content" against words.txt beside it,
 * and answers as CaptionActivity reads it: {"matches":[...]} when a listed word is found, else
 * {"replacement":"<content>"}.
 *
 * Run: java stubs/wordfilter/WordFilterServer.java [port] [word list]   (port 8001 by default)
 */
package wordfilter;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class WordFilterServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
        Path words = Paths.get(args.length > 1 ? args[1] : "stubs/wordfilter/words.txt");
        start(port, words);
        System.out.println("Word filter listening on port " + port);
    }

    public static HttpServer start(int port, Path wordList) throws IOException {
        Set<String> listed = new HashSet<>();
        for (String line : Files.readAllLines(wordList, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                listed.add(line.trim().toLowerCase(Locale.ROOT));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/content/item/filter", exchange -> {
            int status = 200;
            String answer;
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = "{\"error\":\"POST only\"}";
            } else {
                String content = contentOf(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (content == null) {
                    status = 400;
                    answer = "{\"error\":\"no content\"}";
                } else {
                    List<String> matches = new ArrayList<>();
                    for (String word : content.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                        if (listed.contains(word)) {
                            matches.add("{\"matched\":" + quote(word) + "}");
                        }
                    }
                    answer = matches.isEmpty() ? "{\"replacement\":" + quote(content) + "}"
                            : "{\"matches\":[" + String.join(",", matches) + "]}";
                }
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    // The JSON string value of "content" in the posted body, or null when there is none.
    static String contentOf(String json) {
        int key = json.indexOf("\"content\"");
        int i = key < 0 ? -1 : json.indexOf('"', json.indexOf(':', key) + 1);
        if (i < 0) {
            return null;
        }
        StringBuilder value = new StringBuilder();
        for (i++; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                return value.toString();
            }
            if (c == '\\' && i + 1 < json.length()) {
                char e = json.charAt(++i);
                switch (e) {
                    case 'n': value.append('\n'); break;
                    case 't': value.append('\t'); break;
                    case 'r': value.append('\r'); break;
                    case 'b': value.append('\b'); break;
                    case 'f': value.append('\f'); break;
                    case 'u': value.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: value.append(e);
                }
            } else {
                value.append(c);
            }
        }
        return null;
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
