/*
 * Blocks a writer thread while the 4096-byte ring is full and a reader while it is empty. Every
 * change ends in notifyAll, and each wait lasts at most one second, so a closed flag is seen
 * again. in == -1 means empty, and in == out with in >= 0 means full.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * The reading end of a pipe: PipeOutputStream writes into its ring buffer
 * and a reader blocks until bytes arrive or the writer closes.
 */
public final class PipeBuffer extends InputStream {
	private final byte[] buffer = new byte[4096];
	/** Index where the next byte is stored, -1 when empty. */
	public int in = -1;
	/** Index of the next byte to read. */
	public int out = 0;
	public boolean connected = false;
	private boolean writerClosed = false;
	private boolean readerClosed = false;

	/**
	 * Waits while the ring is full, for example after 4096 unread bytes; the first byte into an
	 * empty ring resets both indexes to 0.
	 */
	public synchronized void receive(int b) throws IOException {
		while (in == out) {
			if (readerClosed)
				throw new IOException("Pipe closed");
			notifyAll();
			try {
				wait(1000);
			} catch (InterruptedException e) {
				throw new IOException("Interrupted");
			}
		}
		if (readerClosed)
			throw new IOException("Pipe closed");
		if (in < 0) {
			in = 0;
			out = 0;
		}
		buffer[in++] = (byte) b;
		if (in >= buffer.length)
			in = 0;
		notifyAll();
	}

	public synchronized void receive(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < len; i++)
			receive(b[off + i]);
		notifyAll();
	}

	public synchronized void receivedLast() {
		writerClosed = true;
		notifyAll();
	}

	public synchronized int read() throws IOException {
		while (in < 0) {
			if (writerClosed || readerClosed)
				return -1;
			try {
				wait(1000);
			} catch (InterruptedException e) {
				throw new IOException("Interrupted");
			}
		}
		// Reading the byte that brings out up to in empties the ring, so in goes back to -1.
		int b = buffer[out++] & 0xff;
		if (out >= buffer.length)
			out = 0;
		if (in == out)
			in = -1;
		notifyAll();
		return b;
	}

	/**
	 * Blocks only for the first byte, then copies just what is already buffered, so it may return
	 * fewer than len bytes.
	 */
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int c = read();
		if (c < 0)
			return -1;
		b[off] = (byte) c;
		int n = 1;
		while (n < len && in >= 0) {
			b[off + n++] = (byte) read();
		}
		return n;
	}

	public synchronized int available() throws IOException {
		if (in < 0)
			return 0;
		if (in > out)
			return in - out;
		// Wrapped case: in 10 and out 4090 give 10 + 4096 - 4090 = 16; in equal to out means full,
		// so 4096.
		return in + buffer.length - out;
	}

	public synchronized void close() throws IOException {
		readerClosed = true;
		in = -1;
		notifyAll();
	}
}
