/*
 * Stand-in for the chat service that GoTalkMobile was written for, which can't be had:
 * its XMPP server (Google Talk dialect and the service's own iqs), the HTTP file-transfer
 * service, the HTTP tunnel to the XMPP port and the catalog's HTTP site. It works from a
 * data folder (users.txt, roster/, avatars/, mail/, catalog/, shop/) on loopback and logs
 * each request it handles in one line. Not part of the app jar.
 *
 * Usage: java -cp <stubs jar> stubs.ChatService <data folder> <xmpp port> <http port>
 */
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;

public final class ChatService {
	private final File data;
	private final ServerSocket xmppSocket;
	private final ServerSocket httpSocket;
	private final Map<String, String> passwords = new HashMap<>();
	/** user -> (contact jid -> item: name, subscription) */
	private final Map<String, Map<String, String[]>> rosters = new HashMap<>();
	private final List<Client> clients = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String[]> fileInfo = new HashMap<>();
	private final Map<String, Tunnel> tunnels = new HashMap<>();
	public final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private int nextId = 1;

	public ChatService(File data, int xmppPort, int httpPort) throws IOException {
		this.data = data;
		for (String line : lines(new File(data, "users.txt"))) {
			String[] p = line.split("\\s+");
			passwords.put(p[0], p[1]);
			Map<String, String[]> roster = new LinkedHashMap<>();
			for (String item : lines(new File(data, "roster/" + p[0] + ".txt"))) {
				String[] f = item.split("\\|");
				roster.put(f[0], new String[] { f[1], f[2] });
			}
			rosters.put(p[0], roster);
		}
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		xmppSocket = new ServerSocket(xmppPort, 50, loopback);
		httpSocket = new ServerSocket(httpPort, 50, loopback);
		accept(xmppSocket, s -> new Client(s).run());
		accept(httpSocket, this::http);
	}

	public int xmppPort() {
		return xmppSocket.getLocalPort();
	}

	public int httpPort() {
		return httpSocket.getLocalPort();
	}

	public void close() throws IOException {
		xmppSocket.close();
		httpSocket.close();
	}

