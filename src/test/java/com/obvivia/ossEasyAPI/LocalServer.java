/*
 * Serves canned HTTP answers to tests. answer registers a code, body and headers per path; handle
 * replies to each exchange with the answer for its path, or with a 404, and records every request
 * in requests. url gives the address with the port chosen at start, and close stops the server.
 */
package com.obvivia.ossEasyAPI;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/** An HTTP server on 127.0.0.1 at a free port, answering each path as told (gzip-compressed when its headers say so) and keeping what it was sent. */
public class LocalServer implements AutoCloseable
{
  /** A request as the server saw it. */
  public record Request(String method, String path, com.sun.net.httpserver.Headers headers, String body) { }

  /** An answer for a path. */
  public record Answer(int code, String body, Map<String, List<String>> headers) { }

  private final HttpServer server;
  /**
   * A concurrent map, because tests register answers while the server thread reads them.
   */
  private final Map<String, Answer> answers = new ConcurrentHashMap<>();
  /**
   * Copy-on-write, so the test thread can poll and iterate the list while the handler appends to
   * it.
   */
  public final List<Request> requests = new CopyOnWriteArrayList<>();

  public LocalServer() throws IOException
  {
    // Port 0 asks the system for a free port; url reads the chosen one back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url(String path) { return "http://127.0.0.1:" + server.getAddress().getPort() + path; }

  public void answer(String path, int code, String body, Map<String, List<String>> headers)
  {
    answers.put(path, new Answer(code, body, headers));
  }

  public void answer(String path, int code, String body) { answer(path, code, body, Map.of()); }

  private void handle(HttpExchange exchange) throws IOException
  {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), exchange.getRequestHeaders(), body));
    // Answers are looked up by path alone, while the recorded request keeps the full URI, query
    // included.
    Answer answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Answer(404, "not found", Map.of()));
    answer.headers().forEach((name, values) -> exchange.getResponseHeaders().put(name, values));
    byte[] bytes = answer.body().getBytes(StandardCharsets.UTF_8);
    // Compression applies only when the map has the exact key Content-Encoding listing gzip; the
    // header itself is sent as given.
    if (answer.headers().getOrDefault("Content-Encoding", List.of()).contains("gzip"))
    {
      ByteArrayOutputStream zipped = new ByteArrayOutputStream();
      try (GZIPOutputStream gzip = new GZIPOutputStream(zipped))
      {
        gzip.write(bytes);
      }
      bytes = zipped.toByteArray();
    }
    // -1 tells the server there is no body, as for an empty redirect answer; otherwise the length
    // is that of the bytes written, compressed or not.
    exchange.sendResponseHeaders(answer.code(), bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(bytes);
    }
  }

  @Override
  public void close() { server.stop(0); }
}
