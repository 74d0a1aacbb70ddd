/*
 * Shows the contact roster as ContactItem rows built from Buddy objects. contacts holds every
 * contact, while visibleItems mirrors the rows in the same order, so row j belongs to
 * visibleItems[j]. Offline contacts (statusIndex 0) get a row only when the showOffline setting is
 * on. Presence, nickname, status and avatar changes first update the Buddy and then call
 * refreshItem with its contacts index; refreshItem adds, updates or removes the row and caches
 * scaled avatar images. saveRoster and loadRoster keep jid and nickname pairs in the "roster"
 * record store.
 */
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
	/**
	 * Reuses the inherited selectCommand object.
	 */
	public static Command backCommand = selectCommand;
	
	/**
	 * Indexed by a Buddy's statusIndex to pick the row icon.
	 */
	public Image statusIcons[];
	
	/**
	 * Every known contact; refreshItem and the record store both use indices into this vector.
	 */
	private Vector/*<Buddy>*/ contacts;
	/**
	 * Contacts that currently have a row, kept in row order so that a row index selects the
	 * matching Buddy.
	 */
	private Vector/*<Buddy>*/ visibleItems;
	
	/**
	 * Height that each cached image was scaled to, by jid; a different row height forces a
	 * rescale.
	 */
	public Hashtable/*<String, Integer>*/ avatarHeights = new Hashtable();
	public Hashtable/*<String, Image>*/   avatarCache  = new Hashtable();
	
	/**
	 * Jids with an avatar requested but not yet delivered; created by the first
	 * markAvatarRequested call and trimmed by setAvatar.
	 */
	private Vector/*<String>*/ requestedAvatars;
	
	public RosterScreen(String title, Image statusIcons[]) {
		super("GoTalkMobile\u2122: " + title, Resources.getStyle("contact-list"));
		this.statusIcons = statusIcons;
		this.contacts = new Vector();
		this.visibleItems = new Vector();
		// The stored wallpaper value is one-based, so a stored 0 becomes -1 and selects the
		// default image; any load failure keeps the current background.
		try {setWallpaper(HashStore.load(Settings.wpSelectedKey)[0] - 1);}
		catch (Throwable ex) {}
	}
	
	public final void reset() {
		clearItems();
		contacts.removeAllElements();
		visibleItems.removeAllElements();
	}
	
	/**
	 * Bubble-sorts both vectors with Buddy.sortsAfter, repeating passes until one pass makes no
	 * swap. visibleItems is sorted on its own so that its order follows the same rule. Each
	 * contact is then refreshed so that the rows are rewritten.
	 */
	public final void sortContacts() {
		boolean swapped        = true;
		boolean swappedVisible = true;
		while (swapped) {
			swapped = false;
			for (int i = 0; i < contacts.size() - 1; ++i) {
				Buddy prev = (Buddy)contacts.elementAt(i);
				Buddy next = (Buddy)contacts.elementAt(i + 1);
				if (prev.sortsAfter(next)) {
					contacts.setElementAt(next, i);
					contacts.setElementAt(prev, i + 1);
					swapped = true;
				}
			}
		}
		while (swappedVisible) {
			swappedVisible = false;
			for (int i = 0; i < visibleItems.size() - 1; ++i) {
				Buddy prev = (Buddy)visibleItems.elementAt(i);
				Buddy next = (Buddy)visibleItems.elementAt(i + 1);
				if (prev.sortsAfter(next)) {
					visibleItems.setElementAt(next, i);
					visibleItems.setElementAt(prev, i + 1);
					swappedVisible = true;
				}
			}
		}
		for (int i = 0; i < contacts.size(); ++i)
			refreshItem(i);
	}
	
	/**
	 * The row and its visibleItems entry are removed together to keep them aligned; an unknown jid
	 * changes nothing.
	 */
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
		// Compares the stripResource form of the argument, lowercased, with each lowercased stored
		// jid and returns the first match.
		jid = Buddy.stripResource(jid).toLowerCase();
		for (int i = 0; i < contacts.size(); ++i) {
			Buddy temp;
			if ((temp = (Buddy)contacts.elementAt(i)).jid.toLowerCase().equals(jid))
				return i;
		}
		return -1;
	}
	
	private int indexOfVisible(String jid) {
		jid = Buddy.stripResource(jid).toLowerCase();
		for (int i = 0; i < visibleItems.size(); ++i) {
			Buddy temp;
			if ((temp = (Buddy)visibleItems.elementAt(i)).jid.toLowerCase().equals(jid))
				return i;
		}
		return -1;
	}
	
	/**
	 * A row is added at once only when showOffline is on; otherwise refreshItem adds it later. The
	 * nickname may be null, as loadRoster passes for a stored "@".
	 */
	public final void addContact(String nickname, String jid) {
		Buddy temp = new Buddy(nickname, Buddy.stripResource(jid));
		if (GoTalkMobile.instance.settings.showOffline) {
			visibleItems.addElement(temp);
			addItem(new ContactItem(temp.displayName, null, temp.statusText,
			        statusIcons[temp.statusIndex]));
		}
		contacts.addElement(temp);
	}
	
	public final void setNickname(String nickname, String jid) {
		int i = indexOfContact(jid);
		// The jid must already be in contacts, since index -1 makes elementAt throw.
		Buddy temp = (Buddy)contacts.elementAt(i);
		temp.displayName = new String(nickname);
		refreshItem(i);
	}
	
	/**
	 * Returns false on any exception, or when an offline report drops one resource while others
	 * remain. Returns true otherwise, including for unknown jids and unchanged status.
	 */
	public final boolean setPresence(String jid, int presIndex) {
		try {
			int i;
			if ((i = indexOfContact(jid)) != -1) {
				Object o  = contacts.elementAt(i);
				if (o != null) {
					Buddy temp = (Buddy)o;
					if (presIndex != temp.statusIndex) {
						int j;
						// For a full jid such as user@host/res, "res" is added or removed; the
						// contact goes offline only when its last resource leaves, and an online
						// report sets the new index.
						if ((j = jid.indexOf('/')) != -1 && jid.length() > (j + 1)) {
							String resource = jid.substring(j + 1);
							if (presIndex == 0)
								temp.removeResource(resource);
							else
								temp.addResource(resource);
							if (temp.resourceCount == 0)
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
	
	/**
	 * Gives -1 for unknown jids or on any error.
	 */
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
					if ((temp = (Buddy)o).statusText != null)
						return temp.statusText;
					// Falls back to the stock name for the status index when no custom text is
					// set.
					return Buddy.STATUS_NAMES[temp.statusIndex];
				}
			}
		}
		catch (Throwable ex) {}
		return null;
	}
	
	/**
	 * Writes each contact as one record of two UTF strings, the jid then the nickname, with "@"
	 * standing for a null nickname. Record ids start at 1, so contact i goes to record i + 1.
	 * Existing records are overwritten and the rest are appended.
	 */
	public final void saveRoster() {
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
				t.writeUTF((temp = (Buddy)contacts.elementAt(i)).jid);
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
	
	/**
	 * Reads records 1 to getNumRecords back through addContact and turns "@" into a null nickname.
	 * Returns true only if every record was read; contacts read before a failure stay added.
	 */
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
	
	/**
	 * Rebuilds all rows from nothing: rows and visibleItems are cleared, then online contacts, and
	 * offline ones too when showOffline is on, get new rows.
	 */
	public final void refreshAll() {
		visibleItems.removeAllElements();
		clearItems();
		for (int i = 0; i < contacts.size(); ++i) {
			Buddy temp;
			if ((temp = (Buddy)contacts.elementAt(i)).statusIndex != 0 || GoTalkMobile.instance.settings.showOffline)
				refreshItem(i);
		}
	}
	
	/**
	 * Either way the jid leaves requestedAvatars first. Null data deletes the bytes stored under
	 * the jid and clears the Buddy's image and hash; an unknown jid throws inside and is ignored.
	 */
	public final void setAvatar(String jid, byte data[]) {
		if (requestedAvatars != null)
			requestedAvatars.removeElement(jid);
		try {
			int i = indexOfContact(jid);
			if (data != null) {
				Buddy temp;
				(temp = (Buddy)contacts.elementAt(i)).setAvatar(data);
			}
			else {
				Buddy temp = (Buddy)contacts.elementAt(i);
				HashStore.delete(jid.getBytes());
				temp.setAvatar((byte[])null);
				setAvatarHash(jid, null);
			}
			refreshItem(i);
		}
		catch (Throwable ex) {}
	}
	
	public final boolean hasAvatarHash(int i) {
		if (i >= 0 && i < contacts.size()) {
			// The hash is kept in HashStore under the jid followed by "hash"; any non-empty entry
			// counts.
			String key = ((Buddy)contacts.elementAt(i)).jid + "hash";
			if (HashStore.sizeOf(key.getBytes()) > 0)
				return true;
		}
		return false;
	}
	
	public final byte[] getAvatarBytes(int i) {
		// Out-of-range indices give null; otherwise the result is whatever HashStore holds under
		// the contact's jid.
		if (i >= 0 && i <=contacts.size())
			if (i >= 0 && i < contacts.size())
				return HashStore.load(((Buddy)contacts.elementAt(i)).jid.getBytes());
		return null;
	}
	
	public final String getAvatarHash(String jid) {
		int i;
		if ((i = indexOfContact(jid)) == -1)
			return null;
		Buddy temp;
		return (temp = (Buddy)contacts.elementAt(i)).avatarHash;
	}
	
	public final void setAvatarHash(String jid, String value) {
		int i;
		if ((i = indexOfContact(jid)) == -1)
			return;
		Buddy temp;
		(temp = (Buddy)contacts.elementAt(indexOfContact(jid))).setAvatarHash(value);
	}
	
	public final void markAvatarRequested(String s) {
		if (requestedAvatars == null)
			requestedAvatars = new Vector();
		requestedAvatars.addElement(s);
	}
	
	public final boolean hasAvatar(String s) {
		// True while a request is pending, or once avatar bytes are stored under the jid.
		if (requestedAvatars != null && requestedAvatars.contains(s))
			return true;
		byte[] data;
		if ((data = HashStore.load(s.getBytes())) == null)
			return false;
		return true;
	}
	
	public final boolean isAvatarRequested(String s) {
		if (requestedAvatars != null && requestedAvatars.contains(s))
			return true;
		return false;
	}
	
	/**
	 * A non-negative index loads that entry of ListStore list 1 and uses its image as the
	 * contact-list background; missing data leaves the background unchanged. A negative index uses
	 * the default image, or a flat 0xDDDDDD fill if that image fails. Without a contact-list style
	 * nothing changes.
	 */
	public static void setWallpaper(int index) {
		BoxStyle contactList;
		if ((contactList = Resources.getStyle("contact-list")) != null && index >= 0) {
			byte[] data;
			if ((data = ListStore.loadEntryData(ListStore.getEntries(1)[index], 1))
			    != null) {
				Wallpaper wallpaper = Wallpaper.fromBytes(data);
				contactList.background = new AlignedImage(Image.createImage(wallpaper.imageData,
				                           0, wallpaper.imageData.length), 36,
				                           0xFFFFFF);
			}
		}
		else if (contactList != null) {
			try {
				byte[] image = Wallpaper.readDefaultImage();
				contactList.background = new AlignedImage(Image.createImage(image, 0, image.length),
				                         36, 0xFFFFFF);
			}
			catch (Throwable ex) {
				contactList.background = new ColorFill(0xDDDDDD);
			}
		}
	}
	
	public final void keyPressed(int keycode) {
		// The '*' key opens the chat list unless an overlay is showing; every other key goes to
		// the list.
		if (overlay != null || keycode != '*')
			super.keyPressed(keycode);
		else
			ChatListScreen.populateChats(this);
	}
	
	public final void setStatus(String jid, String text) {
		int i;
		if ((i = indexOfContact(jid)) != -1) {
			Buddy temp;
			(temp = (Buddy)contacts.elementAt(i)).statusText = new String(text);
			refreshItem(i);
		}
	}
	
	public final String getSelectedJid() {
		Buddy temp;
		// The selected row index maps directly into visibleItems because the two are kept in the
		// same order.
		return (temp =(Buddy)visibleItems.elementAt(getSelectedIndex())).jid;
	}
	
	/**
	 * Brings the row of contacts[i] in line with its Buddy; with showOffline off, an offline
	 * contact loses its row. Otherwise the row is updated or created. An avatar is decoded when
	 * the contact has neither a row nor a cached image, or when the Buddy reports a new avatar.
	 * Any other exception is ignored.
	 */
	private void refreshItem(int i) {
		try {
			Buddy temp = (Buddy)contacts.elementAt(i);
			int j = indexOfVisible(temp.jid);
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
					item.setStatus(temp.statusText, statusIcons[temp.statusIndex]);
				}
				else
					item = new ContactItem(temp.displayName, null, temp.statusText, statusIcons[temp.statusIndex]);
				int hash = item.getAvatarHeight();
				Image icon = null;
				if ((j == -1 && !avatarCache.containsKey(temp.jid)) || temp.hasNewAvatar()) {
					if (temp.getAvatarData() != null) {
						try {
							icon = Image.createImage(temp.getAvatarData(), 0, temp.getAvatarData().length);
						}
						catch (Throwable ex) {}
					}
				}
				// A decoded image is scaled with the row's avatar height and cached together with
				// that height. With nothing decoded, the cached image is reused only if it was
				// cached at the same height. The spinner overlay is always cleared afterwards.
				try {
					if (icon != null || !avatarHeights.containsKey(temp.jid) ||
					    ((Integer)avatarHeights.get(temp.jid)).intValue() != hash ||
					    !avatarCache.containsKey(temp.jid)) {
						if (icon != null) {
							setOverlay(new SpinnerItem());
							ImageScaler icons;
							icon = (icons = new ImageScaler(icon)).scale(-1, hash, -1, true);
							avatarCache.put(temp.jid, icon);
							avatarHeights.put(temp.jid, new Integer(hash));
						}
					}
					else
						icon = (Image)avatarCache.get(temp.jid);
				}
				catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}
				catch (OutOfMemoryError ex) {
					// Running out of memory while scaling leaves the row without an avatar.
					icon = null;
				}
				finally {
					setOverlay(null);
				}
				item.setAvatar(icon);
				// A new row is appended when showOffline is on; otherwise it is inserted at index
				// i, or appended when i is past the last visible entry.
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
