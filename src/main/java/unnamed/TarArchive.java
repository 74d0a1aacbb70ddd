/*
 * Indexes a tar archive held in memory. It reads 512-byte header blocks in turn, records the data
 * offset and size of each regular, non-empty entry under its name, and skips over that entry's
 * data blocks. Indexing stops at the first all-zero block, and lookups then read the two tables.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

final public class TarArchive {
    private Hashtable offsets;
    private Hashtable sizes;
    public byte[] data;

    public TarArchive(byte[] data) throws IOException {
        this.offsets = new Hashtable();
        this.sizes = new Hashtable();
        this.data = null;
        if (data == null) {
            throw new NullPointerException();
        } else {
            this.data = data;
            this.readIndex();
        }
    }

    public final int getOffset(String key) {
        // An unknown name returns null, and unboxing it throws NullPointerException.
        return (Integer)this.offsets.get(key);
    }

    public final int getSize(String key) {
        return (Integer)this.sizes.get(key);
    }

    private void readIndex() throws IOException {
        byte[] header = new byte[512];

        int start = 0;
        while (true) {
            // A truncated archive fails with a RuntimeException rather than the declared
            // IOException.
            if (start + 512 > this.data.length) {
                throw new RuntimeException("Failed to read header from buffer: not enough data.");
            }

            System.arraycopy(this.data, start, header, 0, 512);
            start += 512;
            // an all-zero block marks the end of the archive
            boolean stop = true;

            int i;
            for(i = 0; i < 512; ++i) {
                if (header[i] != 0) {
                    stop = false;
                    break;
                }
            }

            if (stop) {
                return;
            }

            TarEntry entry;
            // Directories and empty files have no data blocks, so the next header follows at once.
            // A repeated name overwrites the earlier entry in both tables.
            if (!(entry = new TarEntry(header)).directory && entry.size != 0) {
                // start already points past the header, so the stored offset is where the entry's
                // data begins.
                this.offsets.put(entry.name, new Integer(start));
                this.sizes.put(entry.name, new Integer(entry.size));
                int size = 0;

                // Data is padded to whole 512-byte blocks. A 1000-byte entry takes two blocks,
                // moving start forward by 1024.
                for(i = entry.size; size < i; start += 512) {
                    if (start + 512 > this.data.length) {
                        throw new RuntimeException("Failed to read file content: not enough data.");
                    }

                    size += 512;
                }
            }
        }
    }
}
