package unnamed;

import gotalk.GoTalkMobile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

/** socket://host:port */
public final class HttpTunnelConnection implements StreamConnection {

	/**
	 * Shared by every instance, so a change applies to all connections on their next request.
	 */
	public static String serverUrl = "http://tunnel.example"
			+ "/httptunnel/httpserver";

	private String sessionId;
	private String host;
	private int port;
	/**
	 * Set by each POST answered with 200 or 202 and cleared on failures. Polling waits for it, and
	 * while it is false each upload chunk carries the handshake headers.
	 */
	private volatile boolean posted = false;
	/**
	 * Once true, the download loop exits at its next check.
	 */
	private volatile boolean finished = false;
	/**
	 * Milliseconds; sent as X-timeout and also used as the pause after a poll that brings no data.
	 */
	private long timeout = 30 * 1000;
	/**
	 * The download thread writes here and the caller reads the same bytes from inputBuffer;
	 * outputStream and outputBuffer pair the same way for uploads.
	 */
	private PipeOutputStream inputWriter;
	private PipeBuffer inputBuffer;
	private PipeOutputStream outputStream;
	private PipeBuffer outputBuffer;

	private String user = "user1";
	private String password = "pwd";
	public Thread uploadThread;
	public Thread downloadThread;

	private HttpTunnelConnection(String url, long timeout) throws IOException,
			SecurityException {

		this.inputBuffer = new PipeBuffer();
		this.inputWriter = new PipeOutputStream(this.inputBuffer);
		this.outputBuffer = new PipeBuffer();
		this.outputStream = new PipeOutputStream(this.outputBuffer);
		this.timeout = timeout;

		if ((url.indexOf("socket://") != -1)
				&& (url.indexOf(":", ("socket://").length()) != -1)) {
			try {
				this.host = url.substring(("socket://").length(), url
						.indexOf(":", ("socket://").length()));
				this.port = Integer.parseInt(url.substring(url.indexOf(":",
						("socket://").length()) + 1));
			} catch (Throwable e) {
				System.err.println(e.getMessage());
				throw new IOException("Wrong URL format. You provided: " + url);
			}

			url = new String(url);

			this.sessionId = System.currentTimeMillis() + "" + this.hashCode();
			// A failed handshake throws out of the constructor before any thread is started.
			this.connect();
		} else {
			throw new IOException("Wrong URL format. You provided: " + url);
		}
	}

	public HttpTunnelConnection(String url) throws IOException {
		this(url, 30 * 1000);
	}

	private void connect() throws IOException, SecurityException {
		this.postData(null, 0, 0, true);

		this.startDownloadThread();
		this.startUploadThread();
	}

	private void startUploadThread() {
		this.uploadThread = new Thread(new Runnable() {

			public final void run() {
				try {
					byte[] buffer = new byte[512];
					int count;
					// Each chunk is POSTed before the next read, so at most one upload request is
					// in flight; -1 from the pipe ends the loop.
					while ((count = outputBuffer.read(buffer, 0,
							buffer.length)) != -1) {
						send(buffer, 0, count);
					}
				} catch (Throwable e) {
					// Setting finished also stops the download loop.
					posted = false;
					finished = true;
				} finally {
					try {
						outputBuffer.close();
					} catch (IOException ex2) {
					}
				}
			}
		});
		this.uploadThread.start();
	}

