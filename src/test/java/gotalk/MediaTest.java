/*
 * Tests media both ways between alice and bob: a photo shot in the viewfinder reaches bob as a
 * file offer, and files bob uploads over HTTP, a PNG, a MIDI tune and a postcard, are offered,
 * accepted, then shown, played or opened. A last case empties the service's files before alice
 * accepts, which must end in an alert. bobSends keeps the order the service is driven in here: id
 * request, upload under that id, then the notice; offered and accept wait for the Media message
 * question.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ui;
import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.ChatScreen;
import unnamed.Postcard;
import unnamed.ViewfinderCanvas;

public class MediaTest {
	/** Bob sends a file as the service's clients do: asks for an id, uploads it, then sends the receipt. */
	static void bobSends(SocketUser bob, String type, byte[] bytes) throws Exception {
		bob.send("<iq id='sendfile' to='alice@gmail.com' type='get'><wannasendfile/></iq>");
		String answer = bob.expect("</id>");
		// The id is the text after the last '<id>', up to the end minus five characters, the
		// length of '</id>', since expect returns up to and including it.
		String id = answer.substring(answer.lastIndexOf("<id>") + 4, answer.length() - 5);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + service.httpPort() + "/filetransfer/uploadfile").openConnection();
		c.setDoOutput(true);
		// X-id ties the upload to the id handed out above.
		c.setRequestProperty("X-id", id);
		c.setRequestProperty("X-sender", "bob@gmail.com");
		try (OutputStream out = c.getOutputStream()) {
			// A text header with the content type and chunk 0 of 1 comes before the raw bytes in
			// the same request body.
			out.write(("< file>\n  <filename>f</filename>\n  <content-type>" + type + "</content-type>\n  <chunk>0</chunk>\n  <chunksNumber>1</chunksNumber>\n< /file>").getBytes());
			out.write(bytes);
		}
		assertEquals(200, c.getResponseCode());
		// The notice goes out only after the upload succeeded, with the same id and 'For you' as
		// its text.
		bob.send("<iq type='get' id='sentfile' to='alice@gmail.com' contenttype='" + type + "'><id>" + id + "</id><data>For you</data></iq>");
	}

	static void accept(String question) throws Exception {
		offered(question);
		Ui.fire(current(), "Yes");
	}

	static void offered(String question) throws Exception {
		waitFor("the offer", () -> current() instanceof Form && ((Form) current()).getTitle().equals("Media message"));
		assertTrue(((javax.microedition.lcdui.StringItem) ((Form) current()).get(0)).getText().startsWith(question));
	}

	@Test
	public void aPhotoIsShotAndSent() throws Exception {
		signInAlice();
		SocketUser bob = new SocketUser("bob", "builder");
		online(bob, "Bob");
		selectContact("bob@gmail.com");
		menu("Send photo");
		waitFor("the viewfinder", () -> current() instanceof ViewfinderCanvas && Ui.has(current(), "Back"));
		Thread.sleep(500); // as long as a user looks at the viewfinder: its capture thread is waiting by then
		Ui.fire(current(), "Back");
		waitFor("the contact list", () -> current() == app().contactList);
		// The first viewfinder is left with Back; the wait lasts until no thread's stack holds
		// ViewfinderCanvas.run, so the capture thread has ended before a second viewfinder opens.
		waitFor("the capture thread ended", () -> Thread.getAllStackTraces().values().stream().noneMatch(
				stack -> java.util.Arrays.stream(stack).anyMatch(e -> e.getClassName().equals("unnamed.ViewfinderCanvas") && e.getMethodName().equals("run"))));

		menu("Send photo");
		waitFor("the viewfinder", () -> current() instanceof ViewfinderCanvas && Ui.has(current(), "Back"));
		Thread.sleep(500);
		Ui.fire(current(), "Shot!");
		// The shot is uploaded as one chunk, then bob receives a receivefile offer with the JPEG
		// type.
		waitForLog("chunk 0 of 1");
		String offer = bob.expect("</iq>");
		assertTrue(offer, offer.contains("id=\"receivefile\"") && offer.contains("contenttype=\"image/jpeg\""));
		waitFor("the contact list", () -> current() == app().contactList);
		bob.close();
	}

	@Test
	public void receivedPhotoAudioAndPostcardAreShownPlayedAndOpened() throws Exception {
		signInAlice();
		SocketUser bob = new SocketUser("bob", "builder");
		online(bob, "Bob");
		bobSends(bob, "image/png", Files.readAllBytes(Paths.get("stubs/data/avatars/bob.png")));
		accept("Load Photo");
		// 'PictureItem' is the class name texts gives for a widget without text, so the photo
		// shows as an image next to bob's note.
		waitFor("the photo in bob's chat", () -> current() instanceof ChatScreen && texts(current()).contains("PictureItem")
				&& texts(current()).contains("For you"));
		java.lang.reflect.Field sound = GoTalkMobile.class.getDeclaredField("soundPlayer");
		sound.setAccessible(true);
		// The photo's arrival also starts the notification sound; the sleep lets it play briefly
		// before the audio offer.
		waitFor("the notification sound", () -> ((unnamed.SoundPlayer) sound.get(app())).player.getState() == Player.STARTED);
		Thread.sleep(200);

		bobSends(bob, "audio/midi", Files.readAllBytes(Paths.get("src/main/resources/beep.mid")));
		accept("Load Audio message");
		java.lang.reflect.Field f = GoTalkMobile.class.getDeclaredField("midiPlayer");
		f.setAccessible(true);
		waitFor("the audio playing", () -> ((unnamed.MidiPlayer) f.get(app())).player.getState() == Player.STARTED);

		ByteArrayOutputStream card = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(card);
		byte[] image = Files.readAllBytes(Paths.get("stubs/data/avatars/bob.png"));
		// Each value follows two ints; the image is preceded by its byte length, the strings are
		// written with writeUTF, and a boolean ends the card.
		out.writeInt(100); out.writeInt(-30); out.writeInt(image.length); out.write(image);
		out.writeInt(300); out.writeInt(-10); out.writeUTF("Greetings from the roof");
		out.writeInt(500); out.writeInt(-10); out.writeUTF("bob@gmail.com");
		out.writeInt(600); out.writeInt(-20); out.writeBoolean(true);
		bobSends(bob, "binary/postcard", card.toByteArray());
		accept("Load Postcard");
		waitFor("the postcard", () -> current() instanceof Postcard);
		// The sender field's text appears in the postcard's title.
		assertEquals("Postcard from bob@gmail.com", ((Postcard) current()).getTitle());
		Ui.fire(current(), "Close");
		waitFor("the contact list", () -> current() == app().contactList);

		bobSends(bob, "image/png", image);
		offered("Load Photo");
		// Emptying the service's private files map after the offer but before Yes makes the
		// download fail, which must bring up the trouble alert.
		java.lang.reflect.Field files = stubs.ChatService.class.getDeclaredField("files");
		files.setAccessible(true);
		((java.util.Map<?, ?>) files.get(service)).clear();
		Ui.fire(current(), "Yes");
		alert("There was trouble while receiving Media Message.");
		bob.close();
	}
}
