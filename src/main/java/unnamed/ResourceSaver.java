/*
 * Tracks pending downloads of wallpapers, sounds and themes by key, together with the controller
 * to tell about each one. The add methods record the controller and the empty object first. When
 * onLoaded is called as a LoadListener with that key, it picks the kind from the Content-Type
 * header and fills in the matching object. It then saves the object (wallpapers and sounds through
 * ListStore in lists 1 and 2, themes through ThemeResourceSource) and passes it, or null, to the
 * controller.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

public final class ResourceSaver
        implements LoadListener {

    public Hashtable wallpapers = new Hashtable();

    public Hashtable sounds = new Hashtable();

    public Hashtable themes = new Hashtable();

    /**
     * notifyCallback removes a key's controller when it reports, while notifyCallbackIfPresent
     * leaves the entry in place.
     */
    public Hashtable callbacks = new Hashtable();

    public final void addWallpaper(Wallpaper image, String key, CatalogController c) {
        callbacks.put(key, c);
        storeWallpaper(image, key);
    }

    public final void addSound(SoundRecord sound, String key, CatalogController c) {
        callbacks.put(key, c);
        storeSound(sound, key);
    }

    public final void addTheme(FileData theme, String key, CatalogController c) {
        callbacks.put(key, c);
        storeTheme(theme, key);
    }

    private void storeWallpaper(Wallpaper image, String key) {
        wallpapers.put(key, image);
    }

    private void storeSound(SoundRecord sound, String key) {
        sounds.put(key, sound);
    }

    private void storeTheme(FileData theme, String key) {
        themes.put(key, theme);
    }

    public final void onLoaded(byte[] data, Hashtable headers, String key, int errorCode) {
        // An error code, a missing body or missing headers drops the key from all three pending
        // tables and reports null.
        if (errorCode != 0 || data == null || headers == null) {
            wallpapers.remove(key);
            sounds.remove(key);
            themes.remove(key);
            notifyCallback(key, null);
            return;
        }

        String contentType = null;
        // Only these two spellings are tried; any other capitalisation counts as a missing header.
        if ((contentType = (String) headers.get("Content-Type")) == null) {
            contentType = (String) headers.get("content-type");
        }

        if (contentType == null) {
            notifyCallbackIfPresent(key, null);
            return;
        } else {
            // The value is lowered to match the lower-case lists below; any parameter suffix is
            // kept, so a value like "audio/amr; x" will not match.
            contentType = contentType.trim().toLowerCase();

            try {
                // The kind is chosen by substring search in a space-separated list; for example
                // "image/png" is found at index 21.
                if ("image/jpeg image/jpg image/png".indexOf(contentType) != -1) {
                    Wallpaper _image = null;
                    // Removing the pending entry here means a second load for the same key finds
                    // nothing and reports null.
                    if ((_image = (Wallpaper) wallpapers.remove(key)) == null) {
                        notifyCallbackIfPresent(key, null);
                        return;
                    } else {
                        _image.complete = true;
                        _image.imageData = data;
                        ListStore.addEntry(Wallpaper.toBytes(_image), _image.title, 1);
                        notifyCallback(key, _image);
                    }
                } else if ("audio/midi audio/sp-midi audio/amr audio/amr-wb".indexOf(contentType) != -1) {
                    SoundRecord _sound = null;
                    if ((_sound = (SoundRecord) sounds.remove(key)) == null) {
                        notifyCallbackIfPresent(key, null);
                        return;
                    } else {
                        // The MIME type from the response header replaces whatever was set when
                        // the sound was queued.
                        _sound.mimeType = contentType;
                        _sound.data = data;
                        ListStore.addEntry(_sound.toBytes(), _sound.name, 2);
                        notifyCallback(key, _sound);
                    }
                } else if ("application/vnd.gtm.theme application/x-tar".indexOf(contentType) != -1) {
                    FileData _theme = null;
                    if ((_theme = (FileData) themes.remove(key)) != null) {
                        _theme.data = data;
                        try {
                            ThemeResourceSource.save(_theme);
                        } catch (IOException e) {
                            notifyCallbackIfPresent(key, null);
                            return;
                        }
                        notifyCallback(key, _theme);
                    } else {
                        notifyCallbackIfPresent(key, null);
                        return;
                    }
                } else {
                    notifyCallbackIfPresent(key, null);
                    return;
                }
            } catch (RecordStoreException rse) {
                notifyCallback(key, null);
            }
        }

    }

    private void notifyCallback(String key, Object value) {
        CatalogController _callback = (CatalogController) callbacks.remove(key);
        _callback.onResult(this, value);
    }

    private void notifyCallbackIfPresent(String key, Object value) {
        CatalogController _callback = (CatalogController) callbacks.get(key);
        if (_callback != null) {
            _callback.onResult(this, value);
        }
    }

}
