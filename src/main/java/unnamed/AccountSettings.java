package unnamed;

import gotalk.GoTalkMobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class AccountSettings
{
	public boolean secure = true;
	public String address, name;
	public byte[] privateKey, certificate;
	
	public static byte[] toBytes(AccountSettings s)
	{
		ByteArrayOutputStream b1 = new ByteArrayOutputStream();
		DataOutputStream d1 = new DataOutputStream(b1);
		
		try
		{
			d1.writeUTF(s.name);
			d1.writeUTF(s.address);
			d1.writeBoolean(s.secure);
			d1.writeInt(s.certificate.length);
			d1.write(s.certificate, 0, s.certificate.length);
			d1.writeInt(s.privateKey.length);
			d1.write(s.privateKey, 0, s.privateKey.length);
			d1.flush();
			d1.close();
			
			byte[] data = b1.toByteArray();
			b1.close();
			return data;
		}
		catch (Throwable ex) {return null;}
	}
	
	public static AccountSettings fromBytes(byte[] data)
	{
		DataInputStream input = null;
		AccountSettings settings = null;
		
		try
		{
			input = new DataInputStream(new ByteArrayInputStream(data));
			settings = new AccountSettings();
			settings.name = input.readUTF();
			settings.address = input.readUTF();
			settings.secure = input.readBoolean();
			settings.certificate = new byte[input.readInt()];
			input.readFully(settings.certificate);
			settings.privateKey = new byte[input.readInt()];
			input.readFully(settings.privateKey);
			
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
	
	public static byte[] readSettings()
	{
		return GoTalkMobile.instance.storage.loadBackground(true);
	}
	
	public static byte[] readDefaultSettings()
	{
		return GoTalkMobile.instance.storage.loadBackground(false);
	}
}
