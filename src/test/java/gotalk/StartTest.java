package gotalk;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsContactListAndMenu() throws Exception {
		java.io.File jad = java.io.File.createTempFile("gtm", ".jad");
		java.nio.file.Files.write(jad.toPath(), ("MIDlet-1: GoTalkMobile, , gotalk.GoTalkMobile\nMIDlet-Name: GoTalkMobile\nMIDlet-Vendor: x\nMIDlet-Version: 1.0\nMIDlet-Jar-URL: x.jar\nServer-Address: 127.0.0.1:1\n").getBytes());
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.getPath(), "gotalk.GoTalkMobile" });
		for (int i = 0; i < 50 && (GoTalkMobile.instance == null || GoTalkMobile.instance.contactList == null); i++) Thread.sleep(100);
		Thread.sleep(1000);
		Displayable d = GoTalkMobile.instance.display.getCurrent();
		System.out.println("CURRENT " + d + " title " + GoTalkMobile.instance.contactList.getTitle());
		unnamed.ScreenCanvas c = GoTalkMobile.instance.contactList;
		c.keyPressed(-6);
		Thread.sleep(1000);
		java.lang.reflect.Field f = unnamed.ScreenCanvas.class.getDeclaredField("menuOpen"); f.setAccessible(true);
		java.lang.reflect.Field m = unnamed.ScreenCanvas.class.getDeclaredField("menu"); m.setAccessible(true);
		unnamed.MenuForm menu = (unnamed.MenuForm) m.get(c);
		unnamed.Widget w0 = menu.getChild(0); System.out.println("CHILD " + w0.getOuterHeight() + " " + w0.style.font + " fh=" + w0.style.fontHeight); try { menu.measureContent(); System.out.println("PH " + menu.preferredHeight); } catch (Throwable t) { t.printStackTrace(System.out); }
		System.out.println("MENU open=" + f.get(c) + " count=" + menu.getChildCount() + " h=" + menu.getOuterHeight()+" w="+c.getWidth()+"x"+c.getHeight());
	}
}
