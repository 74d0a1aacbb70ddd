/*
 * Drives a two-way chat between alice in the app and bob on a raw socket, checks the incoming
 * message's header and how a blank line is wrapped, then uses the recent-chats overlay to switch
 * to a second chat and close the first. The lines helper forces a measure on a message widget,
 * then reads its private wrapped lines by reflection.
 */
package gotalk;

import static gotalk.Harness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Ui;

import org.junit.Test;

import unnamed.ChatListScreen;
import unnamed.ChatScreen;
import unnamed.WrappedStringItem;

public class ChatTest {
	/** The lines a chat's message text is wrapped into. */
	static String[] lines(ChatScreen chat, String text) throws Exception {
		unnamed.ItemContainer c = container(chat);
		for (int i = 0; i < c.getChildCount(); i++)
			if (c.getChild(i) instanceof WrappedStringItem && ((WrappedStringItem) c.getChild(i)).text.equals(text)) {
				// Measuring first makes the private lines field hold the wrap of the current text
				// before reflection reads it.
				c.getChild(i).measureContent();
				java.lang.reflect.Field lines = WrappedStringItem.class.getDeclaredField("lines");
				lines.setAccessible(true);
				return (String[]) lines.get(c.getChild(i));
			}
		// Reached only when no wrapped text widget holds exactly this text; label widgets are
		// passed over.
		throw new AssertionError("no message " + text);
	}

	@Test
	public void messagesGoBothWaysAndRecentChatsAreListedAndClosed() throws Exception {
		signInAlice();
		SocketUser bob = new SocketUser("bob", "builder");
		online(bob, "Bob");
		selectContact("bob@gmail.com");
		menu("Chat");
		waitFor("bob's chat", () -> current() instanceof ChatScreen);
		ChatScreen chat = (ChatScreen) current();
		menu("Write message");
		waitFor("the message editor", () -> current() instanceof TextBox);
		((TextBox) current()).setString("Hello Bob");
		Ui.fire(current(), "Send");
		bob.expect("<body>Hello Bob</body>");
		waitFor("the sent message in the chat", () -> texts(chat).contains("Hello Bob"));

		bob.send("<message type=\"chat\" to=\"alice@gmail.com\"><body>Hi Alice</body></message>");
		// The wait expects bob's text at index 2 of the widget list, with its header widget at
		// index 1.
		waitFor("bob's message", () -> texts(chat).get(2).equals("Hi Alice"));
		// The header is the sender's name, the time in parentheses with one or more hour digits
		// and two minute digits, then a colon, as in 'Bob (9:05):'.
		assertTrue(texts(chat).get(1), texts(chat).get(1).matches("Bob \\(\\d+:\\d\\d\\):"));
		bob.send("<message type=\"chat\" to=\"alice@gmail.com\"><body>Line one\n\nLine three</body></message>");
		waitFor("the message with a blank line", () -> texts(chat).contains("Line one\n\nLine three"));
		// The empty middle entry shows that the blank line becomes a line of its own in the wrap,
		// not merged into its neighbours.
		assertArrayEquals(new String[] { "Line one", "", "Line three" }, lines(chat, "Line one\n\nLine three"));

		SocketUser carol = new SocketUser("carol", "singer");
		carol.send("<message type=\"chat\" to=\"alice@gmail.com\"><body>Carol here</body></message>");
		// Carol writes without first coming online, and her message still opens a second chat.
		waitFor("two chats", () -> app().getChatCount() == 2);
		// Carol's chat, the one opened last, is at index 0 of the chat ids.
		assertEquals("carol@gmail.com", app().getChatIds()[0]);
		press('*');
		waitFor("the recent chats", () -> chat.overlay == ChatListScreen.instance);
		// The overlay opens with focus at index 1; a further '*' moves it to index 0, and FIRE
		// there opens carol's chat.
		assertEquals(1, ChatListScreen.chatList.focusIndex);
		press('*');
		assertEquals(0, ChatListScreen.chatList.focusIndex);
		press(chat.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
		waitFor("carol's chat", () -> current() instanceof ChatScreen && current() != chat);
		press('*');
		waitFor("the recent chats", () -> ((ChatScreen) current()).overlay == ChatListScreen.instance);
		// '#' on the overlay closes a chat: the count falls to 1 and carol's id remains, so the
		// chat closed is bob's even though carol's is on screen.
		press('#');
		waitFor("bob's chat closed", () -> app().getChatCount() == 1);
		assertTrue("the chat that takes the focus is shown focused", ChatListScreen.chatList.getChild(ChatListScreen.chatList.focusIndex).attached);
		assertEquals("carol@gmail.com", app().getChatIds()[0]);
		// The service and the app live for the whole JVM, so open sockets would carry these users
		// into later tests.
		bob.close();
		carol.close();
	}
}