	private void startDownloadThread() {
		this.downloadThread = new Thread(new Runnable() {

			public final void run() {
				try {
					while (posted == false) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
							Thread.yield();
						}
					}

					IntHolder code = new IntHolder();
					for (;;) {
						if (finished == true)
							break;

						// Codes from pollDownstream: -1 ends the session, -10 means no data yet,
						// and a positive value is the byte count.
						byte[] bytes = pollDownstream(code);

						if (code.value == -1) {
							finished = true;
							// Closing the writer lets the reader of inputBuffer reach the end of
							// the stream.
							inputWriter.flush();
							inputWriter.close();
						} else {
							if (code.value == -10) {
								try {
									Thread.sleep(timeout);
								} catch (InterruptedException ex) {
								}
							} else if (code.value > 0 && bytes != null) {
								inputWriter.write(bytes,
										0, code.value);
								inputWriter.flush();
							} else {
								// Reached for a zero count, which a 200 reply with an empty body
								// and no zero Content-length produces; the catch below then ends
								// the thread.
								throw new IOException(
										"Unknown error: code=" + code.value);
							}
						}
					}
				} catch (Throwable e) {
					posted = false;
					finished = true;
				} finally {
					try {
						inputWriter.close();
					} catch (IOException ex1) {
					}
				}
			}
		});
		this.downloadThread.start();
	}

	/**
	 * Makes one GET poll and reports through code instead of throwing. A 503 gives -1, while 204,
	 * a read timeout or a zero Content-length give -10, and a 200 body gives its byte count. Any
	 * other failure gives -1 after storing its message in the session's lastError, setting
	 * finished and clearing posted.
	 */
	private byte[] pollDownstream(IntHolder code) {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(
					HttpTunnelConnection.serverUrl, Connector.READ, true);
			connection.setRequestMethod(HttpConnection.GET);
			connection.setRequestProperty("X-id", this.sessionId);
			connection.setRequestProperty("X-timeout", this.timeout + "");
			connection.setRequestProperty("Connection", "close");

			int responseCode;
			if ((responseCode = connection.getResponseCode()) == 503) {
				code.value = -1;
				return null;
			} else if (responseCode != 204 && responseCode != 200) {
				throw new IOException("ERROR: HTTP code=" + responseCode);
			} else if (responseCode == 204) {
				code.value = -10;
				return null;
			}

			// Stays -1 when the header is missing or not a number, which selects a growable
			// buffer.
			int contentLength = -1;
			try {
				contentLength = Integer.parseInt(connection
						.getHeaderField("Content-length"));
			} catch (Throwable e) {}

			if (contentLength != 0) {
				ByteArrayOutputStream bos = null;
				if (contentLength != -1) {
					bos = new ByteArrayOutputStream(contentLength);
				} else {
					bos = new ByteArrayOutputStream();
				}

				InputStream inputStream = connection.openInputStream();
				byte[] buffer = new byte[512];
				for (int count; (count = inputStream.read(buffer, 0,
						buffer.length)) != -1;) {
					bos.write(buffer, 0, count);
					bos.flush();
				}
				inputStream.close();
				connection.close();
				bos.close();
				code.value = bos.size();
				return bos.toByteArray();
			}
		} catch (InterruptedIOException timeouted) {
			code.value = -10;
		} catch (Throwable e) {
			code.value = -1;
			if (e.getMessage() != null) {
				GoTalkMobile.instance.session.lastError = e.getMessage();
			}

			this.finished = true;
			this.posted = false;
			return null;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException ex2) {
				}
			}
		}

		code.value = -10;
		return null;
	}

	private void send(byte[] bytes, int pos, int count) throws IOException {
		this.postData(bytes, pos, count, (this.posted == false));
	}

	/**
	 * Every failure clears posted and is rethrown: a SecurityException with a user message, and
	 * anything else as an IOException with the original message.
	 */
	private void postData(byte[] bytes, int pos, int count, boolean handshake)
			throws IOException, SecurityException {
		// Checked before the try, so this rejection leaves posted unchanged.
		if (handshake != true && (bytes == null || bytes.length < 1))
			throw new IOException(
					"Shouldn't send POST with empty body (will got HTTP 411 code).");

		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(serverUrl,
					Connector.READ_WRITE, true);
			connection.setRequestMethod(HttpConnection.POST);
			if (handshake == true) {
				connection.setRequestProperty("X-host", this.host);
				connection.setRequestProperty("X-port", this.port + "");
				connection.setRequestProperty("X-user", this.user);
				connection.setRequestProperty("X-passwd", this.password);
				connection.setRequestProperty("X-dumb", "request");

				if (bytes == null || bytes.length == 0) {
					// A handshake never goes out empty: a missing body becomes one byte, so
					// Content-Length is 1.
					bytes = "s".getBytes();
					count = bytes.length;
				}
			}

			connection.setRequestProperty("X-id", this.sessionId);
			connection.setRequestProperty("Connection", "close");
			connection
					.setRequestProperty("User-Agent", System
							.getProperty("microedition.profiles"));
			connection.setRequestProperty("Content-Type",
					"application/octet-stream");

			if (bytes != null && bytes.length > 0) {
				connection.setRequestProperty("Content-Length", count + "");
				OutputStream out = connection.openOutputStream();
				out.write(bytes, pos, count);
			} else {
				connection.setRequestProperty("Content-Length", "0");
			}

			int responseCode;
			if ((responseCode = connection.getResponseCode()) != 202
					&& responseCode != 200) {
				throw new IOException("ERROR: HTTP code=" + responseCode);
			} else {
				this.posted = true;
			}
		} catch (SecurityException ex) {
			this.posted = false;
			throw new SecurityException(
					"Access denied to network connection. Please restart "
							+ "program and give permission to access netowrk when asked for.");
		} catch (Throwable e) {
			this.posted = false;
			throw new IOException(e.getMessage());
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException ex2) {
				}
			}
		}
	}

	/**
	 * Each call returns the same pipe, so all readers share one read position.
	 */
	public final InputStream openInputStream() throws IOException {
		return this.inputBuffer;
	}

	public final DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(this.inputBuffer);
	}

	public final OutputStream openOutputStream() throws IOException {
		return this.outputStream;
	}

	public final DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(this.outputStream);
	}

	/**
	 * Threads are not interrupted; the download loop stops at its next check of finished. Each
	 * close is guarded so that one failure does not skip the rest.
	 */
	public final void close() throws IOException {
		this.finished = true;
		try {
			if (this.inputWriter != null)
				this.inputWriter.close();
		} catch (IOException ex) {
		}
		try {
			if (this.inputBuffer != null)
				this.inputBuffer.close();
		} catch (IOException ex1) {
		}
		try {
			if (this.outputStream != null)
				this.outputStream.close();
		} catch (IOException ex2) {
		}
		try {
			if (this.outputBuffer != null)
				this.outputBuffer.close();
		} catch (IOException ex3) {
		}
	}

	/**
	 * Levels other than 0 and 1 keep the current timeout; the new value applies from the next
	 * poll.
	 */
	public final void setTimeoutLevel(int level) {
		if (level == 0) {
			this.timeout = 30 * 1000;
		} else if (level == 1) {
			this.timeout = 10 * 1000;
		}
	}
}