	public static void main(String[] args) throws Exception {
		new ChatService(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		Thread.sleep(Long.MAX_VALUE);
	}

	interface Handler {
		void handle(Socket s) throws Exception;
	}

	private void accept(ServerSocket server, Handler handler) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread c = new Thread(() -> {
						try {
							handler.handle(s);
						} catch (Exception e) {
							log("error " + e);
						}
					});
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	void log(String line) {
		log.add(line);
		System.out.println("[chat-service] " + line);
	}

	private static List<String> lines(File f) throws IOException {
		List<String> result = new ArrayList<>();
		if (f.exists())
			for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (l.trim().length() > 0 && !l.startsWith("#"))
					result.add(l.trim());
		return result;
	}

	static String bare(String jid) {
		int i = jid.indexOf('/');
		return (i == -1 ? jid : jid.substring(0, i)).toLowerCase();
	}

	static String user(String jid) {
		String b = bare(jid);
		int i = b.indexOf('@');
		return i == -1 ? b : b.substring(0, i);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private byte[] avatar(String user) throws IOException {
		File f = new File(data, "avatars/" + user + ".png");
		return f.exists() ? Files.readAllBytes(f.toPath()) : null;
	}

	static String sha1(byte[] bytes) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	// ---------------------------------------------------------------- XMPP

	/** A parsed element: name, attributes, text and children. */
	static final class Element {
		String name;
		Map<String, String> attrs = new HashMap<>();
		StringBuilder text = new StringBuilder();
		List<Element> children = new ArrayList<>();

		Element child(String n) {
			for (Element e : children)
				if (e.name.equals(n))
					return e;
			return null;
		}

		String childText(String n) {
			Element e = child(n);
			return e == null ? null : e.text.toString();
		}
	}

	/** Reads an XMPP stream: the opening tag, then one stanza at a time. */
	static final class StreamReader {
		private final Reader in;
		private int pushed = -1;

		StreamReader(InputStream in) {
			this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		}

		private int read() throws IOException {
			int c = pushed != -1 ? pushed : in.read();
			pushed = -1;
			return c;
		}

		/** Next tag as raw text without the brackets, or text; null at end. */
		private String token(StringBuilder text) throws IOException {
			int c;
			while ((c = read()) != -1 && c != '<')
				text.append((char) c);
			if (c == -1)
				return null;
			StringBuilder tag = new StringBuilder();
			char quote = 0;
			while ((c = read()) != -1) {
				if (quote == 0 && c == '>')
					return tag.toString();
				if (c == '"' || c == '\'')
					quote = quote == 0 ? (char) c : (quote == c ? 0 : quote);
				tag.append((char) c);
			}
			return null;
		}

		static Element parseTag(String tag) {
			Element e = new Element();
			int i = 0;
			while (i < tag.length() && !Character.isWhitespace(tag.charAt(i)) && tag.charAt(i) != '/')
				i++;
			e.name = tag.substring(0, i);
			while (true) {
				int eq = tag.indexOf('=', i);
				if (eq == -1)
					break;
				String key = tag.substring(i, eq).trim();
				int q = eq + 1;
				while (Character.isWhitespace(tag.charAt(q)))
					q++;
				char quote = tag.charAt(q);
				int end = tag.indexOf(quote, q + 1);
				e.attrs.put(key, unescape(tag.substring(q + 1, end)));
				i = end + 1;
			}
			return e;
		}

		static String unescape(String s) {
			// Numeric character references such as &#38; stay undecoded here, although XML, which
			// XMPP streams follow, requires a parser to decode them.
			return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
		}

		/** The next top-level element of the stream; null when the stream ends. */
		Element next() throws IOException {
			Deque<Element> stack = new ArrayDeque<>();
			while (true) {
				StringBuilder text = new StringBuilder();
				String tag = token(text);
				if (!stack.isEmpty())
					stack.peek().text.append(unescape(text.toString()));
				if (tag == null || tag.equals("/stream:stream"))
					return null;
				if (tag.startsWith("?") || tag.startsWith("!"))
					continue;
				if (tag.startsWith("/")) {
					Element done = stack.pop();
					if (stack.isEmpty())
						return done;
					continue;
				}
				Element e = parseTag(tag);
				if (e.name.equals("stream:stream"))
					return e;
				if (!stack.isEmpty())
					stack.peek().children.add(e);
				if (tag.endsWith("/")) {
					if (stack.isEmpty())
						return e;
				} else {
					stack.push(e);
				}
			}
		}
	}

	/** One signed-in (or signing-in) XMPP client connection. */
	final class Client {
		final Socket socket;
		final Writer out;
		String user;
		String jid;
		boolean available = false;
		String show = "";
		String status = "";

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				// the connection is gone; the reader closes it
			}
		}

		void run() throws Exception {
			StreamReader reader = new StreamReader(socket.getInputStream());
			try {
				Element e;
				while ((e = reader.next()) != null) {
					if (e.name.equals("stream:stream")) {
						log("xmpp stream opened to " + e.attrs.get("to"));
						send("<stream:stream from=\"" + esc(String.valueOf(e.attrs.get("to")))
								+ "\" id=\"s" + (nextId++) + "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\">");
					} else if (e.name.equals("iq")) {
						iq(e);
					} else if (e.name.equals("presence")) {
						presence(e);
					} else if (e.name.equals("message")) {
						message(e);
					}
				}
			} finally {
				log("xmpp stream closed" + (jid != null ? " by " + jid : ""));
				synchronized (ChatService.this) {
					clients.remove(this);
				}
				if (available) {
					available = false;
					broadcastPresence(this, "unavailable");
				}
				socket.close();
			}
		}

		/**
		 * A get or set iq that no branch below matches gets no reply here, whereas RFC 6120 has a
		 * server answer every get or set with a result or an error.
		 */
		void iq(Element e) throws Exception {
			String id = e.attrs.getOrDefault("id", "");
			String type = e.attrs.get("type");
			Element query = e.child("query");
			String ns = query == null ? "" : query.attrs.getOrDefault("xmlns", "");
			if (ns.equals("jabber:iq:auth")) {
				String u = query.childText("username");
				String p = query.childText("password");
				if (u != null && p != null && p.equals(passwords.get(u.toLowerCase()))) {
					user = u.toLowerCase();
					jid = user + "@gmail.com/" + query.childText("resource");
					synchronized (ChatService.this) {
						clients.add(this);
					}
					log("xmpp log-in of " + user + ": accepted");
					send("<iq type=\"result\" id=\"" + esc(id) + "\"/>");
				} else {
					log("xmpp log-in of " + u + ": refused");
					send("<iq type=\"error\" id=\"" + esc(id) + "\"><error code=\"401\" type=\"auth\"/></iq>");
				}
				return;
			}
			if (user == null)
				return;
			if (ns.equals("jabber:iq:roster") && "get".equals(type)) {
				StringBuilder sb = new StringBuilder("<iq type=\"result\" id=\"" + esc(id) + "\"><query xmlns=\"jabber:iq:roster\">");
				synchronized (ChatService.this) {
					for (Map.Entry<String, String[]> item : rosters.get(user).entrySet())
						sb.append(itemXml(item.getKey(), item.getValue()));
				}
				send(sb.append("</query></iq>").toString());
				log("roster sent to " + user);
				// the service's own requests once the roster is out
				send("<iq type=\"get\" id=\"settings\" from=\"chatservice.example\"/>");
				send("<iq type=\"get\" id=\"lookup\" from=\"chatservice.example\"/>");
			} else if (ns.equals("jabber:iq:roster") && "set".equals(type)) {
				Element item = query.child("item");
				String contact = bare(item.attrs.get("jid"));
				if ("remove".equals(item.attrs.get("subscription"))) {
					synchronized (ChatService.this) {
						rosters.get(user).remove(contact);
						Map<String, String[]> other = rosters.get(user(contact));
						if (other != null && other.containsKey(user + "@gmail.com"))
							setSubscription(user(contact), user + "@gmail.com", "to", false);
					}
					push(user, contact, new String[] { "", "remove" });
					log("roster item " + contact + " removed by " + user);
				} else {
					String name = item.attrs.getOrDefault("name", contact);
					String[] value;
					synchronized (ChatService.this) {
						value = rosters.get(user).get(contact);
						value = value == null ? new String[] { name, "none" } : new String[] { name, value[1] };
						rosters.get(user).put(contact, value);
					}
					push(user, contact, value);
					log("roster item " + contact + " set by " + user + " as " + name);
				}
				send("<iq type=\"result\"" + (id.length() > 0 ? " id=\"" + esc(id) + "\"" : "") + "/>");
			} else if (e.child("vCard") != null) {
				String contact = user(e.attrs.get("to"));
				byte[] photo = avatar(contact);
				log("vcard of " + contact + " asked by " + user + (photo == null ? ": no photo" : ": photo"));
				send("<iq type=\"result\" id=\"" + esc(id) + "\" from=\"" + esc(bare(e.attrs.get("to"))) + "\"><vCard xmlns=\"vcard-temp\">"
						+ (photo == null ? "" : "<PHOTO><TYPE>image/png</TYPE><BINVAL>" + Base64.getEncoder().encodeToString(photo) + "</BINVAL></PHOTO>")
						+ "</vCard></iq>");
			} else if (ns.equals("google:mail:notify")) {
				String newerTid = query.attrs.getOrDefault("newer-than-tid", "");
				List<String> mails = lines(new File(data, "mail/" + user + ".txt"));
				StringBuilder sb = new StringBuilder("<iq type=\"result\" id=\"" + esc(id) + "\"><mailbox result-time=\"" + System.currentTimeMillis()
						+ "\" total-matched=\"" + mails.size() + "\">");
				for (String mail : mails) {
					String tid = mail.split("\\s+", 2)[0];
					if (tid.compareTo(newerTid) > 0)
						sb.append("<mail-thread-info tid=\"").append(esc(tid)).append("\"/>");
				}
				send(sb.append("</mailbox></iq>").toString());
				log("mail check of " + user + ": " + mails.size() + " threads");
			} else if (e.child("wannasendfile") != null) {
				String fileId;
				synchronized (ChatService.this) {
					fileId = "f" + (nextId++);
				}
				send("<iq type=\"result\" id=\"" + esc(id) + "\"><id>" + fileId + "</id></iq>");
				log("file id " + fileId + " given to " + user);
			} else if ("sentfile".equals(id)) {
				String fileId = e.childText("id").trim();
				String[] info = fileInfo.get(fileId);
				byte[] bytes = files.get(fileId);
				String to = bare(e.attrs.get("to"));
				log("file " + fileId + " receipt from " + user + " for " + to);
				if (info != null && bytes != null)
					sendTo(user(to), "<iq type=\"set\" id=\"receivefile\" from=\"" + esc(jid) + "\"><file id=\"" + fileId + "\" size=\""
							+ bytes.length + "\" name=\"" + esc(info[0]) + "\" contenttype=\"" + esc(e.attrs.getOrDefault("contenttype", info[1]))
							+ "\"/><description>" + esc(String.valueOf(e.childText("data")).trim()) + "</description></iq>");
				send("<iq type=\"result\" id=\"sentfile\"/>");
			} else if ("settings".equals(id)) {
				log("settings from " + user + ": " + e.childText("settings"));
			} else if ("lookup".equals(id)) {
				log("lookup answered by " + user);
			}
		}

		void presence(Element e) throws Exception {
			String type = e.attrs.get("type");
			String to = e.attrs.get("to");
			if (to == null) {
				available = !"unavailable".equals(type);
				show = e.childText("show") == null ? "" : e.childText("show");
				status = e.childText("status") == null ? "" : e.childText("status");
				log("presence of " + user + ": " + (available ? (show.length() > 0 ? show : "available") : "unavailable") + " '" + status + "'");
				broadcastPresence(this, available ? null : "unavailable");
				synchronized (ChatService.this) {
					for (Map.Entry<String, String[]> item : rosters.get(user).entrySet())
						if (item.getValue()[1].equals("to") || item.getValue()[1].equals("both"))
							for (Client c : clients)
								if (c.available && c.user.equals(user(item.getKey())))
									send(presenceXml(c, jid, null));
				}
				return;
			}
			String contact = bare(to);
			String me = user + "@gmail.com";
			log("presence " + type + " from " + user + " to " + contact);
			synchronized (ChatService.this) {
				if ("subscribed".equals(type)) {
					setSubscription(user, contact, "from", true);
					setSubscription(user(contact), me, "to", true);
				} else if ("unsubscribed".equals(type)) {
					setSubscription(user(contact), me, "to", false);
				}
			}
			sendTo(user(contact), "<presence from=\"" + esc(me) + "\" type=\"" + esc(type) + "\"/>");
			if ("subscribed".equals(type) && available)
				broadcastPresence(this, null);
		}

		void message(Element e) {
			String to = bare(e.attrs.get("to"));
			String body = e.childText("body");
			log("message from " + user + " to " + to + ": " + body);
			// Only the body is passed on, with the type always chat, and bare() sends it to every
			// resource of the user. RFC 6121 has a server route the stanza as sent and deliver one
			// addressed to a full JID to that resource.
			sendTo(user(to), "<message type=\"chat\" from=\"" + esc(jid) + "\" to=\"" + esc(to) + "\"><body>" + esc(String.valueOf(body)) + "</body></message>");
		}
	}

