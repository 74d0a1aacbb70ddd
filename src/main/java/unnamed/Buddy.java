/*
 * Models one contact: display name, address, a presence index, the set of connected resources and
 * an avatar. Avatar bytes and hash are kept in HashStore under keys built from the jid. The
 * constructor reloads them, and the two setters write through to the store or delete the key when
 * given null. avatarChanged starts true, so a reloaded avatar counts as new until getAvatarData is
 * called.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public final class Buddy {
   public static final String[] STATUS_NAMES = new String[]{"Offline", "Idle", "Idle", "Busy", "Available"};
   public String displayName;
   public String jid;
   public String statusText = null;
   public int statusIndex;
   public String avatarHash = null;
   private byte[] avatarData;
   public Vector resources;
   public int resourceCount = 0;
   public ChatScreen chat = null;
   public boolean avatarChanged = true;

   public Buddy(String displayName, String jid) {
      this.displayName = displayName;
      this.jid = jid;
      this.statusIndex = 0;
      this.resources = new Vector();
      this.loadAvatar();
   }

   private void loadAvatar() {
      this.avatarData = HashStore.load(this.jid.getBytes());
      byte[] hashBytes;
      if((hashBytes = HashStore.load((this.jid + "hash").getBytes())) != null) {
         this.avatarHash = new String(hashBytes, 0, hashBytes.length);
      }

   }

   /**
    * True when this buddy belongs after other. A lower statusIndex sorts later, so index 0 comes
    * after index 4. On equal status, names go in ascending order, so "Bob" sorts after "Ann".
    */
   public final boolean sortsAfter(Buddy other) {
      return this.statusIndex != other.statusIndex?this.statusIndex < other.statusIndex:this.displayName.compareTo(other.displayName) > 0;
   }

   public final void addResource(String resource) {
      if(!this.resources.contains(resource)) {
         this.resources.addElement(resource);
         // resourceCount mirrors resources.size() and is refreshed on every add or remove; a
         // resource already listed is ignored.
         this.resourceCount = this.resources.size();
      }

   }

   public final void removeResource(String resource) {
      this.resources.removeElement(resource);
      this.resourceCount = this.resources.size();
   }

   public final void setAvatar(byte[] data) {
      this.avatarData = data;
      if(data != null) {
         try {
            // A failed save is swallowed, but the in-memory avatar and the change flag are still
            // updated.
            HashStore.save(this.jid.getBytes(), data);
         } catch (RecordStoreException e) {
            ;
         }
      } else {
         HashStore.delete(this.jid.getBytes());
      }

      this.avatarChanged = true;
   }

   public final void setAvatarHash(String hash) {
      this.avatarHash = hash;
      if(hash != null) {
         try {
            HashStore.save((this.jid + "hash").getBytes(), hash.getBytes());
         } catch (RecordStoreException e) {
            ;
         }
      } else {
         HashStore.delete((this.jid + "hash").getBytes());
      }

   }

   public final byte[] getAvatarData() {
      // Fetching the data clears the flag, so hasNewAvatar stays false until the next setAvatar.
      this.avatarChanged = false;
      return this.avatarData;
   }

   public final boolean hasNewAvatar() {
      return this.avatarData != null && this.avatarChanged;
   }

   public static String stripResource(String jid) {
      int slashIndex;
      // Drops everything from the first slash and lower-cases the rest, e.g. "Ann@Host/phone"
      // becomes "ann@host".
      return (slashIndex = jid.indexOf("/")) != -1?jid.substring(0, slashIndex).toLowerCase():jid.toLowerCase();
   }
}
