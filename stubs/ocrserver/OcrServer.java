// Stand-in for the OCR server that ServerConfig.baseUrl names, which can't be had here: a small working replacement on
// the JDK alone. It answers the two calls RegistrationManager makes: POST authenticate (form field reg-req) registers a
// client and gives it a folder; POST documenttext (multipart parts auth-req and datafile) keeps the upload in that
// client's folder, runs real OCR on it with Debian's tesseract-ocr and answers the FullTextAnnotation JSON built from
// tesseract's TSV (blocks, paragraphs, words with their boxes). Errors answer a non-200 status with a short reason.
// Start: java stubs/ocrserver/OcrServer.java [port] [dataDir]   (tests: OcrServer.start(0, dir), port(), stop())
package ocrserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves two POST routes on the loopback address, each run through answer, which sends 200 with
 * the handler's JSON, turns a Refusal into its own status and turns any other exception into 500.
 * The client folders under dataDir are the only state the routes share. authenticate makes one
 * folder per request and saves the reg-req in it. documentText accepts an upload only when
 * auth-req's client-uuid is 36 hex-or-dash characters naming an existing folder, then hands the
 * saved image to a tesseract process. annotate files each word box under the latest block and
 * paragraph rows before it and drops blocks and paragraphs without words.
 */
public final class OcrServer {

    /** A request the server refuses: its status and the short reason sent as the body. */
    static final class Refusal extends Exception {
        final int status;
        Refusal(int status, String reason) { super(reason); this.status = status; }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    // Each registered client owns the folder dataDir/<client-uuid>; the folders are the server's state.
    private final File dataDir;

    private OcrServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        if (!dataDir.isDirectory() && !dataDir.mkdirs()) throw new IOException("cannot make " + dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/authenticate", ex -> answer(ex, this::authenticate));
        http.createContext("/documenttext", ex -> answer(ex, this::documentText));
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 takes a free port). */
    public static OcrServer start(int port, File dataDir) throws IOException {
        return new OcrServer(port, dataDir.getAbsoluteFile());
    }

    public int port() { return http.getAddress().getPort(); }

