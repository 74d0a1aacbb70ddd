/*
 * Plays the bytes in midiData as MIDI through an MMAPI Player. start takes the player through
 * realize, prefetch and start, and registers this object for player events. stop, or a stopped or
 * endOfMedia event, closes the player and clears the field, so start can then build a fresh one.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener
{
	public byte[] midiData;
	
	public Player player;
	
	public final void start() throws Exception
	{
		try
		{
			player = Manager.createPlayer(new ByteArrayInputStream(midiData), "audio/midi");
			player.addPlayerListener(this);
			player.realize();
			player.prefetch();
			player.start();
		}
		catch (Throwable ex) {
			// A partly built player is closed, and the cause is rethrown with only its message.
			if (player != null)
				player.close();
			throw new Exception(ex.getMessage());
		}
	}
	
	public final void stop()
	{
		// Only a player that reached at least REALIZED is released; the field is cleared even if
		// releasing throws.
		if (player != null && player.getState() == Player.STARTED ||
			player != null && (player.getState() == Player.PREFETCHED ||
			                   player.getState() == Player.REALIZED))
		{
			try
			{
				player.removePlayerListener(this);
				player.deallocate();
				player.close();
			}
			catch (Exception ex) {}
			finally {player = null;}
		}
	}
	
	public final void playerUpdate(Player player, String event, Object eventData)
	{
		// All events other than stopped and endOfMedia are ignored.
		if (!event.equals("stopped") &&
		    !event.equals("endOfMedia"))
			return;
		try
		{
			player.removePlayerListener(this);
			if (this.player != null)
				this.player.close();
		}
		catch (Exception ex) {}
		finally {this.player = null;}
	}
}
