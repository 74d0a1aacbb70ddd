package unnamed;

import gotalk.GoTalkMobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class RosterScreen extends ListPanel
{
	public static Command backCommand = selectCommand;
	
	public Image statusIcons[];
	
	private Vector/*<Buddy>*/ contacts;
	private Vector/*<Buddy>*/ visibleItems;
	
	public Hashtable/*<String, Integer>*/ imageHashes = new Hashtable();
	public Hashtable/*<String, Image>*/   imageCache  = new Hashtable();
	
	private Vector/*<String>*/ blockedIds;
	
	public RosterScreen(String title, Image statusIcons[]) {
		super("GoTalkMobile\u2122: " + title, Resources.getStyle("contact-list"));
		this.statusIcons = statusIcons;
		this.contacts = new Vector();
		this.visibleItems = new Vector();
		try {setIconFrom(HashStore.load(Settings.wpSelectedKey)[0] - 1);}
		catch (Throwable ex) {}
	}
	
	public final void reset() {
		clearItems();
		contacts.removeAllElements();
		visibleItems.removeAllElements();
	}
	
	public final void setupTaskbarButtons() {
		boolean paint      = true;
		boolean paintVisib = true;
		while (paint) {
			paint = false;
			for (int i = 0; i < contacts.size() - 1; ++i) {
				Buddy prev = (Buddy)contacts.elementAt(i);
				Buddy next = (Buddy)contacts.elementAt(i + 1);
				if (prev.sortsBefore(next)) {
					contacts.setElementAt(next, i);
					contacts.setElementAt(prev, i + 1);
					paint = true;
				}
			}
		}
		while (paintVisib) {
			paintVisib = false;
			for (int i = 0; i < visibleItems.size() - 1; ++i) {
				Buddy prev = (Buddy)visibleItems.elementAt(i);
				Buddy next = (Buddy)visibleItems.elementAt(i + 1);
				if (prev.sortsBefore(next)) {
					visibleItems.setElementAt(next, i);
					visibleItems.setElementAt(prev, i + 1);
					paintVisib = true;
				}
			}
		}
		for (int i = 0; i < contacts.size(); ++i)
			refreshItem(i);
	}
	
	public final void remove(String jid) {
		int i = indexOfContact(jid);
		int j = indexOfVisible(jid);
		if (j != -1) {
			removeItem(j);
			visibleItems.removeElementAt(j);
		}
		if (i != -1)
			contacts.removeElementAt(i);
	}
	
	public final String getNickname(String jid) {
		int i = indexOfContact(jid);
		if (i != -1)
			return ((Buddy)contacts.elementAt(i)).displayName;
		return null;
	}
	
	public final int indexOfContact(String jid) {
		jid = Buddy.stripResource(jid).toLowerCase();
		for (int i = 0; i < contacts.size(); ++i) {
			Buddy temp;
			if ((temp = (Buddy)contacts.elementAt(i)).accountKey.toLowerCase().equals(jid))
				return i;
		}
		return -1;
	}
	
	private int indexOfVisible(String jid) {
		jid = Buddy.stripResource(jid).toLowerCase();
		for (int i = 0; i < visibleItems.size(); ++i) {
			Buddy temp;
			if ((temp = (Buddy)visibleItems.elementAt(i)).accountKey.toLowerCase().equals(jid))
				return i;
		}
		return -1;
	}
	
	public final void addContact(String nickname, String jid) {
		Buddy temp = new Buddy(nickname, Buddy.stripResource(jid));
		if (GoTalkMobile.instance.settings.showOffline) {
			visibleItems.addElement(temp);
			addItem(new ContactItem(temp.displayName, null, temp.note,
			        statusIcons[temp.statusIndex]));
		}
		contacts.addElement(temp);
	}
	
	public final void setNickname(String newJid, String oldJid) {
		int i = indexOfContact(oldJid);
		Buddy temp = (Buddy)contacts.elementAt(i);
		temp.displayName = new String(newJid);
		refreshItem(i);
	}
	
	public final boolean setPresence(String jid, int presIndex) {
		try {
			int i;
			if ((i = indexOfContact(jid)) != -1) {
				Object o  = contacts.elementAt(i);
				if (o != null) {
					Buddy temp = (Buddy)o;
					if (presIndex != temp.statusIndex) {
						int j;
						if ((j = jid.indexOf('/')) != -1 && jid.length() > (j + 1)) {
							String resource = jid.substring(j + 1);
							if (presIndex == 0)
								temp.removeGroup(resource);
							else
								temp.addGroup(resource);
							if (temp.groupCount == 0)
								temp.statusIndex = 0;
							else if (presIndex != 0)
								temp.statusIndex = presIndex;
							else
								return false;
						}
						else
							temp.statusIndex = presIndex;
					}
					refreshItem(i);
				}
			}
		}
		catch (Throwable ex) {
			return false;
		}
		return true;
	}
	
	public final int getPresence(String jid) {
		try {
			int i;
			if ((i = indexOfContact(jid)) != -1) {
				Object o = contacts.elementAt(i);
				if (o != null)
					return ((Buddy)o).statusIndex;
			}
		}
		catch (Throwable ex) {}
		return -1;
	}
	
	public final String getStatusText(String jid) {
		try {
			int i;
			if ((i = indexOfContact(jid)) != -1) {
				Object o = contacts.elementAt(i);
				if (o != null) {
					Buddy temp;
					if ((temp = (Buddy)o).note != null)
						return temp.note;
					return Buddy.STATUS_NAMES[temp.statusIndex];
				}
			}
		}
		catch (Throwable ex) {}
		return null;
	}
	
	public final void closeMenu() {
		RecordStore rms = null;
		try {
			int i;
			ByteArrayOutputStream bytes;
			DataOutputStream t;
			rms = RecordStore.openRecordStore("roster", true);
			if (rms.getNumRecords() > contacts.size()) {
				// removed contacts: the store is written anew, with no records left over
				rms.closeRecordStore();
				deleteRoster();
				rms = RecordStore.openRecordStore("roster", true);
			}
			for (i = 0; i < contacts.size(); ++i) {
				bytes = new ByteArrayOutputStream();
				t     = new DataOutputStream(bytes);
				Buddy temp;
				t.writeUTF((temp = (Buddy)contacts.elementAt(i)).accountKey);
				t.writeUTF((temp.displayName != null) ? temp.displayName : "@");
				t.close();
				byte o[] = bytes.toByteArray();
				if (rms.getNumRecords() >= (i + 1))
					rms.setRecord(i + 1, o, 0, o.length);
				else
					rms.addRecord(o, 0, o.length);
			}
		}
		catch (Throwable ex) {}
		finally {
			try {rms.closeRecordStore();}
			catch (Exception ex) {}
		}
	}
	
	public final boolean loadRoster() {
		boolean loaded = false;
		RecordStore rms = null;
		try {
			int i;
			rms = RecordStore.openRecordStore("roster", true);
			for (i = 0; i < rms.getNumRecords(); ++i) {
				DataInputStream t = new DataInputStream(new ByteArrayInputStream(rms.getRecord(i + 1)));
				String     value  = t.readUTF();
				String     value2 = t.readUTF();
				if (value2.equals("@"))
					value2 = null;
				addContact(value2, value);
				t.close();
			}
			loaded = true;
		}
		catch (Throwable ex) {}
		finally {
			try {if (rms != null) rms.closeRecordStore();}
			catch (Throwable ex) {}
		}
		return loaded;
	}
	
	public static void deleteRoster() {
		try {RecordStore.deleteRecordStore("roster");}
		catch (Throwable ex) {}
	}
	
	public final void updateTitle(String status) {
		setTitle("GoTalkMobile\u2122: " + status);
	}
	
	public final void refreshAll() {
		visibleItems.removeAllElements();
		clearItems();
		for (int i = 0; i < contacts.size(); ++i) {
			Buddy temp;
			if ((temp = (Buddy)contacts.elementAt(i)).statusIndex != 0 || GoTalkMobile.instance.settings.showOffline)
				refreshItem(i);
		}
	}
	
	public final void setAvatar(String jid, byte data[]) {
		if (blockedIds != null)
			blockedIds.removeElement(jid);
		try {
			int i = indexOfContact(jid);
			if (data != null) {
				Buddy temp;
				(temp = (Buddy)contacts.elementAt(i)).setPassword(data);
			}
			else {
				Buddy temp = (Buddy)contacts.elementAt(i);
				HashStore.delete(jid.getBytes());
				temp.setPassword((byte[])null);
				setGroup(jid, null);
			}
			refreshItem(i);
		}
		catch (Throwable ex) {}
	}
	
	public final boolean hasAvatarHash(int i) {
		if (i >= 0 && i < contacts.size()) {
			String key = ((Buddy)contacts.elementAt(i)).accountKey + "hash";
			if (HashStore.sizeOf(key.getBytes()) > 0)
				return true;
		}
		return false;
	}
	
	public final byte[] getAvatarBytes(int i) {
		if (i >= 0 && i <=contacts.size())
			if (i >= 0 && i < contacts.size())
				return HashStore.load(((Buddy)contacts.elementAt(i)).accountKey.getBytes());
		return null;
	}
	
	public final String getGroup(String jid) {
		int i;
		if ((i = indexOfContact(jid)) == -1)
			return null;
		Buddy temp;
		return (temp = (Buddy)contacts.elementAt(i)).passwordHash;
	}
	
	public final void setGroup(String jid, String value) {
		int i;
		if ((i = indexOfContact(jid)) == -1)
			return;
		Buddy temp;
		(temp = (Buddy)contacts.elementAt(indexOfContact(jid))).setPasswordHash(value);
	}
	
	public final void addBlocked(String s) {
		if (blockedIds == null)
			blockedIds = new Vector();
		blockedIds.addElement(s);
	}
	
	public final boolean isKnown(String s) {
		if (blockedIds != null && blockedIds.contains(s))
			return true;
		byte[] data;
		if ((data = HashStore.load(s.getBytes())) == null)
			return false;
		return true;
	}
	
	public final boolean isBlocked(String s) {
		if (blockedIds != null && blockedIds.contains(s))
			return true;
		return false;
	}
	
	public static void setIconFrom(int index) {
		BoxStyle contactList;
		if ((contactList = Resources.getStyle("contact-list")) != null && index >= 0) {
			byte[] data;
			if ((data = ListStore.loadEntryData(ListStore.getEntries(1)[index], 1))
			    != null) {
				AccountSettings pof = AccountSettings.fromBytes(data);
				contactList.background = new AlignedImage(Image.createImage(pof.privateKey,
				                           0, pof.privateKey.length), 36,
				                           0xFFFFFF);
			}
		}
		else if (contactList != null) {
			try {
				byte[] pek = AccountSettings.readDefaultSettings();
				contactList.background = new AlignedImage(Image.createImage(pek, 0, pek.length),
				                         36, 0xFFFFFF);
			}
			catch (Throwable ex) {
				contactList.background = new ColorFill(0xDDDDDD);
			}
		}
	}
	
	public final void keyPressed(int keycode) {
		if (overlay != null || keycode != '*')
			super.keyPressed(keycode);
		else
			ChatListScreen.populateChats(this);
	}
	
	public final void setStatus(String specifier, String note) {
		int i;
		if ((i = indexOfContact(specifier)) != -1) {
			Buddy temp;
			(temp = (Buddy)contacts.elementAt(i)).note = new String(note);
			refreshItem(i);
		}
	}
	
	public final String getSelectedJid() {
		Buddy temp;
		return (temp =(Buddy)visibleItems.elementAt(getSelectedIndex())).accountKey;
	}
	
	private void refreshItem(int i) {
		try {
			Buddy temp = (Buddy)contacts.elementAt(i);
			int j = indexOfVisible(temp.accountKey);
			if (!GoTalkMobile.instance.settings.showOffline && temp.statusIndex == 0) {
				if (j != -1) {
					removeItem(j);
					visibleItems.removeElementAt(j);
				}
				else
					return;
			}
			else {
				ContactItem item = null;
				if (j != -1) {
					(item = (ContactItem)getItem(j)).setName(temp.displayName);
					item.setStatus(temp.note, statusIcons[temp.statusIndex]);
				}
				else
					item = new ContactItem(temp.displayName, null, temp.note, statusIcons[temp.statusIndex]);
				int hash = item.getHash();
				Image icon = null;
				if ((j == -1 && !imageCache.containsKey(temp.accountKey)) || temp.hasPassword()) {
					if (temp.getPasswordBytes() != null) {
						try {
							icon = Image.createImage(temp.getPasswordBytes(), 0, temp.getPasswordBytes().length);
						}
						catch (Throwable ex) {}
					}
				}
				try {
					if (icon != null || !imageHashes.containsKey(temp.accountKey) ||
					    ((Integer)imageHashes.get(temp.accountKey)).intValue() != hash ||
					    !imageCache.containsKey(temp.accountKey)) {
						if (icon != null) {
							setOverlay(new SpinnerItem());
							ImageScaler icons;
							icon = (icons = new ImageScaler(icon)).scale(-1, hash, -1, true);
							imageCache.put(temp.accountKey, icon);
							imageHashes.put(temp.accountKey, new Integer(hash));
						}
					}
					else
						icon = (Image)imageCache.get(temp.accountKey);
				}
				catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}
				catch (OutOfMemoryError ex) {
					icon = null;
				}
				finally {
					setOverlay(null);
				}
				item.setIcon(icon);
				if (j == -1) {
					if (GoTalkMobile.instance.settings.showOffline) {
						visibleItems.addElement(temp);
						addItem(item);
					}
					else {
						if (i > visibleItems.size() - 1) {
							visibleItems.addElement(temp);
							addItem(item);
						}
						else {
							visibleItems.insertElementAt(temp, i);
							insertItem(item, i);
						}
					}
				}
				else {
					if (GoTalkMobile.instance.settings.showOffline)
						replaceItem(item, i);
					else
						replaceItem(item, j);
				}
			}
		}
		catch (Throwable ex) {}
	}
}