    /** The base URL to put in ServerConfig.baseUrl. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = new File(args.length > 1 ? args[1] : "ocr-data");
        OcrServer server = start(port, dir);
        System.out.println("OCR server stand-in at " + server.baseUrl() + " keeping uploads in " + server.dataDir);
    }

    interface Handler { String handle(HttpExchange ex, byte[] body) throws Refusal, IOException; }

    private static void answer(HttpExchange ex, Handler handler) throws IOException {
        int status = 200;
        String reply;
        try {
            if (!"POST".equals(ex.getRequestMethod())) throw new Refusal(405, "only POST is served");
            reply = handler.handle(ex, readAll(ex.getRequestBody()));
        } catch (Refusal r) {
            status = r.status;
            reply = r.getMessage();
        } catch (Exception e) {
            status = 500;
            reply = "server error: " + e;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    // POST authenticate, form field reg-req: {"message":{"host-uuid":…,"meta":{"client":{"email":…,"gauth-token":…}}}}
    private String authenticate(HttpExchange ex, byte[] body) throws Refusal, IOException {
        String regReq = null;
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("reg-req"))
                regReq = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        if (regReq == null) throw new Refusal(400, "missing form field reg-req");
        Object client = path(parseJson(regReq, "reg-req"), "message", "meta", "client");
        if (!(client instanceof Map)) throw new Refusal(400, "reg-req has no message.meta.client");
        String uuid = UUID.randomUUID().toString();
        File folder = new File(dataDir, uuid);
        if (!folder.mkdirs()) throw new IOException("cannot make " + folder);
        Files.write(new File(folder, "client.json").toPath(), regReq.getBytes(StandardCharsets.UTF_8));
        return "{\"message\":{\"client-uuid\":" + quote(uuid) + ",\"meta\":{\"server\":{\"file-path\":"
                + quote(folder.getPath()) + "}}}}";
    }

    // POST documenttext, multipart: part auth-req (JSON with message.client-uuid), part datafile (the image)
    private String documentText(HttpExchange ex, byte[] body) throws Refusal, IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) throw new Refusal(400, "expected multipart/form-data");
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Map<String, String> fileNames = new LinkedHashMap<>();
        parseMultipart(body, b.group(1), parts, fileNames);
        if (!parts.containsKey("auth-req")) throw new Refusal(400, "missing part auth-req");
        Object id = path(parseJson(new String(parts.get("auth-req"), StandardCharsets.UTF_8), "auth-req"),
                "message", "client-uuid");
        File folder = id instanceof String && ((String) id).matches("[0-9a-f-]{36}") ? new File(dataDir, (String) id) : null;
        if (folder == null || !folder.isDirectory()) throw new Refusal(401, "unknown client-uuid: " + id);
        byte[] image = parts.get("datafile");
        if (image == null || image.length == 0) throw new Refusal(400, "missing image in part datafile");
        String name = new File(fileNames.getOrDefault("datafile", "")).getName();
        File upload = new File(folder, name.isEmpty() || name.startsWith(".") ? "upload.jpg" : name);
        Files.write(upload.toPath(), image);
        return annotate(tesseract(upload));
    }

    private static String tesseract(File image) throws Refusal, IOException {
        File err = File.createTempFile("tesseract", ".err");
        try {
            Process p = new ProcessBuilder("tesseract", image.getPath(), "stdout", "tsv").redirectError(err).start();
            String tsv = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (!p.waitFor(120, TimeUnit.SECONDS)) { p.destroyForcibly(); throw new Refusal(500, "OCR timed out"); }
            if (p.exitValue() != 0)
                throw new Refusal(422, "could not read the image: " + new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8).trim().replace("\n", "; "));
            return tsv;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            err.delete();
        }
    }

    /** Builds FullTextAnnotation's JSON from tesseract's TSV (level 1 page, 2 block, 3 paragraph, 4 line, 5 word). */
    static String annotate(String tsv) {
        long width = 0, height = 0;
        List<String> blockBoxes = new ArrayList<>();
        List<List<String>> paraBoxes = new ArrayList<>();           // per block
        List<List<List<String>>> wordBoxes = new ArrayList<>();     // per block, per paragraph
        StringBuilder text = new StringBuilder();
        String lastLine = null;
        for (String row : tsv.split("\n")) {
            String[] c = row.split("\t", -1);
            if (c.length < 12 || !c[0].matches("\\d+")) continue;   // the header row
            long l = Long.parseLong(c[6]), t = Long.parseLong(c[7]), w = Long.parseLong(c[8]), h = Long.parseLong(c[9]);
            String box = "{\"vertices\":[" + vertex(l, t) + "," + vertex(l + w, t) + "," + vertex(l + w, t + h) + ","
                    + vertex(l, t + h) + "]}";
            if (c[0].equals("1")) { width = w; height = h; }
            if (c[0].equals("2")) { blockBoxes.add(box); paraBoxes.add(new ArrayList<>()); wordBoxes.add(new ArrayList<>()); }
            if (c[0].equals("3")) { last(paraBoxes).add(box); last(wordBoxes).add(new ArrayList<>()); }
            if (c[0].equals("5") && !c[11].trim().isEmpty()) {
                String line = c[2] + "." + c[3] + "." + c[4];
                if (lastLine != null) text.append(line.equals(lastLine) ? " " : "\n");
                text.append(c[11].trim());
                lastLine = line;
                last(last(wordBoxes)).add(box);
            }
        }
        StringBuilder blocks = new StringBuilder();
        for (int bi = 0; bi < blockBoxes.size(); bi++) {
            StringBuilder paras = new StringBuilder();
            for (int pi = 0; pi < paraBoxes.get(bi).size(); pi++) {
                List<String> words = wordBoxes.get(bi).get(pi);
                if (words.isEmpty()) continue;   // tesseract also lists empty (image) blocks and paragraphs
                paras.append(paras.length() > 0 ? "," : "").append("{\"bounding_box\":").append(paraBoxes.get(bi).get(pi))
                        .append(",\"words\":[{\"bounding_box\":").append(String.join("},{\"bounding_box\":", words)).append("}]}");
            }
            if (paras.length() == 0) continue;
            blocks.append(blocks.length() > 0 ? "," : "").append("{\"bounding_box\":").append(blockBoxes.get(bi))
                    .append(",\"paragraphs\":[").append(paras).append("]}");
        }
        return "{\"text\":" + quote(text.toString()) + ",\"pages\":[{\"width\":" + width + ",\"height\":" + height
                + ",\"blocks\":[" + blocks + "]}]}";
    }

