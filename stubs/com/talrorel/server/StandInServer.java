package com.talrorel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the backend that the app and the SDK demos talk to (the real one is not part of
 * this project). A small HTTP server on 127.0.0.1 that answers each request path from a data
 * folder, one file per path ({@code <data>/<path>.json}, the body returned as it is; no file:
 * HTTP 404), keeps the requests it received, and does the server side of the handshake for real:
 * it holds its own RSA key pair and signs client greeting + server greeting with SHA1withRSA.
 * <p>
 * {@link #useInThisProcess()} sets talrorel.server and talrorel.server.key so that the code under
 * run talks to this server and checks its signature with this server's key.
 * <p>
 * Run: {@code StandInServer <data folder> <port> [demo class [its args...]]}: without a demo class
 * it serves until stopped; with one it runs that class's main against itself and exits once no
 * request has come in for two seconds.
 */
public class StandInServer {

	/** One request as the server received it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;
		public final Map<String, String> headers;

		Request(String method, String path, Map<String, String> params, Map<String, String> headers) {
			this.method = method;
			this.path = path;
			this.params = params;
			this.headers = headers;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	private final Path data;
	private final KeyPair keyPair;
	private final HttpServer server;
	private final List<Request> requests = new ArrayList<>();
	private volatile long lastRequest = System.currentTimeMillis();

	public StandInServer(Path data, int port) throws IOException {
		this.data = data;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keyPair = generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String publicKey() {
		return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
	}

	public void useInThisProcess() {
		System.setProperty("talrorel.server", url());
		System.setProperty("talrorel.server.key", publicKey());
	}

	public synchronized List<Request> requests() {
		return new ArrayList<>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(body, params);
		} else if (!body.isEmpty()) {
			params.put("", body);
		}
		Map<String, String> headers = new LinkedHashMap<>();
		exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
		synchronized (this) {
			requests.add(new Request(exchange.getRequestMethod(), path, params, headers));
		}
		lastRequest = System.currentTimeMillis();

		byte[] answer;
		int status = 200;
		Path file = data.resolve(path.replaceFirst("^/+", "") + ".json").normalize();
		if (path.endsWith("/handshake/hello")) {
			answer = hello(params.get("greeting"));
		} else if (file.startsWith(data) && Files.isRegularFile(file)) {
			answer = Files.readAllBytes(file);
		} else {
			status = 404;
			answer = ("no data for " + path).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private byte[] hello(String clientGreeting) {
		String serverGreeting = UUID.randomUUID().toString().replace("-", "");
		try {
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(keyPair.getPrivate());
			signature.update((clientGreeting + serverGreeting).getBytes(StandardCharsets.UTF_8));
			String sign = Base64.getEncoder().encodeToString(signature.sign());
			return ("{\"resultCode\":\"0\",\"resultMsg\":\"执行成功！\",\"result\":{\"serverGreeting\":\"" + serverGreeting
					+ "\",\"serverSign\":\"" + sign + "\"}}").getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(Paths.get(args[0]).toAbsolutePath().normalize(), Integer.parseInt(args[1]));
		server.useInThisProcess();
		if (args.length < 3) {
			System.out.println("serving " + args[0] + " at " + server.url());
			System.out.println("-Dtalrorel.server=" + server.url() + " -Dtalrorel.server.key=" + server.publicKey());
			return;
		}
		Method main = Class.forName(args[2]).getMethod("main", String[].class);
		main.invoke(null, (Object) Arrays.copyOfRange(args, 3, args.length));
		server.lastRequest = System.currentTimeMillis();
		while (System.currentTimeMillis() - server.lastRequest < 2000) {
			Thread.sleep(200);
		}
		for (Request request : server.requests()) {
			System.out.println("stand-in received: " + request);
		}
		System.exit(0);
	}
}
