// The platform's web layer, played by an embedded Jetty 9.4 on localhost under the context path /ierp:
// /attachment/<method>.do and /image/<method>.do call that public method of a new AttachmentAction or ImageAction
// with the request and response; /tempfile/download.do and /tempfile/print.do serve the temp-file cache after
// TempFileExtensionImpl.checkAsId; /form/export.do is HostFormExport (an entity's empty Excel template). Multipart
// bodies are parsed with commons-fileupload: the form fields become request parameters and the file is handed to
// FileItemParser. Each request runs as the launcher's current user.
package kd.bos.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import kd.bos.cache.MemoryTempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItemParser;

public class WebHost {
    public static final String CONTEXT = "/ierp";
    private static Server server;
    private static int port;
    private static volatile RequestContext context = RequestContext.get();
    private static final Map<String, String> VALUES = new java.util.concurrent.ConcurrentHashMap<>();

    /** Keeps a value a later script line can use as ${name} (or ${name|url}, URL-encoded). */
    public static void remember(String name, Object value) {
        if (value != null) {
            VALUES.put(name, String.valueOf(value));
        }
    }

    /** A script line with the remembered values put in. */
    public static String substitute(String line) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\{(\\w+)(\\|url)?\\}").matcher(line);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String v = VALUES.getOrDefault(m.group(1), "");
            m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(m.group(2) == null ? v : URLEncoder.encode(v, "UTF-8")));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Starts the container (on a free port when 0) unless it runs already; returns its port. */
    public static synchronized int start(int wantedPort) throws Exception {
        if (server != null) {
            return port;
        }
        // daemon threads: the launcher ends when its script does
        org.eclipse.jetty.util.thread.QueuedThreadPool pool = new org.eclipse.jetty.util.thread.QueuedThreadPool();
        pool.setDaemon(true);
        Server s = new Server(pool);
        ServerConnector connector = new ServerConnector(s);
        connector.setHost("127.0.0.1");
        connector.setPort(wantedPort);
        s.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath(CONTEXT);
        handler.addServlet(new ServletHolder(new Dispatcher()), "/*");
        s.setHandler(handler);
        s.start();
        server = s;
        port = connector.getLocalPort();
        return port;
    }

    public static synchronized void stop() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The user the requests run as: the launcher's current one. */
    public static void bind(RequestContext rc) {
        context = rc;
    }

    /** A URL of the script (full, or a path with or without the context) as one on this container. */
    public static String local(String url) {
        String path = url.replaceFirst("^https?://[^/]+", "");
        if (!path.startsWith(CONTEXT + "/")) {
            path = CONTEXT + (path.startsWith("/") ? "" : "/") + path;
        }
        return "http://127.0.0.1:" + port + path;
    }

    /**
     * Sends a request and describes the response: status, type, the JSON or text body, or the bytes saved under
     * target/out/. Fields are name=value; a value @file sends that file as a multipart upload.
     */
    public static String request(String method, String url, List<String> fields) throws Exception {
        start(0);
        bind(RequestContext.get());
        HttpURLConnection c = (HttpURLConnection) new URL(local(url)).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("User-Agent", "bos-app launcher");
        if ("POST".equals(method)) {
            c.setDoOutput(true);
            boolean multipart = fields.stream().anyMatch(f -> f.contains("=@"));
            String boundary = "----host" + UUID.randomUUID().toString().replace("-", "");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (String field : fields) {
                String[] kv = field.split("=", 2);
                String value = kv.length > 1 ? kv[1] : "";
                if (!multipart) {
                    body.write(((body.size() > 0 ? "&" : "") + kv[0] + "=" + URLEncoder.encode(value, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                } else if (value.startsWith("@")) {
                    Path file = Paths.get(value.substring(1));
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv[0] + "\"; filename=\""
                        + file.getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    body.write(Files.readAllBytes(file));
                    body.write("\r\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv[0] + "\"\r\n\r\n" + value
                        + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            if (multipart) {
                body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            c.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                body.writeTo(out);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
        String type = c.getContentType() == null ? "" : c.getContentType();
        StringBuilder result = new StringBuilder("status " + status + (type.isEmpty() ? "" : " " + type));
        String disposition = c.getHeaderField("Content-Disposition");
        if (disposition != null) {
            result.append("\n  Content-Disposition: ").append(disposition);
        }
        if (c.getHeaderField("Expires") != null) {
            result.append("\n  Expires: ").append(c.getHeaderField("Expires"));
        }
        if (status >= 400 && type.startsWith("text/html")) {
            // the container's error page: its title says it
            result.append("\n  error ").append(new String(bytes, StandardCharsets.ISO_8859_1)
                .replaceFirst("(?s).*<title>Error \\d+ (.*?)</title>.*", "$1").replace("&quot;", "\""));
        } else if (type.startsWith("application/json") || type.startsWith("text/") || (status >= 400 && bytes.length > 0)) {
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            result.append("\n  body ").append(shortTraces(text));
            if (text.startsWith("{") && text.endsWith("}")) {
                try {
                    com.alibaba.fastjson.JSON.parseObject(text).forEach(WebHost::remember);
                } catch (RuntimeException e) {
                    // not one JSON object: nothing to remember
                }
            }
        } else if (bytes.length > 0) {
            Path out = Paths.get("target", "out", fileName(disposition, url));
            Files.createDirectories(out.getParent());
            Files.write(out, bytes);
            remember("file", out);
            result.append("\n  downloaded ").append(bytes.length).append(" bytes to ").append(out).append(" sha1 ")
                .append(String.format("%040x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("SHA-1").digest(bytes))));
        }
        return result.toString();
    }

    /** A JSON body with each stack trace in it cut to its first line. */
    private static String shortTraces(String text) {
        if (!text.contains("\\n\\tat ")) {
            return text;
        }
        try {
            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(text, com.alibaba.fastjson.parser.Feature.OrderedField);
            json.replaceAll((k, v) -> v instanceof String && ((String) v).contains("\n\tat ")
                ? ((String) v).substring(0, ((String) v).indexOf('\n')) + " ..." : v);
            return json.toJSONString();
        } catch (RuntimeException e) {
            return text;
        }
    }

    private static String fileName(String disposition, String url) throws IOException {
        if (disposition != null) {
            int i = disposition.indexOf("filename*=UTF-8''");
            if (i >= 0) {
                return java.net.URLDecoder.decode(disposition.substring(i + 17), "UTF-8");
            }
            i = disposition.indexOf("filename=\"");
            if (i >= 0) {
                return java.net.URLDecoder.decode(disposition.substring(i + 10).replaceFirst("\".*", ""), "UTF-8");
            }
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]path=([^&]+)").matcher(url);
        String path = m.find() ? java.net.URLDecoder.decode(m.group(1), "UTF-8") : url.replaceFirst("\\?.*", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Dispatches as the platform's web layer does. */
    static class Dispatcher extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            RequestContext.set(context);
            String path = request.getPathInfo() == null ? "" : request.getPathInfo();
            String[] parts = path.replaceFirst("^/", "").split("/");
            try {
                HttpServletRequest req = ServletFileUpload.isMultipartContent(request) ? multipart(request) : request;
                if (parts.length == 2 && parts[1].endsWith(".do")) {
                    String method = parts[1].substring(0, parts[1].length() - 3);
                    if ("tempfile".equals(parts[0]) && ("download".equals(method) || "print".equals(method))) {
                        tempFile(method, req, response);
                        return;
                    }
                    if ("form".equals(parts[0]) && "export".equals(method)) {
                        HostFormExport.export(req, response);
                        return;
                    }
                    String action = "attachment".equals(parts[0]) ? "kd.bos.web.actions.AttachmentAction"
                        : "image".equals(parts[0]) ? "kd.bos.web.actions.ImageAction" : null;
                    if (action != null) {
                        Class<?> cls = Class.forName(action);
                        Method m = cls.getMethod(method, HttpServletRequest.class, HttpServletResponse.class);
                        m.invoke(cls.getDeclaredConstructor().newInstance(), req, response);
                        return;
                    }
                }
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "no action " + path);
            } catch (NoSuchMethodException e) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "no action " + path);
            } catch (InvocationTargetException e) {
                failed(response, e.getCause());
            } catch (Exception e) {
                failed(response, e);
            }
        }

        private void failed(HttpServletResponse response, Throwable e) throws IOException {
            HostLog.record("web action failed: " + e);
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
            }
        }

        private void tempFile(String method, HttpServletRequest request, HttpServletResponse response) throws Exception {
            String id = request.getParameter("id");
            try {
                new kd.bos.service.attachment.TempFileExtensionImpl().checkAsId(id, true);
            } catch (KDException e) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                kd.bos.actiondispatcher.ActionUtil.writeResponseResult(response, e.getMessage());
                return;
            }
            Object[] file = id == null ? null : MemoryTempFileCache.find(id);
            if (file == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "the temp file has expired or never was");
                return;
            }
            String name = (String) file[0];
            response.setContentType(name.toLowerCase().endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
            response.addHeader("Content-Disposition", ("print".equals(method) ? "inline" : "attachment") + ";filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
            response.getOutputStream().write((byte[]) file[1]);
        }

        private HttpServletRequest multipart(HttpServletRequest request) throws Exception {
            Map<String, String[]> fields = new HashMap<>(request.getParameterMap());
            for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
                if (item.isFormField()) {
                    fields.put(item.getFieldName(), new String[] {item.getString("UTF-8")});
                } else {
                    request.setAttribute(FileItemParser.FILE_NAME, item.getName());
                    request.setAttribute(FileItemParser.FILE_BYTES, item.get());
                }
            }
            return new HttpServletRequestWrapper(request) {
                @Override
                public String getParameter(String name) {
                    String[] v = fields.get(name);
                    return v == null ? null : v[0];
                }

                @Override
                public Map<String, String[]> getParameterMap() {
                    return fields;
                }

                @Override
                public Enumeration<String> getParameterNames() {
                    return Collections.enumeration(fields.keySet());
                }
            };
        }
    }
}