    private static <T> T last(List<T> list) { return list.get(list.size() - 1); }

    private static String vertex(long x, long y) { return "{\"x\":" + x + ",\"y\":" + y + "}"; }

    /** Splits a multipart/form-data body into its parts by name, noting each part's filename. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> fileNames)
            throws Refusal {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        if (at < 0) throw new Refusal(400, "no multipart boundary in the body");
        at += delimiter.length - 2;
        while (at + 2 <= body.length && !(body[at] == '-' && body[at + 1] == '-')) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) throw new Refusal(400, "malformed multipart body");
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
                if (file.find()) fileNames.put(name.group(1), file.group(1));
            }
            at = next + delimiter.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Object path(Object json, String... keys) {
        for (String key : keys) json = json instanceof Map ? ((Map<?, ?>) json).get(key) : null;
        return json;
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') out.append('\\').append(ch);
            else if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
            else out.append(ch);
        }
        return out.append('"').toString();
    }

    private static Object parseJson(String text, String what) throws Refusal {
        try {
            int[] at = {0};
            Object value = readValue(text, at);
            skipSpace(text, at);
            if (at[0] != text.length()) throw new IllegalArgumentException("trailing text at " + at[0]);
            return value;
        } catch (RuntimeException e) {
            throw new Refusal(400, what + " is not JSON: " + e.getMessage());
        }
    }

    /** A small JSON reader: objects become Maps, arrays Lists, numbers Doubles. */
    private static Object readValue(String s, int[] at) {
        skipSpace(s, at);
        if (at[0] >= s.length()) throw new IllegalArgumentException("unexpected end");
        char c = s.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            at[0]++;
            skipSpace(s, at);
            if (s.charAt(at[0]) == '}') { at[0]++; return map; }
            do {
                skipSpace(s, at);
                if (s.charAt(at[0]) != '"') throw new IllegalArgumentException("expected a key at " + at[0]);
                String key = (String) readValue(s, at);
                skipSpace(s, at);
                if (s.charAt(at[0]++) != ':') throw new IllegalArgumentException("expected ':' at " + (at[0] - 1));
                map.put(key, readValue(s, at));
                skipSpace(s, at);
            } while (s.charAt(at[0]++) == ',');
            if (s.charAt(at[0] - 1) != '}') throw new IllegalArgumentException("expected '}' at " + (at[0] - 1));
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            at[0]++;
            skipSpace(s, at);
            if (s.charAt(at[0]) == ']') { at[0]++; return list; }
            do { list.add(readValue(s, at)); skipSpace(s, at); } while (s.charAt(at[0]++) == ',');
            if (s.charAt(at[0] - 1) != ']') throw new IllegalArgumentException("expected ']' at " + (at[0] - 1));
            return list;
        }
        if (c == '"') {
            StringBuilder out = new StringBuilder();
            for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
                char ch = s.charAt(at[0]);
                if (ch != '\\') { out.append(ch); continue; }
                ch = s.charAt(++at[0]);
                if (ch == 'u') { out.append((char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16)); at[0] += 4; }
                else out.append(ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch);
            }
            at[0]++;
            return out.toString();
        }
        Matcher m = Pattern.compile("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?").matcher(s).region(at[0], s.length());
        if (!m.lookingAt()) throw new IllegalArgumentException("unexpected '" + c + "' at " + at[0]);
        at[0] = m.end();
        String word = m.group();
        return word.equals("null") ? null : word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word) : Double.valueOf(word);
    }

    private static void skipSpace(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }
}
