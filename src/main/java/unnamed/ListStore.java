/*
 * Keeps three name lists in memory: themes (id 0), wallpapers (1) and sounds (2). Each list is
 * mirrored in HashStore under its own key as an int count followed by UTF strings. Each entry's
 * payload is stored separately under the list's key prefix followed by the entry name. The static
 * initializer fills the prefixes and loads the lists before any other use. Adding or removing an
 * entry updates the payload, the list and its stored copy, with listLock guarding list contents
 * while they are copied.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public final class ListStore {
   private static final byte[] wallpaperListKey = "W2fref".getBytes();
   private static final byte[] soundListKey = "Seroife12".getBytes();
   private static final byte[] themeListKey = "Tsd2fef".getBytes();
   private static Vector wallpaperList = new Vector();
   private static Vector soundList = new Vector();
   private static Vector themeList = new Vector();
   private static final Object listLock = new Object();
   private static String[] keyPrefixes = new String[3];

   /**
    * Parses into a scratch vector first, so a missing or truncated record leaves target untouched;
    * only a complete parse is swapped into target under listLock.
    */
   private static void readList(byte[] key, Vector target) {
      Vector entries = new Vector();
      byte[] data;
      if((data = HashStore.load(key)) != null) {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

         try {
            int count = in.readInt();

            for(int i = 0; i < count; ++i) {
               entries.addElement(in.readUTF());
            }

            synchronized(listLock) {
               target.removeAllElements();

               for(count = 0; count < entries.size(); ++count) {
                  target.addElement(entries.elementAt(count));
               }

            }
         } catch (Throwable e) {
            ;
         }
      }
   }

   /**
    * Ids outside 0 to 2 write nothing.
    */
   private static void saveList(int listId) {
      byte[] key;
      Vector list;
      if(listId == 2) {
         key = soundListKey;
         list = soundList;
      } else {
         if(listId != 1) {
            if(listId != 0) {
               return;
            }

            key = themeListKey;
            list = themeList;
         } else {
            key = wallpaperListKey;
            list = wallpaperList;
         }
      }

      writeList(key, list);
   }

   /**
    * The list is serialized under listLock so it cannot change mid-write; any failure is swallowed
    * and the previously stored copy stays in place.
    */
   private static void writeList(byte[] key, Vector list) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      try {
         synchronized(listLock) {
            out.writeInt(list.size());
            Enumeration elements = list.elements();

            while(elements.hasMoreElements()) {
               out.writeUTF((String)elements.nextElement());
            }
         }

         out.flush();
         out.close();
         HashStore.save(key, bytes.toByteArray());
      } catch (Throwable e) {
         ;
      } finally {
         try {
            bytes.close();
         } catch (IOException ignored) {
            ;
         }

      }

   }

   /**
    * Returns a snapshot array that callers may keep; an unknown id yields an empty array.
    */
   public static String[] getEntries(int listId) {
      Vector list;
      if((list = selectList(listId)) == null) {
         return new String[0];
      } else {
         String[] entries = new String[list.size()];
         list.copyInto(entries);
         return entries;
      }
   }

   private static Vector selectList(int listId) {
      return listId == 2?soundList:(listId == 0?themeList:(listId == 1?wallpaperList:null));
   }

   /**
    * The payload is saved, overwriting any old one, even when the name is already listed. The list
    * is rewritten only for a new name, and the store is committed last. An id outside 0 to 2 fails
    * on keyPrefixes before anything is written.
    */
   public static void addEntry(byte[] data, String name, int listId) throws RecordStoreException {
      HashStore.save((keyPrefixes[listId] + name).getBytes(), data);
      Vector list;
      if(!(list = selectList(listId)).contains(name)) {
         list.addElement(name);
         saveList(listId);
      }

      HashStore.commit();
   }

   /**
    * Deletes the payload, then drops the name and rewrites the stored list; a name that was never
    * listed still causes a rewrite.
    */
   public static void removeEntry(String name, int listId) {
      HashStore.delete((keyPrefixes[listId] + name).getBytes());
      Vector list;
      if((list = selectList(listId)) == null) {
         return;
      }

      list.removeElement(name);
      saveList(listId);
   }

   public static byte[] loadEntryData(String name, int listId) {
      return HashStore.load((keyPrefixes[listId] + name).getBytes());
   }

   static {
      // Prefix indexes match the list ids used by selectList, and they must be set before any
      // entry key is built.
      keyPrefixes[0] = "THdjiw932";
      keyPrefixes[1] = "WP#RFWEF";
      keyPrefixes[2] = "S98weicw";
      readList(wallpaperListKey, wallpaperList);
      readList(soundListKey, soundList);
      readList(themeListKey, themeList);
   }
}