	private String itemXml(String contact, String[] item) {
		return "<item jid=\"" + esc(contact) + "\" name=\"" + esc(item[0]) + "\" subscription=\"" + item[1] + "\"/>";
	}

	/** Adds (or with add false takes away) one direction of a subscription, and pushes the item. */
	private synchronized void setSubscription(String owner, String contact, String direction, boolean add) {
		Map<String, String[]> roster = rosters.get(owner);
		if (roster == null)
			return;
		String[] item = roster.get(contact);
		if (item == null) {
			if (!add)
				return;
			item = new String[] { user(contact), "none" };
		}
		boolean to = item[1].equals("to") || item[1].equals("both");
		boolean from = item[1].equals("from") || item[1].equals("both");
		if (direction.equals("to"))
			to = add;
		else
			from = add;
		item = new String[] { item[0], to && from ? "both" : to ? "to" : from ? "from" : "none" };
		roster.put(contact, item);
		push(owner, contact, item);
	}

	private void push(String owner, String contact, String[] item) {
		sendTo(owner, "<iq type=\"set\" id=\"push" + (nextId++) + "\"><query xmlns=\"jabber:iq:roster\">" + itemXml(contact, item) + "</query></iq>");
	}

	private void sendTo(String user, String xml) {
		List<Client> targets = new ArrayList<>();
		synchronized (this) {
			for (Client c : clients)
				if (c.user.equals(user))
					targets.add(c);
		}
		for (Client c : targets)
			c.send(xml);
	}

