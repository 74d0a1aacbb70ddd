/*
 * Holds the account, connection and notification preferences. It fills them with defaults, then
 * overwrites them from record 1 of the application's record store. saveSettings writes the fields
 * in a fixed order with no tags, so loadSettings must read them back in exactly that order. Server
 * lists, the catalog and shop URLs and the status summary are built at construction and are not
 * written by saveSettings.
 */
package unnamed;

import gotalk.GoTalkMobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class Settings {
   public String account;
   public boolean rememberAccount;
   public String password;
   public boolean rememberPassword;
   public String domain;
   public int port;
   public String resource;
   public boolean useHttpTunnel;
   public long lastConnectTime;
   public String statusMessage;
   public boolean autoConnect;
   public boolean notifySounds;
   public long mailCheckTime;
   public boolean httpMode;
   public String lastMailThreadId;
   public int unreadMailCount;
   public boolean proxyAuth;
   public String proxyUser;
   public boolean loadAvatars;
   public boolean notifyBySound;
   public boolean notifyByVibration;
   public int soundVolume;
   public boolean showOnlineNotice;
   public int reconnectDelay;
   public boolean printTime;
   public boolean debugMode;
   public String nickname;
   public int soundType;
   public Vector serverAddresses = null;
   public Vector httpServerUrls = null;
   /**
    * Read from the application property and left null when the property is absent.
    */
   public String catalogUrl = GoTalkMobile.instance.getAppProperty("Caturl");
   public String shopUrl;
   public static final byte[] wpSelectedKey = "WPSELECTED".getBytes();
   private String propKeyA;
   private String propKeyB;
   private String propKeyC;
   public String statusSummary;
   public boolean defaultTheme;
   public int connectFailures = 0;
   public boolean showOffline = true;
   public String defaultSoundPath = "/beep.mid";
   public String defaultSoundType = "audio/midi";

   /**
    * Every field gets a default before loadSettings runs, so fields missing from a short or absent
    * record keep these values.
    */
   public Settings() {
      this.shopUrl = GoTalkMobile.instance.getAppProperty("Caturl2");
      if(this.shopUrl == null) {
         // Built-in fallback used only when the application property is absent.
         this.shopUrl = "http://203.0.113.10/shop/load/";
      }
      this.propKeyA = "?<8a[k%C[m)RPK";
      this.propKeyB = ">;7`Zj$BZl(Ofxd";
      this.propKeyC = "?<8a[k%O_mofmm";
      this.statusSummary = null;
      this.serverAddresses = new Vector();
      this.httpServerUrls = new Vector();
      this.serverAddresses.addElement("203.0.113.20:5224");
      this.httpServerUrls.addElement("http://203.0.113.30/httptunnel/httpserver");
      this.account = "@gmail.com";
      this.rememberAccount = true;
      this.password = "";
      this.rememberPassword = true;
      this.domain = "gmail.com";
      this.port = 5224;
      // The clock suffix makes the resource differ per launch; loadSettings skips the stored
      // resource, so this value is the one used.
      this.resource = "mobile" + System.currentTimeMillis();
      this.useHttpTunnel = false;
      this.statusMessage = "I'm using GoTalkMobile!\nhttp://www.chatapp.example/";
      this.autoConnect = true;
      this.lastConnectTime = 0L;
      this.notifySounds = false;
      this.mailCheckTime = 0L;
      this.httpMode = false;
      this.lastMailThreadId = "";
      this.unreadMailCount = 0;
      this.proxyAuth = true;
      this.proxyUser = "";
      this.notifyBySound = true;
      this.notifyByVibration = true;
      this.soundVolume = 100;
      this.loadAvatars = true;
      this.showOnlineNotice = true;
      this.reconnectDelay = 0;
      this.printTime = true;
      this.debugMode = false;
      this.nickname = "";
      this.soundType = 0;
      this.defaultTheme = true;
      this.loadSettings();
   }

   public final String getUsername() {
      int atIndex;
      return (atIndex = this.account.indexOf(64)) == -1 ? this.account.toLowerCase() : this.account.substring(0, atIndex).toLowerCase();
   }

   /**
    * Unlike getUsername, the part after '@' keeps its case; with no '@' the fixed default domain
    * is returned.
    */
   public final String getDomain() {
      int atIndex = this.account.indexOf('@');
      if(atIndex == -1) {
         return "gmail.com";
      } else {
         return this.account.substring(atIndex + 1);
      }
   }

   /**
    * Writes each field in the order loadSettings reads it; port and resource are written even
    * though loading discards them. The password is stored as an empty string unless
    * rememberPassword is set. Any error is swallowed and the previous record stays.
    */
   public final void saveSettings() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("gotalkmobile", true);
         out.writeUTF(this.account);
         out.writeBoolean(this.rememberAccount);
         out.writeUTF(this.rememberPassword ? this.password : "");
         out.writeBoolean(this.rememberPassword);
         out.writeUTF(this.domain);
         out.writeInt(this.port);
         out.writeUTF(this.resource);
         out.writeBoolean(this.useHttpTunnel);
         out.writeLong(this.lastConnectTime);
         out.writeUTF(this.statusMessage);
         out.writeBoolean(this.autoConnect);
         out.writeBoolean(this.notifySounds);
         out.writeLong(this.mailCheckTime);
         out.writeBoolean(this.httpMode);
         out.writeUTF(this.lastMailThreadId);
         out.writeInt(this.unreadMailCount);
         out.writeBoolean(this.proxyAuth);
         out.writeUTF(this.proxyUser);
         out.writeBoolean(this.notifyBySound);
         out.writeBoolean(this.notifyByVibration);
         out.writeInt(this.soundVolume);
         out.writeBoolean(this.loadAvatars);
         out.writeBoolean(this.showOnlineNotice);
         out.writeInt(this.reconnectDelay);
         out.writeBoolean(this.printTime);
         out.writeBoolean(this.debugMode);
         out.writeUTF(this.nickname);
         out.writeBoolean(this.defaultTheme);
         out.writeInt(this.soundType);
         byte[] data = bytes.toByteArray();
         // Settings live only in record 1. It is overwritten when the store already has records;
         // otherwise it is added, and the first added record gets id 1.
         if(store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
      } catch (Exception e) {
         ;
      } finally {
         try {
            store.closeRecordStore();
            out.close();
         } catch (Exception ignored) {
            ;
         }

      }

   }

   /**
    * The store is opened with create set to true, so a first launch finds it empty, getRecord(1)
    * throws, and every default stays. A record that ends early keeps the values read so far and
    * defaults for the rest, because each field is assigned as it is read.
    */
   private void loadSettings() {
      RecordStore store = null;
      DataInputStream dis = null;

      try {
         store = RecordStore.openRecordStore("gotalkmobile", true);
         byte[] record = store.getRecord(1);
         dis = new DataInputStream(new ByteArrayInputStream(record));
         this.account = dis.readUTF();
         this.rememberAccount = dis.readBoolean();
         this.password = dis.readUTF();
         this.rememberPassword = dis.readBoolean();
         this.domain = dis.readUTF();
         // the stored port and resource are skipped, the defaults stay
         dis.readInt();
         dis.readUTF();
         this.useHttpTunnel = dis.readBoolean();
         this.lastConnectTime = dis.readLong();
         this.statusMessage = dis.readUTF();
         this.autoConnect = dis.readBoolean();
         this.notifySounds = dis.readBoolean();
         this.mailCheckTime = dis.readLong();
         this.httpMode = dis.readBoolean();
         this.lastMailThreadId = dis.readUTF();
         this.unreadMailCount = dis.readInt();
         this.proxyAuth = dis.readBoolean();
         this.proxyUser = dis.readUTF();
         this.notifyBySound = dis.readBoolean();
         this.notifyByVibration = dis.readBoolean();
         this.soundVolume = dis.readInt();
         this.loadAvatars = dis.readBoolean();
         this.showOnlineNotice = dis.readBoolean();
         this.reconnectDelay = dis.readInt();
         this.printTime = dis.readBoolean();
         this.debugMode = dis.readBoolean();
         this.nickname = dis.readUTF();
         this.defaultTheme = dis.readBoolean();
         this.soundType = dis.readInt();
      } catch (Throwable e) {
         ;
      } finally {
         if(dis != null) {
            try {
               dis.close();
            } catch (IOException ignored) {
               ;
            }
         }

         try {
            store.closeRecordStore();
         } catch (Exception ignored) {
            ;
         }

      }

      // property keys are stored encoded and decoded before lookup
      this.statusSummary = "" + this.httpMode + " " + this.debugMode + " " + GoTalkMobile.instance.getAppProperty(new String(HashStore.decode(this.propKeyA))) + " " + GoTalkMobile.instance.getAppProperty(new String(HashStore.decode(this.propKeyB))) + " " + GoTalkMobile.instance.getAppProperty(new String(HashStore.decode(this.propKeyC)));
   }

   public final void setStatusMessage(String message) {
      this.statusMessage = new String(message);
   }

   /**
    * The index is clamped to the range 0 to size. With one server, index 5 appends and -3 inserts
    * at the front.
    */
   public final void addServer(String address, int index) {
      if(index > this.serverAddresses.size()) {
         index = this.serverAddresses.size();
      }

      if(index < 0) {
         index = 0;
      }

      this.serverAddresses.insertElementAt(address, index);
   }

   public final void addHttpServer(String url, int index) {
      if(index > this.httpServerUrls.size()) {
         index = this.httpServerUrls.size();
      }

      if(index < 0) {
         index = 0;
      }

      if(!url.startsWith("http://")) {
         this.httpServerUrls.insertElementAt("http://" + url, index);
      } else {
         this.httpServerUrls.insertElementAt(url, index);
      }

   }

   /**
    * Changes shared static state on FileTransfer rather than anything held by this Settings
    * instance.
    */
   public static void setFileTransferUrl(String name) {
      FileTransfer.DEFAULT_BASE_URL = name;
   }

   /**
    * defaultTheme selects the built-in ResourceSource. Otherwise a ThemeResourceSource is tried,
    * and a RuntimeException from its constructor falls back to the built-in one.
    */
   public final ResourceSource createResourceSource() {
      if(this.defaultTheme) {
         return new ResourceSource();
      } else {
         try {
            return new ThemeResourceSource();
         } catch (RuntimeException e) {
            return new ResourceSource();
         }
      }
   }
}
