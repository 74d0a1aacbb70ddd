/*
 * Moves byte payloads to and from an HTTP server on a background thread, reporting progress and
 * results through one listener. send or download stores the request in fields, sets state and
 * starts a thread; run then dispatches on state to upload or fetch. Both of those go through post,
 * which performs one POST and writes the response headers back into the table it was given. upload
 * splits the data into 8192-byte chunks, each sent after an XML metadata block, and retries a
 * failing chunk. A call needs state 100 first, and each branch of run resets state to 100 and
 * clears the cancel flag when it finishes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class FileTransfer implements Runnable {
    private FileTransferListener listener;
    // 100 = idle, 0 = sending, 1 = downloading
    private int state;
    private String sender;
    private String receiver;
    private String encoding;
    private String contentType;
    private String fileName;
    private String description;
    public static String DEFAULT_BASE_URL = "http://203.0.113.10/filetransfer";
    private static String uploadPath = "/uploadfile";
    /**
     * These URLs are static, so every new instance rewrites the URLs used by all instances to its
     * base URL plus the fixed path.
     */
    private static String uploadUrl = "/uploadfile";
    private static String downloadPath = "/downloadfile";
    private static String downloadUrl = "/downloadfile";
    private byte[] data;
    private String fileId;
    /**
     * Filled by fetch with the response headers, plus "data" and "Content-Type" entries added in
     * run, then set to null again once the listener has been called.
     */
    public Hashtable responseHeaders;
    private String errorMessage;
    /**
     * Checked between the steps of post and before each chunk in upload, so cancelling takes
     * effect at the next check rather than at once; run clears it when the transfer ends.
     */
    private boolean cancelled;
    /**
     * Read only by fetch, which copies entries whose keys start with "X-" into the request and
     * then discards the table.
     */
    private Hashtable extraHeaders;

    public FileTransfer(FileTransferListener listener) {
        this(listener, DEFAULT_BASE_URL);
    }

    /**
     * The shared URLs are set before the listener is checked, so they change even when the
     * constructor throws.
     */
    private FileTransfer(FileTransferListener listener, String baseUrl) {
        uploadUrl = new StringBuffer().append(baseUrl).append(uploadPath).toString();
        downloadUrl = new StringBuffer().append(baseUrl).append(downloadPath).toString();
        this.cancelled = false;
        this.extraHeaders = null;
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null.");
        } else {
            this.listener = listener;
            this.state = 100;
        }
    }

    /**
     * Returns at once; the result arrives on the worker thread as event 1 with the header table,
     * or event -3 with an error message.
     */
    public final void download(String fileId, String receiver) throws IllegalStateException {
        if(this.state != 100) {
            throw new IllegalStateException(new StringBuffer().append("FT.downloadAsync(): The FileTransfer is busy(").append(this.state).append("). Try again later.").toString());
        } else {
            this.fileId = fileId;
            this.receiver = receiver;
            this.state = 1;
            Thread thread;
            (thread = new Thread(this)).setPriority(5);
            thread.start();
        }
    }

    /**
     * The array is kept by reference, not copied; upload sets the field to null when it finishes.
     * The result arrives as event 0 on success or event -2 with an error message.
     */
    public final void send(String fileId, byte[] data, String sender, String receiver, String encoding, String contentType, String fileName, String description) throws IllegalStateException {
        if(this.state != 100) {
            throw new IllegalStateException(new StringBuffer().append("FT.sendAsync(): The FileTransfer is busy(").append(this.state).append("). Try again later.").toString());
        } else {
            this.fileId = fileId;
            this.sender = sender;
            this.receiver = receiver;
            this.encoding = encoding;
            this.contentType = contentType;
            this.fileName = fileName;
            this.description = description;
            this.state = 0;
            this.data = data;
            Thread thread;
            (thread = new Thread(this)).setPriority(5);
            thread.start();
        }
    }

    /**
     * Returns the HTTP response code, or -1 when cancelled before the response or when anything
     * throws, in which case errorMessage holds the exception message. headers is used both ways:
     * its entries become request properties, and afterwards it is cleared and refilled with the
     * response headers.
     */
    private int post(String url, Hashtable headers, byte[] metadata, byte[] content, boolean sendContent, OutputStream out, boolean readResponse) {
        HttpConnection connection = null;
        InputStream input = null;

        try {
            (connection = (HttpConnection)Connector.open(url, 3, true)).setRequestMethod("POST");
            Enumeration keys = headers.keys();

            String key;
            while(keys.hasMoreElements()) {
                key = (String)keys.nextElement();
                connection.setRequestProperty(key, (String)headers.get(key));
            }

            // The body is the metadata bytes followed by the content, so metadata must not be null
            // when content is sent.
            if(!this.cancelled && sendContent && content != null) {
                connection.setRequestProperty("Content-type", "application/octet-stream");
                OutputStream output;
                (output = connection.openOutputStream()).write(metadata);
                output.write(content);
                output.close();
            }

            // -1 marks an unknown length; getLength also returns -1 when the server gives none.
            long length = -1L;
            int responseCode = -1;
            if(!this.cancelled) {
                if((responseCode = connection.getResponseCode()) == 200) {
                    length = connection.getLength();
                }

                int index = 0;
                // Clearing first means the caller's request headers are replaced by the response
                // headers rather than mixed with them.
                headers.clear();

                while((key = connection.getHeaderFieldKey(index)) != null) {
                    headers.put(key, connection.getHeaderField(index));
                    ++index;
                }
            } else {
                length = -1L;
            }

            // A zero length skips reading, but an unknown length (-1) still reads until end of
            // stream, just without progress events.
            if(readResponse && responseCode == 200 && length != 0L && !this.cancelled) {
                input = connection.openInputStream();
                this.contentType = connection.getType();
                byte[] buffer = new byte[2048];
                long received = 0L;

                int read;
                while((read = input.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    out.flush();
                    received += (long)read;
                    if(length != -1L) {
                        // Event 20 carries the percentage received, e.g. 4096 of 8192 bytes gives
                        // 4096*100/8192 = 50.
                        this.notifyListener(20, new Long(received * 100L / length));
                    }
                }
            }

            return responseCode;
        } catch (Throwable e) {
            this.errorMessage = e.getMessage();
            return -1;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    ;
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    ;
                }
            }

        }
    }

    /**
     * Anything the listener throws is swallowed, so a failing listener cannot stop the transfer
     * thread.
     */
    private void notifyListener(int event, Object value) {
        try {
            this.listener.onTransferEvent(event, value);
        } catch (Throwable e) {
            ;
        }

    }

    private boolean upload(String sender, String fileId) {
        // Event 1000 reports the size in whole KiB by integer division, e.g. 2047 bytes reports 1.
        this.notifyListener(1000, new Integer(this.data.length / 1024));
        Hashtable headers = new Hashtable();
        // Rounds up: 20000 bytes gives (20000+8191)/8192 = 3 chunks of 8192, 8192 and 3616 bytes.
        int chunks = (this.data.length + 8191) / 8192;
        byte[] chunk = null;
        if(this.data.length <= 8192) {
            chunks = 1;
            chunk = this.data;
        } else {
            try {
                chunk = new byte[8192];
            } catch (OutOfMemoryError e) {
                chunk = this.data;
                chunks = 1;
            }
        }

        int failures = 0;
        int chunkIndex = 0;

        int responseCode;
        while(chunkIndex < chunks && !this.cancelled) {
            StringBuffer xml;
            (xml = new StringBuffer("< file>\n  <description>")).append(this.description).append("</description>\n");
            xml.append("  <filename>").append(this.fileName).append("</filename>\n");
            xml.append("  <encoding>").append(this.encoding).append("</encoding>\n");
            xml.append("  <content-type>").append(this.contentType).append("</content-type>\n");
            xml.append("  <chunk>").append(chunkIndex).append("</chunk>\n");
            xml.append("  <chunksNumber>").append(chunks).append("</chunksNumber>\n");
            xml.append("< /file>");
            byte[] metadata;
            try {
                metadata = xml.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                metadata = xml.toString().getBytes();
            }

            int size;
            if (chunk == null) {
                chunk = this.data;
            } else if (chunk != this.data) {
                size = 8192;
                // The last chunk gets its own buffer of exact size, e.g. for 20000 bytes chunk 2
                // gets 20000 - 2*8192 = 3616 bytes.
                if (chunkIndex == chunks - 1) {
                    size = this.data.length - chunkIndex * 8192;
                    chunk = new byte[size];
                }

                if (chunk != this.data) {
                    System.arraycopy(this.data, chunkIndex * 8192, chunk, 0, size);
                }
            }

            headers.clear();
            // Rebuilt on each attempt because post replaced the table's contents with the previous
            // response headers.
            headers.put("X-sender", sender);
            headers.put("X-id", fileId);
            responseCode = this.post(uploadUrl, headers, metadata, chunk, true, null, false);
            headers.clear();
            if (this.cancelled) {
                this.data = null;
                this.errorMessage = "User cancelled operation.";
                return false;
            } else if (responseCode != 200) {
                // give up after three failed attempts on the same chunk
                if (failures++ >= 2) {
                    if (this.errorMessage != null) {
                        this.errorMessage = (new StringBuffer()).append("Error (").append(responseCode).append(") while sending chunk: ").append(chunkIndex).append(", full data size=").append(this.data.length).append("\nError was:").append(this.errorMessage).toString();
                    } else {
                        this.errorMessage = new StringBuffer().append("Error (").append(responseCode).append(") while sending chunk: ").append(chunkIndex).append(", full data size=").append(this.data.length).toString();
                    }

                    this.data = null;
                    return false;
                }

                // Offsets the increment below so the same chunk is sent again.
                --chunkIndex;
            } else {
                failures = 0;
                // Event 10 carries the share of chunks sent, e.g. after chunk 1 of 3 it is 100*2/3
                // = 66.
                this.notifyListener(10, new Long(100 * (chunkIndex + 1) / chunks));
            }

            ++chunkIndex;
        }

        this.data = null;
        return true;
    }

    public final void run() {
        try {
            switch (this.state) {
                case 0:
                    if (this.fileId != null && this.upload(this.sender, this.fileId)) {
                        this.notifyListener(0, null);
                    } else {
                        this.notifyListener(-2, this.errorMessage);
                        this.errorMessage = null;
                    }

                    this.cancelled = false;
                    this.state = 100;
                    return;
                case 1:
                    // fetch returns null on failure, which selects the -3 branch.
                    this.data = this.fetch(this.fileId, this.receiver);
                    if (this.data == null) {
                        this.notifyListener(-3, this.errorMessage);
                        this.errorMessage = null;
                    } else {
                        if(this.responseHeaders == null) {
                            this.responseHeaders = new Hashtable();
                        }

                        if(this.data != null) {
                            this.responseHeaders.put("data", this.data);
                        }

                        if(this.contentType != null) {
                            this.responseHeaders.put("Content-Type", this.contentType);
                        }

                        this.notifyListener(1, responseHeaders);
                    }

                    this.data = null;
                    // The listener only sees the table during its callback; afterwards the fields
                    // are cleared for the next transfer.
                    this.responseHeaders = null;
                    this.cancelled = false;
                    this.state = 100;
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            ;
        }
    }

    private byte[] fetch(String fileId, String receiver) {

        Hashtable headers;
        (headers = new Hashtable()).put("X-id", fileId);
        headers.put("X-receiver", receiver);
        if (this.extraHeaders != null && this.extraHeaders.size() > 0) {
            String key;
            String value = null;
            Enumeration keys = this.extraHeaders.keys();

            while(keys.hasMoreElements()) {
                if ((key = (String)keys.nextElement()) != null && key.startsWith("X-") && (value = (String)this.extraHeaders.get(key)) != null) {
                    headers.put(key, value);
                }
            }

            // Extra headers are used for a single download and then dropped.
            this.extraHeaders.clear();
            this.extraHeaders = null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // sendContent is false and no body is written; the response body is streamed into out.
        if (this.post(downloadUrl, headers, null, null, false, out, true) != 200) {
            if(this.errorMessage == null) {
                this.errorMessage = "Error while connecting to the server.";
            }

            return null;
        }
        else {
            this.responseHeaders = headers;
            return out.toByteArray();
        }
    }

    /**
     * Only sets the flag; the running transfer notices it at its next check.
     */
    public final void cancel() {
        this.cancelled = true;
    }

}