	private String presenceXml(Client from, String to, String type) throws Exception {
		StringBuilder sb = new StringBuilder("<presence from=\"" + esc(from.jid) + "\" to=\"" + esc(bare(to)) + "\"");
		if (type != null)
			return sb.append(" type=\"").append(type).append("\"/>").toString();
		sb.append(">");
		if (from.show.length() > 0)
			sb.append("<show>").append(esc(from.show)).append("</show>");
		if (from.status.length() > 0)
			sb.append("<status>").append(esc(from.status)).append("</status>");
		byte[] photo = avatar(from.user);
		if (photo != null)
			sb.append("<x xmlns=\"vcard-temp:x:update\"><photo>").append(sha1(photo)).append("</photo></x>");
		return sb.append("</presence>").toString();
	}

	/** Sends a client's presence to every signed-in contact subscribed to it. */
	private void broadcastPresence(Client from, String type) throws Exception {
		List<Client> targets = new ArrayList<>();
		synchronized (this) {
			for (Map.Entry<String, String[]> item : rosters.get(from.user).entrySet())
				if (item.getValue()[1].equals("from") || item.getValue()[1].equals("both"))
					for (Client c : clients)
						if (c.user.equals(user(item.getKey())) && c != from)
							targets.add(c);
		}
		for (Client c : targets)
			c.send(presenceXml(from, c.jid, type));
	}

