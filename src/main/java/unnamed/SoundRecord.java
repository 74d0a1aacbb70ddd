/*
 * Holds one sound clip with its name, MIME type and completion flag, and turns it into bytes and
 * back for record storage. The layout is name (UTF), complete (boolean), mimeType (UTF), data
 * length (int), then the data bytes; fromBytes reads the fields in the same order toBytes writes
 * them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SoundRecord {

    public byte[] data;

    public String mimeType;

    public boolean complete = false;

    public String name;

    public final static SoundRecord fromBytes(byte[] stream) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(stream);
        DataInputStream dis = new DataInputStream(bais);
        SoundRecord _record = new SoundRecord();
        try {
            _record.name = dis.readUTF();
            _record.complete = dis.readBoolean();
            _record.mimeType = dis.readUTF();
            // The length prefix sets the buffer size; readFully then throws, rewrapped below, if
            // the stream holds fewer bytes than that.
            _record.data = new byte[dis.readInt()];
            dis.readFully(_record.data);
            return _record;
        } catch (IOException e) {
            throw new IOException("Wrong format: can't read Sound: " + e.getMessage());
        }
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(name);
            dos.writeBoolean(complete);
            dos.writeUTF(mimeType);
            dos.writeInt(data.length);
            dos.write(data);
            dos.flush();
            baos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            // A write failure returns null instead of throwing, so callers must expect no bytes.
            return null;
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
            }
            try {
                baos.close();
            } catch (IOException e) {
            }
        }
    }
}
