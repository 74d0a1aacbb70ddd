/*
 * Runs an XMPP chat session over a direct socket or an HTTP tunnel, with mail checks, roster,
 * presence, avatars and media transfer. connect opens the link, writes the stream header and
 * starts a thread that keeps pumping an XmlStreamParser, which calls back onStartElement,
 * onCharacters and onEndElement. Those callbacks drive one int state field: a start tag moves into
 * a sub-state, character data goes into the buffer that the state selects, and the matching end
 * tag hands the result to the midlet and usually returns to StateConnected. The send methods write
 * hand-built stanzas to the shared output stream that connect opens, so they need a prior connect.
 * Media uploads and downloads go through FileTransfer, whose events update the midlet's progress
 * form.
 */
package unnamed;

import gotalk.GoTalkMobile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/**
 * The session is itself a Form. showMessage fills it with the error icon and text and puts it on
 * screen, while progress text during connect and login goes to the separate spinner canvas.
 */
public final class XmppSession extends Form implements Runnable,
		FileTransferListener {
	private GoTalkMobile midlet;

	/**
	 * run compares the current time with this value and starts a background mail check once more
	 * than five minutes have passed, then moves the value forward.
	 */
	public long lastActivity = 0;

	public String lastError = null;

	private StreamConnection connection;
	private InputStream input;
	private OutputStream output = null;
	private XmlStreamParser reader;

	/**
	 * Set by pause and by every showMessage call. While it is true, the run loop stops pumping the
	 * parser but keeps looping until the state becomes error or disconnected.
	 */
	private boolean paused = false;
	/**
	 * Parser position within the current stanza. All three parser callbacks switch on it, and
	 * setState passes each change to the midlet.
	 */
	private int state = StateDisconnected;
	/**
	 * Sender of the message being parsed. It is captured at the message start tag and used and
	 * cleared at the closing body tag.
	 */
	private String fromJid = null;
	/**
	 * Collects body text across several onCharacters calls, because the parser may deliver one
	 * text node in pieces.
	 */
	private StringBuffer bodyBuffer = null;

	private String presenceFrom = null;
	/**
	 * Show level for the presence being parsed, used as an index into Buddy.STATUS_NAMES. It is 0
	 * for unavailable, error and subscribe presences, 4 for available or subscribed ones, and 1 to
	 * 3 for xa, away and dnd.
	 */
	private int presenceShow = 0;

	/**
	 * Cleared before each mail query and set when a mailbox element with total-matched arrives.
	 * The end of the mailcheck iq uses it to decide whether to post a "no new mail" notice.
	 */
	private boolean mailboxReported = false;

	private Image errorIcon;
	/**
	 * Spinner shown during connect and login. It is set to null once the roster has loaded, after
	 * which showStatus appends text to this Form instead.
	 */
	private SpinnerCanvas statusForm;
	/**
	 * Status text of the presence being parsed. Some presence types reset it to "", and text from
	 * the status element is appended to it.
	 */
	private String statusText = null;

	/**
	 * True while a check the user asked for is still unanswered. It makes the answer produce a
	 * notice even when there is no new mail.
	 */
	private boolean newMailPending;

	/**
	 * Only these four states are public. The private states below are positions inside a stanza
	 * and are reported to the midlet through setState as well.
	 */
	public static final int StateDisconnected = 0;
	public static final int StateConnecting = 1;
	public static final int StateConnected = 3;
	public static final int StateError = -1;

	private static final int StateLoggingIn = 2;
	private static final int StateListQuery = 4;
	private static final int StateMessage = 5;
	private static final int StateMessageBody = 6;
	private static final int StatePresence = 10;
	private static final int StatePresenceShow = 11;
	private static final int StateMailCheck = 12;
	private static final int StatePresenceStatus = 13;
	private static final int StateVcard = 16;
	private static final int StateVcardPhotoType = 17;
	private static final int StateVcardPhotoBinval = 19;
	private static final int StateVcardPhotoTypeData = 18;
	private static final int StatePresencePhotoBinval = 20;
	private static final int StateSendFile = 21;
	private static final int StateSendFileId = 22;
	private static final int StateReceiveFile = 23;
	private static final int StateReceiveFileCaption = 24;
	private static final int StateOrder = 25;

	/**
	 * Shared by two readers: vCard BINVAL base64 text, and the caption of an incoming file. The
	 * current state decides which one owns it.
	 */
	private StringBuffer dataBuffer;

	/**
	 * Sender of the vCard result being parsed. The decoded photo is stored under the bare form of
	 * this jid.
	 */
	public String avatarJid = null;
	public String photoType = null;
	/**
	 * Avatar hash text from the photo element inside a presence, compared at the end of the
	 * presence with the stored hash.
	 */
	private StringBuffer photoBuffer = null;
	/**
	 * Set when the roster reply begins. At the end of that iq it triggers the switch from the
	 * spinner to screen 1.
	 */
	private boolean rosterLoaded = false;

	/**
	 * For an upload, the id text read from the reply to sendfile. For a download offer, the id
	 * attribute of the file element.
	 */
	private String fileId = null;
	/**
	 * Created on first use by a send or receive and reused for later transfers; it reports back
	 * through onTransferEvent.
	 */
	public FileTransfer mediaTransfer;
	/**
	 * The upload fields hold sendFile's parameters until the server's reply supplies a file id.
	 * mediaFileName, mediaContentType and mediaBody are also reused while an incoming file offer
	 * is parsed.
	 */
	private byte mediaData[];
	private String mediaTo;
	private String mediaContentType;
	private String mediaFileName;
	private String mediaBody;

	/**
	 * Size and sender of an incoming file offer. A message is posted only when the size is
	 * positive and the sender is known.
	 */
	private int fileSize;
	private String fileFrom;

	/**
	 * Gets onOrderResult from the first url or error element seen in StateOrder. It is cleared by
	 * the first start element in that state, whether or not that element produced a callback.
	 */
	private CatalogController orderListener;

	/**
	 * Cleared at the start of a vCard result and set once a photo decodes. If it is still false at
	 * the end of the iq, the user is told the contact has no avatar.
	 */
	public boolean avatarLoaded;

	/**
	 * Sets lastActivity to the creation time, so the first automatic mail check comes five minutes
	 * after construction.
	 */
	public XmppSession(GoTalkMobile midlet) {
		super("GoTalkMobile");

		lastActivity = System.currentTimeMillis();

		this.midlet = midlet;

		try {
			// Any failure to load the icon, including a missing resource, leaves errorIcon null,
			// and showMessage then leaves the icon out.
			this.errorIcon = Image.createImage("/error.png");
		} catch (Throwable t) {
			this.errorIcon = null;
		}
		this.statusForm = new SpinnerCanvas(midlet.display);
	}

	/**
	 * Tries each server address over a direct socket unless httpMode is set, then falls back to
	 * the HTTP tunnel. If no attempt succeeds, connection is still null, openInputStream throws,
	 * and the catch below shows the connect error and sets StateError.
	 */
	public final void connect(String server) {
		try {
			showStatus("Connecting...");

			if (!midlet.settings.httpMode) {
				// The loop ends at the first address that opens. Each failed address adds one to
				// connectFailures, and a success resets the count to 0.
				for (int i = 0; i < midlet.settings.serverAddresses.size()
						&& connection == null; i++) {
					String addr = (String) midlet.settings.serverAddresses.elementAt(i);
					StringBuffer sb = new StringBuffer("socket://");
					sb.append(addr);
					try {
						connection = (SocketConnection) Connector.open(sb
								.toString());
						midlet.settings.connectFailures = 0;
						break;
					} catch (Throwable t) {
						midlet.settings.connectFailures++;
					}
				}
			}
			// Only the socket loop above can have set connection at this point. DELAY 0 sends
			// small stanzas without delay, and KEEPALIVE 1 keeps an idle socket alive.
			if (connection != null) {
				((SocketConnection) connection).setSocketOption(
						SocketConnection.DELAY, 0);
				((SocketConnection) connection).setSocketOption(
						SocketConnection.KEEPALIVE, 1);
			}
			if (connection == null) {
				for (int i = 0; i < midlet.settings.httpServerUrls.size()
						&& connection == null; i++) {
					// serverUrl is a static field, so it must be set before the tunnel is built.
					// The tunnel URL at index i is paired with the server address at the same
					// index.
					HttpTunnelConnection.serverUrl = (String) midlet.settings.httpServerUrls
							.elementAt(i);
					String addr = (String) midlet.settings.serverAddresses.elementAt(i);
					StringBuffer sb = new StringBuffer("socket://");
					sb.append(addr);
					try {
						connection = new HttpTunnelConnection(sb.toString());
						((HttpTunnelConnection) connection).setTimeoutLevel(1);
						break;
					} catch (IOException ex) {
						// try the other servers through the same tunnel
						for (int j = 0; j < midlet.settings.serverAddresses.size()
								&& connection == null; j++) {
							if (i != j) {
								addr = (String) midlet.settings.serverAddresses
										.elementAt(j);
								sb = new StringBuffer("socket://");
								sb.append(addr);
								try {
									connection = new HttpTunnelConnection(
											sb.toString());
									((HttpTunnelConnection) connection)
											.setTimeoutLevel(1);
									break;
								} catch (IOException e) {
								}
							}
						}
					}
				}
			}

			showStatus("Connected.");
			// A NullPointerException here has no message, so the catch below turns it into "Can't
			// connect.".
			this.input = connection.openInputStream();
			this.output = connection.openDataOutputStream();

			showStatus("Authorizing...");
			StringBuffer sb = new StringBuffer("<stream:stream to=\"");
			sb.append(server);
			sb
					.append("\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\">");
			// The stream header names the target server; the server's reply header is ignored,
			// because onStartElement has no case for StateConnecting.
			this.output.write(sb.toString().getBytes());
			this.output.flush();
			setState(StateConnecting);
			// The parser reads from the input stream just opened and calls back into this object.
			// The thread runs run(), which pumps the parser.
			this.reader = new XmlStreamParser(input, this);
			Thread t = new Thread(this);
			t.start();
		} catch (Throwable t) {
			// Exceptions may carry a null message or the text "null"; both are replaced with a
			// generic text.
			String msg = t.getMessage();
			if (msg == null || msg.equals("null"))
				msg = "Can't connect.";
			showError("Cannot connect to server. Please check your GPRS/Java settings. Contact your GSM operator for your personal settings. Error text: \n"
					+ msg);
			setState(StateError);
		}
	}

	/**
	 * Sets StateDisconnected first, so the run loop exits and onError ignores the exceptions
	 * raised when the streams are closed underneath the parser.
	 */
	public final void disconnect() {
		setState(StateDisconnected);
		if (reader != null) {
			reader.stop();
		}
		try {
			if (output != null) {
				try {
					// Closes the XMPP stream before the transport. A write failure is ignored,
					// because the link may already be gone.
					output.write("</stream:stream>".getBytes());
					output.flush();
				} catch (IOException e) {
				}
			}
			if (connection != null) {

				try {
					if (output != null)
						output.close();
				} catch (IOException e) {
				}
				try {
					if (input != null)
						input.close();
				} catch (IOException e) {
				}
				connection.close();
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Sends a jabber:iq:auth set with id "logon". onStartElement looks for an iq with that id
	 * while in StateLoggingIn and moves to StateConnected on a result, or to StateError on an
	 * error.
	 */
	public final void login(String user, String password, String resource) {
		showStatus("Logging in...");
		try {
			StringBuffer sb = new StringBuffer(
					"<iq id=\"logon\" type=\"set\"><query xmlns=\"jabber:iq:auth\">");
			sb.append("<username>").append(escapeXml(user)).append(
					"</username>");
			sb.append("<password>").append(escapeXml(password)).append(
					"</password>");
			sb.append("<resource>").append(escapeXml(resource)).append(
					"</resource>");
			sb.append("</query></iq>");
			// the state is set first: on a fast link the answer comes before the write returns
			setState(StateLoggingIn);
			this.output.write(sb.toString().getBytes());
			this.output.flush();
			showStatus("Login sent...");
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * type is omitted when it is null or empty. show and status must be non-null, because their
	 * length is read. For example, sendPresence(null, "away", "") writes
	 * <presence><show>away</show><priority>5</priority></presence>.
	 */
	public final void sendPresence(String type, String show, String status) {
		try {
			StringBuffer sb;
			if (type != null && type.length() > 0) {
				sb = new StringBuffer();
				sb.append("<presence").append(" type=\"").append(type).append(
						"\">");
			} else {
				sb = new StringBuffer("<presence>");
			}
			if (show.length() > 0) {
				sb.append("<show>").append(show).append("</show>");
			}
			if (status.length() > 0) {
				sb.append("<status>").append(escapeXml(status)).append(
						"</status>");
			}
			// Priority is fixed at 5. When midlet.avatarHash is non-empty, it is advertised
			// through vcard-temp:x:update, so other clients can notice avatar changes.
			sb.append("<priority>5</priority>");
			String photo = midlet.avatarHash;
			if (photo != null && photo.length() > 0) {
				sb.append("<x xmlns=\"vcard-temp:x:update\">\n");
				sb.append("    <photo>").append(photo).append("</photo>\n");
				sb.append("</x>");
			}
			sb.append("</presence>");
			this.output.write(sb.toString().getBytes());
			this.output.flush();
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * Uses id "roster". The reply's iq start in StateConnected clears the roster, sets
	 * rosterLoaded and switches to StateListQuery, which collects the items.
	 */
	public final void requestRoster() {
		try {
			this.output
					.write("<iq type=\"get\" id=\"roster\"><query xmlns=\"jabber:iq:roster\" /></iq>"
							.getBytes());
			this.output.flush();
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * msg.source is the recipient jid and goes into the attribute unescaped; only the body text
	 * passes through escapeXml.
	 */
	public final void sendMessage(Message msg) {
		try {
			StringBuffer sb = new StringBuffer("<message type=\"chat\" to=\"");
			sb.append(msg.source).append("\">");
			sb.append("<body>").append(escapeXml(msg.text)).append("</body>");
			sb.append("</message>");
			this.output.write(sb.toString().getBytes());
			this.output.flush();
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * Stores the upload in fields and asks the server with a sendfile iq. The reply carries an id
	 * element, and the end of that iq starts FileTransfer.send. File names are the current
	 * milliseconds with .jpg, .card or .amr for media types 1, 5 and 2; any other type keeps the
	 * previous mediaFileName.
	 */
	public final void sendFile(Message msg, byte data[], String contentType) {
		mediaData = data;
		mediaBody = msg.text;
		mediaTo = msg.source;
		mediaContentType = contentType;
		if (msg.mediaType == 1) {
			mediaFileName = new StringBuffer().append(
					System.currentTimeMillis()).append(".jpg").toString();
		} else if (msg.mediaType == 5) {
			mediaFileName = new StringBuffer().append(
					System.currentTimeMillis()).append(".card").toString();
		} else if (msg.mediaType == 2) {
			mediaFileName = new StringBuffer().append(
					System.currentTimeMillis()).append(".amr").toString();
		}
		try {
			StringBuffer sb = new StringBuffer(
					"<iq id='sendfile' to='");
			sb.append(msg.source).append("' from='");
			sb.append(midlet.settings.account);
			sb.append("' type='get'>\n");
			sb.append(" <wannasendfile/>\n");
			sb.append("</iq>");
			// the progress form comes first: on a fast link the upload ends before the write returns
			midlet.progressForm = new ProgressForm(
					"Sending media message", "Please wait...", 100,
					0, new StringBuffer().append(
							"Sending (size is ").append(
							(mediaData.length / 1024) + 1).append(" kb)...")
							.toString(), "Cancel");
			midlet.progressForm.setCommandListener(midlet.progressListener);
			midlet.progressForm.show(midlet.display);
			this.output.write(sb.toString().getBytes());
			this.output.flush();
		} catch (IOException t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * Called from the send-finished transfer event. It tells the recipient the uploaded file's id,
	 * content type and caption in an iq with id sentfile. mediaBody must be non-null, because
	 * escapeXml reads its length.
	 */
	private void sendMediaReceipt() {
		try {
			StringBuffer sb = new StringBuffer("<iq type='get' id='sentfile' ");
			sb.append("from='").append(midlet.settings.account);
			sb.append("' to='").append(mediaTo);
			sb.append("' contenttype='").append(mediaContentType).append(
					"'>\n");
			sb.append(" <id>").append(fileId).append("</id>\n");
			sb.append(" <data>").append(escapeXml(mediaBody)).append("</data>\n");
			sb.append("</iq>");
			this.output.write(sb.toString().getBytes());
			this.output.flush();
		} catch (IOException t) {
			showError(t.getMessage());
			setState(StateError);
		}
		// Clears the per-upload fields, so the next upload cannot reuse this id or recipient.
		mediaBody = fileId = mediaTo = null;
	}

	/**
	 * Asks for mail newer than the saved time and, when one is known, newer than the last thread
	 * id. The answer is parsed in StateMailCheck.
	 */
	public final void checkMail(boolean showNotice) {
		// Uses OR so an automatic check (false) cannot cancel a notice the user asked for and has
		// not yet received.
		newMailPending |= showNotice;
		try {
			StringBuffer sb = new StringBuffer(
					"<iq type='get' id='mailcheck'><query xmlns='google:mail:notify' ");
			sb.append("newer-than-time='").append(midlet.settings.mailCheckTime)
					.append("' ");
			if (midlet.settings.lastMailThreadId.length() > 0) {
				sb.append("newer-than-tid='").append(
						midlet.settings.lastMailThreadId).append('\'');
			}
			sb.append("/></iq>");

			// Reset before the write, so only the mailbox element of this answer can set it again.
			mailboxReported = false;
			output.write(sb.toString().getBytes());
			output.flush();
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * Answers a server iq with id "settings" by wrapping midlet.getSettingsXml in a settings
	 * element; that text is inserted without escaping.
	 */
	private void sendSettings() {
		try {
			String r = new StringBuffer().append(
					"<iq to='chatservice.example' type='set' id='settings' from='")
					.append(midlet.settings.account).append("'>").append(
							"<settings>").append(midlet.getSettingsXml()).append(
							"</settings></iq>").toString();

			output.write(r.getBytes());
			output.flush();
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * Uses id "getvcard". Only a reply of type result is parsed, in StateVcard and its photo
	 * sub-states.
	 */
	public final void requestVcard(String jid) {
		try {
			String r = new StringBuffer().append("<iq to='").append(jid)
					.append("' type='get' id='getvcard'><vCard xmlns='vcard-temp'/></iq>")
					.toString();
			output.write(r.getBytes());
			output.flush();
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	public final void sendSubscription(String jid, boolean accept) {
		try {
			String r;
			if (accept) {
				r = new StringBuffer().append("<presence to=\"").append(jid)
						.append("\" type=\"subscribed\"/>").toString();
			} else {
				r = new StringBuffer().append("<presence to=\"").append(jid)
						.append("\" type=\"unsubscribed\"/>").toString();
			}
			output.write(r.getBytes());
			output.flush();
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * Only the name is escaped. The server's roster push comes back as an iq of type set, which
	 * StateConnected routes into StateListQuery.
	 */
	public final void updateRosterItem(String jid, String name) {
		try {
			String r = new StringBuffer()
					.append(
							"<iq type='set' id='updateItem'><query xmlns='jabber:iq:roster'><item name='")
					.append(escapeXml(name)).append("' jid='").append(jid)
					.append("'/></query></iq>").toString();
			output.write(r.getBytes());
			output.flush();
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * An item with subscription "remove" that arrives in a roster push makes StateListQuery call
	 * midlet.onRosterRemove.
	 */
	public final void removeRosterItem(String jid) {
		try {
			String r = new StringBuffer().append(
					"<iq type='set'>\n<query xmlns='jabber:iq:roster'>\n")
					.append("<item jid='").append(jid).append(
							"' subscription='remove'/>\n").append(
							"</query></iq>").toString();
			output.write(r.getBytes());
			output.flush();
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * Sends an empty result for a server iq with id "lookup", so the request does not stay
	 * unanswered.
	 */
	private void sendLookupResult() {
		try {
			String r = new StringBuffer().append("<iq type='result' id='lookup'>\n</iq>")
					.toString();

			output.write(r.getBytes());
			output.flush();
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * Sends two stanzas, each flushed on its own: first the roster item with the escaped nick,
	 * then a subscribe presence to the same jid.
	 */
	public final void addContact(String jid, String nick) {
		try {
			String r = new StringBuffer()
					.append(
							"<iq type='set'><query xmlns='jabber:iq:roster'><item name='")
					.append(escapeXml(nick)).append("' jid='").append(jid)
					.append("'/></query></iq>").toString();
			output.write(r.getBytes());
			output.flush();

			r = new StringBuffer().append("<presence to=\"").append(jid).append(
					"\" type=\"subscribe\"/>").toString();
			output.write(r.getBytes());
			output.flush();
		} catch (Throwable t) {
			showError(t.getMessage());
			setState(StateError);
		}
	}

	/**
	 * While paused, the run thread keeps looping and yielding without reading input. resume lets
	 * it continue from the same parser state.
	 */
	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;
	}

	/**
	 * While the spinner exists, it is brought to the front and its message replaced. Once it is
	 * set to null, messages pile up as items on this Form.
	 */
	private void showStatus(String message) {
		if (statusForm != null) {
			if (!statusForm.isShown()) {
				midlet.display.setCurrent((Displayable) statusForm);
			}
			statusForm.message = message;
		} else {
			append(message);
		}
	}

	private void showError(String text) {
		showMessage(text, true);
	}

	/**
	 * Pauses reading and replaces the whole form content with the icon and the text. error true
	 * wraps the text in a generic explanation. The form is made current only if it is not already
	 * shown.
	 */
	private void showMessage(String text, boolean error) {
		pause();
		deleteAll();
		if (errorIcon != null) {
			append(errorIcon);
		}
		if (error) {
			append(new StringBuffer()
					.append(
							"Something wrong happened or bad network coverage. (Error text: \"")
					.append(text)
					.append(
							"\"). If this error repeats, please send us this error text via feedback form at our site (www.chatservice.example). Thank you!")
					.toString());
		} else {
			append(text);
		}
		if (!isShown()) {
			midlet.display.setCurrent((Displayable) this);
		}
	}

	/**
	 * Every state change goes through here, so the midlet also sees each internal parsing state,
	 * not only the public ones.
	 */
	private void setState(int newState) {
		this.state = newState;
		this.midlet.setSessionState(this.state);
	}

	/**
	 * Loops until the state becomes error or disconnected. Each pass pumps the parser once unless
	 * paused. For example, 300001 ms after lastActivity the next pass sends a silent mail check.
	 * yield gives the UI thread a turn between passes.
	 */
	public final void run() {
		do {
			if (!paused) {
				reader.pump();
				long t = System.currentTimeMillis();
				// check mail every five minutes
				if ((t - lastActivity) > 5 * 60 * 1000) {
					checkMail(false);
					lastActivity = t;
				}
			}
			Thread.yield();
		} while (state != StateError && state != StateDisconnected);
	}

	/**
	 * Linear search that returns the value of the first attribute with that name, or null. Callers
	 * that may meet a missing attribute compare against the literal, as in "result".equals(...).
	 */
	private static String findAttribute(Vector attributes, String name) {
		String r = null;
		for (int i = 0; i < attributes.size(); i++) {
			StringPair a = (StringPair) attributes.elementAt(i);
			if (a.key.equals(name)) {
				r = a.value;
				break;
			}
		}
		return r;
	}

	public final void onStartElement(String name, Vector attributes) {
		switch (state) {
		// During login only the iq with id "logon" counts. A result type connects, lowers the
		// tunnel timeout level and stops the login timer; an error type reports a bad login. Other
		// iq types leave the state unchanged.
		case StateLoggingIn:
			if (name.equals("iq")) {
				String id = findAttribute(attributes, "id");
				if (id.equals("logon")) {
					if (findAttribute(attributes, "type").equals("result")) {
						showStatus("Connected");
						setState(StateConnected);
						if (connection instanceof HttpTunnelConnection) {
							((HttpTunnelConnection) connection)
									.setTimeoutLevel(0);
						}
						if (midlet.loginTimer != null) {
							// The timer field is cleared before cancel is called, so the midlet no
							// longer holds a timer that has been cancelled.
							Timer tmp = midlet.loginTimer;
							midlet.loginTimer = null;
							tmp.cancel();
						}
					} else if (findAttribute(attributes, "type").equals(
							"error")) {
						showMessage(
								"Sorry, unable to log in. Please check username and password.",
								false);
						setState(StateError);
					}
				}
			}
			break;

		// Top-level stanzas. Any iq of type set enters StateListQuery for a roster push; the id
		// checks below may then override that state. For example, a roster reply with type result
		// and id roster clears the roster and collects items.
		case StateConnected:
			if (name.equals("iq")) {
				String type = findAttribute(attributes, "type");
				if (type != null && type.equals("set")) {
					setState(StateListQuery);
				}
				String id = findAttribute(attributes, "id");
				if (id != null) {
					if (id.equals("roster")) {
						midlet.clearRoster();
						rosterLoaded = true;
						showStatus("Loading contacts...");
						setState(StateListQuery);
					} else if (id.equals("lookup")) {
						sendLookupResult();
					} else if (id.equals("order")) {
						setState(StateOrder);
					} else if (id.equals("sendfile")) {
						setState(StateSendFile);
					} else if (id.equals("mailcheck")) {
						setState(StateMailCheck);
					} else if (id.equals("getvcard")
							&& "result".equals(findAttribute(attributes, "type"))) {

						String from = findAttribute(attributes, "from");
						if (from == null)
							return;
						this.avatarJid = new String(from);
						avatarLoaded = false;

						setState(StateVcard);

					} else if (id.equals("settings")) {
						sendSettings();
					} else if (id.equals("receivefile")) {
						String from = findAttribute(attributes, "from");
						if (from == null)
							return;
						this.fileFrom = new String(from);

						setState(StateReceiveFile);
					}
				}
			} else if (name.equals("message")) {
				// Error messages leave the state at StateConnected, so their body is never turned
				// into a chat message.
				if (!"error".equals(findAttribute(attributes, "type"))) {
					this.fromJid = findAttribute(attributes, "from");
					setState(StateMessage);
				}
			} else if (name.equals("presence")) {
				this.presenceFrom = findAttribute(attributes, "from");
				String type = findAttribute(attributes, "type");
				// A subscribe request becomes a state 1 message asking the user to accept.
				// unavailable and error set show 0, while no type or subscribed set show 4. Other
				// types keep the previous show and status values. Every presence then enters
				// StatePresence.
				if ("subscribe".equals(type)) {
					String from = findAttribute(attributes, "from");
					Message msg = new Message(from);
					msg.setText(new StringBuffer().append(from).append(
							" wants to add you as a friend. Add as a friend?")
							.toString());
					msg.state = 1;
					this.presenceShow = 0;

					midlet.onMessage(msg);
				} else if ("error".equals(type) || "unavailable".equals(type)) {
					this.presenceShow = 0;
					this.statusText = "";
				} else if (type == null || "subscribed".equals(type)) {
					this.statusText = "";
					this.presenceShow = 4;
				}
				setState(StatePresence);
			}
			break;
		case StateListQuery:
			// A missing name falls back to the jid. Subscriptions none, both, to and from add or
			// update the contact, and remove deletes it; a missing subscription or any other value
			// is ignored.
			if (name.equals("item")) {
				String jid = findAttribute(attributes, "jid");
				if (jid != null) {
					String nick = findAttribute(attributes, "name");
					String subscription = findAttribute(attributes,
							"subscription");
					if (nick == null) {
						nick = new String(jid);
					}
					if (subscription != null
							&& (subscription.equals("none")
									|| subscription.equals("both") 
									|| subscription.equals("to") || subscription
									.equals("from"))) {
						midlet.onRosterItem(nick, jid);
					} else if (subscription != null
							&& subscription.equals("remove")) {
						midlet.onRosterRemove(jid);
					}
				}
			}
			break;

		case StateMessage:
			if (name.equals("body")) {
				setState(StateMessageBody);
			}
			break;
		case StatePresence:
			// show, status and photo each enter their own sub-state; photo also drops any hash
			// text left from an earlier presence.
			if (name.equals("show")) {
				setState(StatePresenceShow);
			}
			if (name.equals("status")) {
				setState(StatePresenceStatus);
			}
			if (name.equals("photo")) {
				photoBuffer = null;
				setState(StatePresencePhotoBinval);
			}
			break;
		case StateMailCheck:
			if (name.equals("mail-thread-info")) {
				String threadId = findAttribute(attributes, "tid");
				// Keeps the largest thread id by String.compareTo, which compares the text
				// character by character rather than as numbers.
				if (threadId.compareTo(midlet.settings.lastMailThreadId) > 0) {
					midlet.settings.lastMailThreadId = new String(threadId);
				}
			}
			if (name.equals("mailbox")) {
				// A non-numeric total-matched counts as 0. The notice fires when the count is
				// above the stored unread count or the user asked. For example, unread 2 and total
				// 5 post "5 unread messages" and store 5; a user request with total 0 posts "no
				// new mail".
				String nm = findAttribute(attributes, "total-matched");
				if (nm != null) {
					this.mailboxReported = true;

					int newMessages = 0;
					try {
						newMessages = Integer.parseInt(nm);
					} catch (NumberFormatException e) {
					}
					if (newMessages > 0
							&& midlet.settings.unreadMailCount < newMessages
							|| this.newMailPending) {
						Message alert;
						if (newMessages > 0
								&& newMessages > midlet.settings.unreadMailCount) {
							alert = new Message("You have new mail!");
							alert
									.setText(new StringBuffer().append(
											"You have new mail: ").append(nm)
											.append(" unread messages in GMail.")
											.toString());
							midlet.settings.unreadMailCount = newMessages;
						} else {
							alert = new Message("You have no new mail.");
							alert.setText("You have no new messages in GMail since last check.");
						}
						alert.state = 2;
						midlet.onMessage(alert);
					}
					this.newMailPending = false;

					// The server's result-time becomes the next newer-than-time. If it does not
					// parse, the current device time is used instead.
					String sendTime = findAttribute(attributes, "result-time");
					if (sendTime != null) {
						try {
							midlet.settings.mailCheckTime = Long
									.parseLong(sendTime);
						} catch (NumberFormatException e) {
							midlet.settings.mailCheckTime = System
									.currentTimeMillis();
						}
					}
				}
			}
			break;
		case StateVcard:
			// Matches PHOTO, TYPE and BINVAL in either case, because servers differ in the case
			// they use for vCard elements.
			if (name.equals("photo") || name.equals("PHOTO")) {
				setState(StateVcardPhotoType);
			}
			break;
		case StateVcardPhotoType:
			if (name.equals("type") || name.equals("TYPE")) {
				setState(StateVcardPhotoTypeData);
			}
			if (name.equals("binval") || name.equals("BINVAL")) {
				setState(StateVcardPhotoBinval);
				// A progress form is shown only when no other progress form is open and the
				// contact list is the current screen. If no nickname is found, the jid is shown
				// instead.
				if (midlet.progressForm == null
						&& midlet.display.getCurrent() == midlet.contactList) {
					String nick = midlet.contactList.getNickname(avatarJid);
					if (nick == null)
						nick = avatarJid;
					midlet.progressForm = new ProgressForm(
							"Loading avatar", new StringBuffer().append(
									"Loading avatar of ").append(nick)
									.toString(), -1,
							2, "Please wait.");
					midlet.progressForm.show(midlet.display);
				}
			}
			break;
		case StateSendFile:
			// fileId starts as "" so the += in onCharacters builds the id without a leading
			// "null". An inner iq start returns straight to StateConnected.
			if (name.equals("id")) {
				fileId = "";
				setState(StateSendFileId);
			}
			if (name.equals("iq")) {
				setState(StateConnected);
			}
			break;
		case StateVcardPhotoBinval:
			break;
		case StateReceiveFile:
			if ("file".equals(name)) {
				// A non-numeric size leaves the previous fileSize. Name and content type are
				// copied only when present. A description element starts caption collection in
				// dataBuffer.
				fileId = findAttribute(attributes, "id");
				String fileSize = findAttribute(attributes, "size");
				if (fileSize != null) {
					try {
						this.fileSize = Integer.parseInt(fileSize);
					} catch (NumberFormatException e) {
					}
				}
				String fileName = findAttribute(attributes, "name");
				if (fileName != null) {
					this.mediaFileName = new String(fileName);
				}
				String contentType = findAttribute(attributes, "contenttype");
				if (contentType != null) {
					this.mediaContentType = new String(contentType);
				}
			} else if ("description".equals(name)) {
				dataBuffer = new StringBuffer();
				setState(StateReceiveFileCaption);
			}
			break;
		case StateOrder:
			if (name.equals("url")) {
				String url = findAttribute(attributes, "address");
				if (url != null) {
					orderListener.onOrderResult(url, null);
				} else {
					orderListener.onOrderResult(null, null);
				}
			} else if (name.equals("error")) {
				String err = findAttribute(attributes, "details");
				orderListener.onOrderResult(null, err);
			}
			// Runs for any start element in this state, so only the first element can reach the
			// listener.
			orderListener = null;
			break;
		}
	}

	public final void onEndElement(String name) {
		// The end of the whole stream stops the parser and sets StateDisconnected, which the
		// switch below has no case for. If it happens during login, the user also gets a connect
		// error.
		if (name.equals("stream:stream")) {
			reader.stop();
			if (state == StateLoggingIn) {
				showError("Cannot connect. Please check settings and try again.");
			}
			setState(StateDisconnected);
		}
		switch (state) {
		case StateListQuery:
			// The end of the roster or push iq returns to StateConnected. After the first full
			// roster, screen 1 replaces the spinner, and the spinner is dropped for good.
			if (name.equals("iq")) {
				setState(StateConnected);
				if (rosterLoaded && statusForm != null) {
					midlet.showScreen(1);
					statusForm = null;
				}
			}
			break;

		case StateMessage:
			if (name.equals("message")) {
				setState(StateConnected);
			}
			break;

		case StateMessageBody:
			// An empty body element yields "" text, and a missing sender becomes "?". Both fields
			// are cleared for the next message.
			if (name.equals("body")) {
				if (bodyBuffer == null)
					bodyBuffer = new StringBuffer();
				if (fromJid == null)
					fromJid = "?";
				Message msg = new Message(fromJid);
				msg.setText(bodyBuffer.toString());
				midlet.onMessage(msg);
				fromJid = null;
				bodyBuffer = null;
				setState(StateConnected);
			}
			break;

		case StatePresence:
			if (name.equals("presence")) {
				// A blank status text falls back to the name for the show level. For example, show
				// 2 uses STATUS_NAMES[2].
				if (statusText == null || statusText.trim().length() == 0) {
					statusText = Buddy.STATUS_NAMES[presenceShow];
				}
				// The old presence is read before the update, so the online notice fires only on a
				// change from 0 to 4 and only when the user enabled it. The status text is stored
				// only when updatePresence reports a change.
				int previousState = midlet.contactList.getPresence(presenceFrom);

				boolean updated = midlet.updatePresence(presenceFrom,
						presenceShow);
				if (updated) {
					midlet.setStatusText(presenceFrom, statusText);
				}

				if (presenceShow == 4
						&& previousState == 0
						&& midlet.settings.showOnlineNotice) {
					midlet.notifyOnline(presenceFrom, presenceShow,
							previousState);
				}

				if (midlet.settings.loadAvatars) {
					String newPhoto = null;
					if (photoBuffer != null) {
						newPhoto = photoBuffer.toString();
					}
					// Presences whose lowercased from starts with the account's username are
					// skipped, so the user's own resources never trigger a vCard request.
					if (!this.presenceFrom.toLowerCase().startsWith(
							midlet.settings.getUsername())) {
						String j = Buddy.stripResource(this.presenceFrom);
						String s = midlet.contactList.getAvatarHash(j);
						boolean nullPhoto = newPhoto == null;
						// A new hash that differs from the stored one leads to one vCard request
						// per contact, guarded by the requested mark. A presence without a photo
						// hash changes nothing.
						if (!nullPhoto && (s == null || !newPhoto.equals(s))) {
							// the contact's avatar hash changed: request its vCard
							if (!midlet.contactList.isAvatarRequested(j)) {
								requestVcard(j);
								midlet.contactList.setAvatarHash(j,
										newPhoto);
								midlet.contactList.markAvatarRequested(j);
							}
						} else if (!nullPhoto
								&& newPhoto.equals(midlet.contactList
										.getAvatarHash(j))
								&& !midlet.contactList.hasAvatar(j)) {
							// hash known but the image is missing
							midlet.contactList.setAvatar(j,
											(byte[]) null);
							if (!midlet.contactList.isAvatarRequested(j)) {
								requestVcard(j);
								midlet.contactList.setAvatarHash(j,
										newPhoto);
								midlet.contactList.markAvatarRequested(j);
							}
						}
					}
					// photoBuffer is non-null only when newPhoto was taken from it, so
					// newPhoto.length() here is its full length.
					if (photoBuffer != null)
						photoBuffer.delete(0, newPhoto.length());
					photoBuffer = null;
				}

				setState(StateConnected);
			}
			break;
		case StatePresenceShow:
			if (name.equals("show")) {
				setState(StatePresence);
			}
			break;
		case StateMailCheck:
			if (name.equals("iq")) {
				setState(StateConnected);
			}
			// This check runs on every end tag while in StateMailCheck. The no-mail notice is
			// posted once, because newMailPending is cleared here, and only if no mailbox element
			// reported a count.
			if (!mailboxReported && newMailPending) {
				newMailPending = false;
				Message msg = new Message("No new mail in GMail.");
				msg.setText("You have no new messages in GMail.");
				msg.state = 2;
				midlet.onMessage(msg);
			}
			break;
		case StatePresenceStatus:
			if (name.equals("status")) {
				setState(StatePresence);
			}
			break;
		case StateVcard:
			// Closes any avatar progress form. If no photo decoded during this vCard, the user is
			// told the contact has no avatar.
			if (name.equals("iq")) {
				setState(StateConnected);
				if (midlet.progressForm != null) {
					midlet.progressForm = null;
					midlet.restoreScreen();
				}
				if (!avatarLoaded) {
					midlet
							.showAlert("Load avatar", "The user has no avatar.",
									AlertType.INFO, midlet.contactList);
				}
			}
			break;
		case StateVcardPhotoTypeData:
			// The only element that can end in this state is TYPE, because TYPE is the element
			// that entered it.
			setState(StateVcardPhotoType);
			break;
		case StateVcardPhotoBinval:
			// Any end tag here is taken as the end of BINVAL. The progress form is closed, and
			// parsing returns to the photo level, where the PHOTO end decodes the data.
			if (midlet.progressForm != null) {
				midlet.progressForm.setStatus("Loaded!");
				midlet.progressForm = null;
				midlet.restoreScreen();
			}
			setState(StateVcardPhotoType);
			break;
		case StateVcardPhotoType:
			if (name.equals("photo") || name.equals("PHOTO")) {
				// dataBuffer is cleared before decoding, so a failed decode cannot leak stale
				// base64 into the next photo; failures leave avatarLoaded false. A PHOTO without
				// BINVAL data clears both the stored avatar and its hash.
				if (dataBuffer != null) {
					try {
						String s = dataBuffer.toString();
						dataBuffer = null;
						byte[] data = Base64Codec.decode(s);
						midlet.contactList.setAvatar(Buddy.stripResource(avatarJid),
								data);
						avatarLoaded = true;
						photoType = null;
						dataBuffer = null;
					} catch (Throwable t) {
					}
				} else {
					midlet.contactList.setAvatar(Buddy.stripResource(avatarJid),
							(byte[]) null);
					midlet.contactList.setAvatarHash(Buddy.stripResource(avatarJid),
							null);
				}
				setState(StateVcard);
			}
			break;
		case StateSendFileId:
			// The reply iq has ended and fileId holds the collected text. The upload now starts
			// with the stored parameters, and mediaData is released once send is called.
			if (name.equals("iq")) {
				setState(StateConnected);
				if (mediaTransfer == null) {
					mediaTransfer = new FileTransfer(this);
				}
				mediaTransfer.send(fileId, mediaData, midlet.settings.account,
						mediaTo, "raw", mediaContentType, mediaFileName,
						mediaBody);
				mediaData = null;
			}
			break;
		case StatePresencePhotoBinval:
			if (name.equals("photo")) {
				setState(StatePresence);
			}
			break;
		case StateOrder:
			if ("iq".equals(name)) {
				setState(StateConnected);
			}
			break;
		case StateReceiveFile:
			if ("iq".equals(name)) {
				// A file offer is posted as a state 3 message only with an id, a positive size and
				// a sender. The per-offer fields are then reset, and fileId and fileFrom are
				// overwritten by the next offer.
				if (fileId != null && fileSize > 0 && fileFrom != null) {
					Message m = new Message(fileFrom);
					m.setText(mediaBody);
					m.state = 3;
					m.fileId = fileId;
					m.fileName = mediaFileName;
					m.dataLength = fileSize;
					m.contentType = mediaContentType;
					mediaFileName = null;
					fileSize = 0;
					mediaBody = null;
					mediaContentType = null;

					midlet.onMessage(m);
				}
				setState(StateConnected);
			}
			break;
		case StateReceiveFileCaption:
			// The first end tag after description starts, which is normally its own end, closes
			// the caption.
			mediaBody = dataBuffer.toString();
			dataBuffer = null;
			setState(StateReceiveFile);
			break;
		}
	}

	/**
	 * Text goes to the buffer that the current state selects; text arriving in any other state is
	 * dropped.
	 */
	public final void onCharacters(String characters) {
		switch (state) {
		case StateMessageBody:
			if (bodyBuffer == null) {
				bodyBuffer = new StringBuffer(characters);
			} else {
				bodyBuffer.append(characters);
			}
			break;
		case StatePresenceShow:
			// null text counts as available. Values such as "chat" match no branch and keep the
			// show level set at the presence start.
			if (characters == null) {
				presenceShow = 4;
			} else if (characters.equals("away")) {
				presenceShow = 2;
			} else if (characters.equals("xa")) {
				presenceShow = 1;
			} else if (characters.equals("dnd")) {
				presenceShow = 3;
			}
			break;
		case StatePresenceStatus:
			if (characters == null) {
				statusText = "Available";
			} else {
				statusText = new StringBuffer().append(statusText).append(
						characters).toString();
			}
			break;
		case StateVcardPhotoTypeData:
			if (photoType == null)
				photoType = characters;
			else
				photoType += characters;
			break;
		case StateVcardPhotoBinval:
			if (dataBuffer == null)
				dataBuffer = new StringBuffer();
			// The shown size counts base64 characters, not decoded bytes. For example, 3000
			// buffered and 500 new characters show 3500/1024+1 = 4 kb.
			if (midlet.progressForm != null) {
				midlet.progressForm.setStatus(new StringBuffer()
						.append("Loaded ").append(((dataBuffer.length() + characters.length()) / 1024) + 1)
						.append(" kb.").toString());
			}
			dataBuffer.append(characters);
			break;
		case StatePresencePhotoBinval:
			if (photoBuffer == null) {
				photoBuffer = new StringBuffer(characters);
			} else {
				photoBuffer.append(characters);
			}
			break;
		case StateSendFileId:
			fileId += characters;
			break;
		case StateReceiveFileCaption:
			dataBuffer.append(characters);
			break;
		}
	}

	/**
	 * Errors are ignored once the state is StateDisconnected, which covers the stream closing
	 * during disconnect. An error without a message shows its toString instead.
	 */
	public final void onError(Throwable t) {
		if (state != StateDisconnected) {
			showError(t.getMessage() != null ? t.getMessage()
					: "Internal error 101 (" + t.toString() + ")");
			setState(StateError);
		}
	}

	// Escapes XML special characters and writes non-ASCII characters as
	// UTF-8 byte values, one char per byte.
	private static String escapeXml(String xml) {
		// Escapes the five XML special characters and writes each char of 0x80 or above as its
		// UTF-8 bytes, one char per byte. For example, é (0xE9) becomes 0xC3 (0xC0|0xE9>>6) and
		// 0xA9 (0x80|0xE9&0x3F). The caller's getBytes must map each char below 0x100 to that
		// single byte. xml must be non-null.
		StringBuffer escaped = new StringBuffer();

		for (int i = 0; i < xml.length(); i++) {
			int c = xml.charAt(i);

			if (c < 0x80) {
				switch (c) {
				case '<':
					escaped.append("&lt;");
					break;

				case '>':
					escaped.append("&gt;");
					break;

				case '\'':
					escaped.append("&apos;");
					break;

				case '"':
					escaped.append("&quot;");
					break;

				case '&':
					escaped.append("&amp;");
					break;

				default:
					escaped.append((char) c);
					break;
				}
			} else if (c < 0x800) {
				escaped.append((char) (0xc0 | (c >> 6)));
				escaped.append((char) (0x80 | (c & 0x3f)));
			} else if (c < 0x10000) {
				escaped.append((char) (0xe0 | (c >> 12)));
				escaped.append((char) (0x80 | ((c >> 6) & 0x3f)));
				escaped.append((char) (0x80 | (c & 0x3f)));
			} else {
				escaped.append((char) (0xf0 | (c >> 18)));
				escaped.append((char) (0x80 | ((c >> 12) & 0x3f)));
				escaped.append((char) (0x80 | ((c >> 6) & 0x3f)));
				escaped.append((char) (0x80 | (c & 0x3f)));
			}
		}
		return escaped.toString();
	}

	/**
	 * Event codes: 10 and 20 are send and receive progress with a Long, 0 is send finished, -2
	 * send failed, 1 receive finished with a Hashtable, and -3 receive failed. progressForm must
	 * exist, as sendFile and startMediaReceive create it. Any exception ends in the generic alert,
	 * a 3 s pause and restoreScreen.
	 */
	public final void onTransferEvent(int type, Object o) {
		try {
			// sending progress
			if (type == 10) {
				int progress = (int) ((Long) o).longValue();
				midlet.progressForm.setProgress(progress);
				midlet.progressForm.setStatus(new StringBuffer()
						.append("Progress: ").append(progress).toString());
			}
			// sending finished
			if (type == 0) {
				midlet.progressForm.setStatus("Message is sent");
				// The receipt goes out while the progress form still exists, before its listener
				// is cleared and screen 1 is shown.
				sendMediaReceipt();
				midlet.progressForm.clearCommandListener();
				midlet.progressForm = null;
				midlet.showScreen(1);
			}
			// sending failed
			if (type == -2) {
				midlet.progressForm
						.setStatus("Sending FAILED.");
				try {
					// Blocks the calling thread for 3 s, so "Sending FAILED." stays readable
					// before the form is dropped.
					Thread.sleep(3000);
				} catch (InterruptedException ex) {
				}
				midlet.progressForm.clearCommandListener();
				midlet.progressForm = null;
				midlet.showScreen(1);
			}
			// receiving progress
			if (type == 20) {
				int progress = (int) ((Long) o).longValue();
				midlet.progressForm.setProgress(progress);
			}
			// receiving finished
			if (type == 1) {
				Hashtable parameters = (Hashtable) o;
				byte[] result = (byte[]) parameters.get("data");
				midlet.progressForm
						.setStatus("The Media Message is received succesfully.");
				midlet.progressForm.clearCommandListener();
				midlet.progressForm = null;
				try {
					// The downloaded data is paired with midlet.pendingMediaMessage for its sender
					// and caption. If that is missing, the thrown Error 102 reaches the generic
					// catch below and shows an alert.
					if (midlet.pendingMediaMessage == null) {
						throw new Exception(
								"Error 102. Please report this error happened via feedback! Thank you!");
					}
					Message source = midlet.pendingMediaMessage;
					Message msg = new Message(source.source);
					msg.setText(source.text);
					String contentType = (String) parameters
							.get("Content-Type");
					msg.data = (byte[]) result;
					if (contentType != null) {
						// image types become media type 1 with a thumbnail scaled to width 128; if
						// scaling fails, the data is dropped and a plain text message remains.
						// audio becomes 2, binary/postcard 5, and other types -1. A missing type
						// is treated as image/unknown without scaling.
						if (contentType.startsWith("image")) {
							try {
								msg.mediaType = 1;
								ImageScaler scaler = new ImageScaler(msg
										.getImage());
								msg.image = scaler.scale(
										128, -1,
										-2,
										false);
							} catch (Throwable t) {
								msg.data = null;
								msg.state = 0;
								msg.mediaType = 0;
							}
						} else if (contentType.startsWith("audio")) {
							msg.mediaType = 2;
						} else if (contentType
								.startsWith("binary/postcard")) {
							msg.mediaType = 5;
						} else {
							msg.mediaType = -1;
						}
					} else {
						msg.mediaType = 1;
						contentType = "image/unknown";
					}

					msg.contentType = contentType;

					// Makes room before the message is stored. An OutOfMemoryError here or while
					// scaling leads to the "too large" alert.
					midlet.ensureFreeMemory(2048);
					midlet.onMessage(msg);
				} catch (OutOfMemoryError e) {
					o = null;
					midlet
							.showAlert(
									"Sorry...",
									"Sorry, cannot process loaded file: it's too large to fit into memory.",
									AlertType.WARNING, null);
				} catch (Throwable t) {
					midlet.showAlert("Sorry...",
							"Sorry, cannot process loaded file. Error text: "
									+ t.getMessage(), AlertType.WARNING,
							null);
				}
				// Cleared after every outcome of this branch, so a later download cannot pick up
				// this caption.
				midlet.pendingMediaMessage = null;
			}
			// receiving failed
			if (type == -3) {
				midlet.progressForm.clearCommandListener();
				midlet.progressForm = null;
				midlet
						.showTimedAlert(
								"Cannot receive Media Message",
								"There was trouble while receiving Media Message. Details: "
										+ o, AlertType.ERROR, null, 5000);
			}
		} catch (Throwable e) {
			midlet.showTimedAlert(
					"Error",
					"Internal error while event processing ("
							+ type
							+ "). Sorry us for inconvenience and please try same operation once again.",
					AlertType.INFO, null, -2);
			try {
				Thread.sleep(3000);
			} catch (InterruptedException ex) {
			}
			midlet.restoreScreen();
		}
	}

	/**
	 * Creates the progress form before the download starts, so progress and completion events
	 * always have a form. The FileTransfer object is reused between transfers.
	 */
	public final void startMediaReceive(String caption, String contentType) {
		midlet.progressForm = new ProgressForm(
				"Receiving Media Message", "Please wait...", 100,
				0, "Receiving Media Message", "Cancel");
		midlet.progressForm.show(midlet.display);
		midlet.progressForm.setCommandListener(midlet.progressListener);
		if (mediaTransfer == null) {
			mediaTransfer = new FileTransfer(this);
		}
		mediaTransfer.download(caption, contentType);
	}

	/**
	 * With a transfer object, it asks that object to cancel and only updates the status text.
	 * Without one, it just restores the previous screen.
	 */
	public final void cancelTransfer() {
		if (mediaTransfer != null) {
			mediaTransfer.cancel();
			midlet.progressForm
					.setStatus("Cancelling... Please wait a second.");
		} else {
			midlet.restoreScreen();
		}
	}

}