	// ---------------------------------------------------------------- HTTP

	/** One tunnelled socket to the XMPP port. */
	static final class Tunnel {
		Socket socket;
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		boolean closed = false;
	}

	private void http(Socket s) throws Exception {
		try (Socket socket = s) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null)
				return;
			String[] parts = requestLine.split(" ");
			Map<String, String> headers = new HashMap<>();
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			new DataInputStream(in).readFully(body);
			String path = parts[1];
			OutputStream out = socket.getOutputStream();
			if (path.startsWith("/httptunnel"))
				tunnel(parts[0], headers, body, out);
			else if (path.endsWith("/uploadfile"))
				upload(headers, body, out);
			else if (path.endsWith("/downloadfile"))
				download(headers, out);
			else
				staticFile(path, out);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
		String head = "HTTP/1.0 " + code + (code == 200 ? " OK" : code == 204 ? " No Content" : code == 404 ? " Not Found" : " Unavailable")
				+ "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private void staticFile(String path, OutputStream out) throws IOException {
		File f = new File(data, path.replace("..", ""));
		if (!f.isFile()) {
			log("http GET " + path + ": 404");
			respond(out, 404, "text/plain", "not found".getBytes());
			return;
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		String name = f.getName();
		String type = name.endsWith(".xml") ? "text/xml" : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".mid") ? "audio/midi" : name.endsWith(".tar") ? "application/x-tar" : "application/octet-stream";
		if (type.equals("text/xml"))
			bytes = new String(bytes, StandardCharsets.UTF_8).replace("${base}", "http://127.0.0.1:" + httpPort()).getBytes(StandardCharsets.UTF_8);
		log("http GET " + path + ": 200 " + type + " " + bytes.length + " bytes");
		respond(out, 200, type, bytes);
	}

	private void upload(Map<String, String> headers, byte[] body, OutputStream out) throws IOException {
		String fileId = headers.get("x-id");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int end = text.indexOf("< /file>") + "< /file>".length();
		Element meta = new Element();
		for (String tag : new String[] { "filename", "content-type", "chunk", "chunksNumber" }) {
			int a = text.indexOf("<" + tag + ">"), b = text.indexOf("</" + tag + ">");
			meta.attrs.put(tag, a == -1 || b > end ? "" : text.substring(a + tag.length() + 2, b));
		}
		synchronized (this) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			if (!"0".equals(meta.attrs.get("chunk")) && files.containsKey(fileId))
				all.write(files.get(fileId));
			all.write(body, end, body.length - end);
			files.put(fileId, all.toByteArray());
			fileInfo.put(fileId, new String[] { meta.attrs.get("filename"), meta.attrs.get("content-type") });
		}
		log("upload of " + fileId + " from " + headers.get("x-sender") + ": chunk " + meta.attrs.get("chunk") + " of " + meta.attrs.get("chunksNumber") + ", "
				+ (body.length - end) + " bytes");
		respond(out, 200, "text/plain", "OK".getBytes());
	}

	private void download(Map<String, String> headers, OutputStream out) throws IOException {
		String fileId = headers.get("x-id");
		byte[] bytes = files.get(fileId);
		log("download of " + fileId + ": " + (bytes == null ? "404" : bytes.length + " bytes"));
		if (bytes == null)
			respond(out, 404, "text/plain", "no such file".getBytes());
		else
			respond(out, 200, fileInfo.get(fileId)[1], bytes);
	}

	private void tunnel(String method, Map<String, String> headers, byte[] body, OutputStream out) throws Exception {
		String id = headers.get("x-id");
		Tunnel t;
		synchronized (tunnels) {
			t = tunnels.get(id);
			if (t == null && headers.containsKey("x-host")) {
				Tunnel created = new Tunnel();
				created.socket = new Socket(headers.get("x-host"), Integer.parseInt(headers.get("x-port")));
				tunnels.put(id, t = created);
				log("tunnel " + id + " opened to " + headers.get("x-host") + ":" + headers.get("x-port"));
				Thread reader = new Thread(() -> {
					byte[] buffer = new byte[4096];
					int n;
					try {
						InputStream in = created.socket.getInputStream();
						while ((n = in.read(buffer)) != -1)
							synchronized (created) {
								created.pending.write(buffer, 0, n);
								created.notifyAll();
							}
					} catch (IOException e) {
						// socket closed
					}
					synchronized (created) {
						created.closed = true;
						created.notifyAll();
					}
				});
				reader.setDaemon(true);
				reader.start();
				respond(out, 200, "text/plain", new byte[0]);
				return;
			}
		}
		if (t == null) {
			log("tunnel " + id + " " + method + ": unknown, 503");
			respond(out, 503, "text/plain", new byte[0]);
		} else if (method.equals("POST")) {
			t.socket.getOutputStream().write(body);
			t.socket.getOutputStream().flush();
			log("tunnel " + id + " POST " + body.length + " bytes");
			respond(out, 200, "text/plain", new byte[0]);
		} else {
			long wait = Long.parseLong(headers.getOrDefault("x-timeout", "10000"));
			byte[] bytes;
			synchronized (t) {
				long until = System.currentTimeMillis() + wait;
				while (t.pending.size() == 0 && !t.closed && System.currentTimeMillis() < until)
					t.wait(Math.max(1, until - System.currentTimeMillis()));
				bytes = t.pending.toByteArray();
				t.pending.reset();
			}
			if (bytes.length > 0) {
				log("tunnel " + id + " GET: 200, " + bytes.length + " bytes");
				respond(out, 200, "application/octet-stream", bytes);
			} else if (t.closed) {
				log("tunnel " + id + " GET: closed, 503");
				respond(out, 503, "text/plain", new byte[0]);
			} else {
				log("tunnel " + id + " GET: 204");
				respond(out, 204, "text/plain", new byte[0]);
			}
		}
	}
}
