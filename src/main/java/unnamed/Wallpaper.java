/*
 * Holds a wallpaper's name, title, completion flag, thumbnail and image bytes, and turns it into a
 * byte array and back again. The default pictures come from the running program's resource source.
 */
package unnamed;

import gotalk.GoTalkMobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Wallpaper
{
	public boolean complete = true;
	public String title, name;
	public byte[] imageData, thumbnail;
	
	/**
	 * Layout: name and title as UTF, the flag, then thumbnail and image, each as an int length
	 * followed by its bytes; fromBytes reads the same order. Any failure, such as a null field,
	 * returns null.
	 */
	public static byte[] toBytes(Wallpaper s)
	{
		ByteArrayOutputStream b1 = new ByteArrayOutputStream();
		DataOutputStream d1 = new DataOutputStream(b1);
		
		try
		{
			d1.writeUTF(s.name);
			d1.writeUTF(s.title);
			d1.writeBoolean(s.complete);
			d1.writeInt(s.thumbnail.length);
			d1.write(s.thumbnail, 0, s.thumbnail.length);
			d1.writeInt(s.imageData.length);
			d1.write(s.imageData, 0, s.imageData.length);
			d1.flush();
			d1.close();
			
			byte[] data = b1.toByteArray();
			b1.close();
			return data;
		}
		catch (Throwable ex) {return null;}
	}
	
	public static Wallpaper fromBytes(byte[] data)
	{
		DataInputStream input = null;
		Wallpaper settings = null;
		
		try
		{
			input = new DataInputStream(new ByteArrayInputStream(data));
			settings = new Wallpaper();
			settings.name = input.readUTF();
			settings.title = input.readUTF();
			settings.complete = input.readBoolean();
			settings.thumbnail = new byte[input.readInt()];
			input.readFully(settings.thumbnail);
			settings.imageData = new byte[input.readInt()];
			input.readFully(settings.imageData);
			
			input.close();
			return settings;
		}
		catch (Throwable ex) {return null;}
		finally
		{
			if (input != null)
			{
				try {input.close();}
				catch (Throwable ex) {}
			}
		}
	}
	
	public static byte[] readDefaultThumbnail()
	{
		// Needs GoTalkMobile.instance, which startApp sets; readDefaultThumbnail passes true and
		// readDefaultImage passes false.
		return GoTalkMobile.instance.resourceSource.loadBackground(true);
	}
	
	public static byte[] readDefaultImage()
	{
		return GoTalkMobile.instance.resourceSource.loadBackground(false);
	}
}
