/*
 * Writing end of a pipe: bytes are pushed straight into a shared PipeBuffer through receive. Flush
 * wakes any threads waiting on the buffer's monitor, and close signals the buffer that no more
 * data will come.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final public class PipeOutputStream extends OutputStream {
    private PipeBuffer buffer;

    public PipeOutputStream(PipeBuffer dest) throws IOException {
        this.connect(dest);
    }

    public PipeOutputStream() {
    }

    /**
     * Only one writer may own a buffer, so a second connect, or a buffer already marked connected,
     * fails. Connecting resets the buffer's in and out indices.
     */
    private synchronized void connect(PipeBuffer dest) throws IOException {
        if (dest == null) {
            throw new NullPointerException();
        } else if (this.buffer != null || dest.connected) {
            throw new IOException("Already connected");
        } else {
            this.buffer = dest;
            dest.in = -1;
            dest.out = 0;
            dest.connected = true;
        }
    }

    public final void write(int b) throws IOException {
        if (this.buffer == null) {
            throw new IOException("Pipe not connected");
        } else {
            this.buffer.receive(b);
        }
    }

    public final void write(byte[] b, int off, int len) throws IOException {
        if (this.buffer == null) {
            throw new IOException("Pipe not connected");
        } else if (b == null) {
            throw new NullPointerException();
        } else if (off >= 0 && off <= b.length && len >= 0 && off + len <= b.length && off + len >= 0) {
            // A zero-length write is valid but never reaches the buffer.
            if (len != 0) {
                this.buffer.receive(b, off, len);
            }

        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public final synchronized void flush() throws IOException {
        if (this.buffer != null) {
            // notifyAll needs the buffer's monitor, so it is taken here on top of this stream's
            // own lock.
            synchronized(this.buffer) {
                this.buffer.notifyAll();
            }
        }

    }

    public final void close() throws IOException {
        if (this.buffer != null) {
            this.buffer.receivedLast();
        }

    }
}
