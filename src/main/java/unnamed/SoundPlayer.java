/*
 * Loads one sound chosen by settings.soundType and plays it when run. Types above 4 pick a
 * recorded sound from the list store and type 0 a sound bundled with the application. Any other
 * type, or a failed load, leaves player null, so run and stop do nothing. The player is realized
 * and prefetched at construction, so run only sets the volume and starts playback.
 */
package unnamed;

import gotalk.GoTalkMobile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable {

    public Player player;
    public VolumeControl volumeControl;

    public SoundPlayer() {
        loadSound();
    }

    private void loadSound() {
        String[] entries = ListStore.getEntries(2);

        // sound stored in the list store
        if (GoTalkMobile.instance.settings.soundType > 4 && entries.length > GoTalkMobile.instance.settings.soundType - 5) {
            byte[] soundData = ListStore.loadEntryData(entries[GoTalkMobile.instance.settings.soundType - 5], 2);

            if (soundData == null) {
                player = null;
                return;
            }

            try {
                SoundRecord sound = SoundRecord.fromBytes(soundData);

                player = Manager.createPlayer(new ByteArrayInputStream(sound.data), sound.mimeType);
                player.realize();
                player.prefetch();
                return;
            } catch (Throwable e) {
                // A load failure alerts the user and switches the setting to type 1, which later
                // constructions leave without a player.
                GoTalkMobile.instance.showAlert("Sorry", "Sorry, cannot load sound. Automatically changed sound type to phone default. Message is: " + e.getMessage(), AlertType.ERROR, null);
                player = null;
                GoTalkMobile.instance.settings.soundType = 1;
                return;
            }
        }

        // sound bundled as a resource
        if (GoTalkMobile.instance.settings.soundType == 0) {
            InputStream stream = getClass().getResourceAsStream(GoTalkMobile.instance.settings.defaultSoundPath);

            try {
                player = Manager.createPlayer(stream, GoTalkMobile.instance.settings.defaultSoundType);
                player.realize();
                player.prefetch();
            } catch (Throwable e) {
                GoTalkMobile.instance.showAlert("Sorry", "Sorry, cannot load sound. Automatically changed sound type to phone default. Message is: " + e.getMessage(), AlertType.ERROR, null);
                player = null;
                GoTalkMobile.instance.settings.soundType = 1;
                return;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Throwable e) {
                    }
                }
            }

            return;
        }
    }

    public final void run() {
        try {
            if (player == null) {
                return;
            }

            // Volume is set only when the player offers a VolumeControl; start returns without
            // waiting for playback to end.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(GoTalkMobile.instance.settings.soundVolume);
            }
            player.start();
            volumeControl = null;
        } catch (Throwable e) {
        }
    }

    /**
     * A closed player cannot be started again, so playing after stop needs a new SoundPlayer.
     */
    public final void stop() {
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Throwable e) {
            }
        }
    }
}
