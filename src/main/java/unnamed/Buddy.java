package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public final class Buddy {
   public static final String[] STATUS_NAMES = new String[]{"Offline", "Idle", "Idle", "Busy", "Available"};
   public String displayName;
   public String accountKey;
   public String note = null;
   public int statusIndex;
   public String passwordHash = null;
   private byte[] passwordBytes;
   public Vector groups;
   public int groupCount = 0;
   public ChatScreen connection = null;
   public boolean passwordFresh = true;

   public Buddy(String displayName, String accountKey) {
      this.displayName = displayName;
      this.accountKey = accountKey;
      this.statusIndex = 0;
      this.groups = new Vector();
      this.loadPassword();
   }

   private void loadPassword() {
      this.passwordBytes = HashStore.load(this.accountKey.getBytes());
      byte[] hashBytes;
      if((hashBytes = HashStore.load((this.accountKey + "hash").getBytes())) != null) {
         this.passwordHash = new String(hashBytes, 0, hashBytes.length);
      }

   }

   public final boolean sortsBefore(Buddy other) {
      return this.statusIndex != other.statusIndex?this.statusIndex < other.statusIndex:this.displayName.compareTo(other.displayName) > 0;
   }

   public final void addGroup(String group) {
      if(!this.groups.contains(group)) {
         this.groups.addElement(group);
         this.groupCount = this.groups.size();
      }

   }

   public final void removeGroup(String group) {
      this.groups.removeElement(group);
      this.groupCount = this.groups.size();
   }

   public final void setPassword(byte[] password) {
      this.passwordBytes = password;
      if(password != null) {
         try {
            HashStore.save(this.accountKey.getBytes(), password);
         } catch (RecordStoreException e) {
            ;
         }
      } else {
         HashStore.delete(this.accountKey.getBytes());
      }

      this.passwordFresh = true;
   }

   public final void setPasswordHash(String hash) {
      this.passwordHash = hash;
      if(hash != null) {
         try {
            HashStore.save((this.accountKey + "hash").getBytes(), hash.getBytes());
         } catch (RecordStoreException e) {
            ;
         }
      } else {
         HashStore.delete((this.accountKey + "hash").getBytes());
      }

   }

   public final byte[] getPasswordBytes() {
      this.passwordFresh = false;
      return this.passwordBytes;
   }

   public final boolean hasPassword() {
      return this.passwordBytes != null && this.passwordFresh;
   }

   public static String stripResource(String jid) {
      int slashIndex;
      return (slashIndex = jid.indexOf("/")) != -1?jid.substring(0, slashIndex).toLowerCase():jid.toLowerCase();
   }
}
