/*
 * Runs HTTP requests one at a time, each on its own thread, and reports each result to a listener.
 * enqueue adds a loader to the shared queue and starts it only if the queue was empty; when a
 * loader's run ends, finish removes it and starts the next, so requests run in enqueue order. run
 * opens the connection, sends headers and any POST body, follows up to the allowed number of
 * 301/302 redirects and buffers a 200 body. notifyCallback then hands the listener either the
 * bytes or a result code. cancelAll aborts the running loader and empties the queue.
 */
package unnamed;

public final class HttpLoader extends java.lang.Thread {

    /**
     * The loader whose thread is running; guarded by queueLock together with queue.
     */
    private static HttpLoader current = null;
    public static final java.lang.Object queueLock = new java.lang.Object();
    public static final java.util.Vector queue = new java.util.Vector();
    private java.lang.String url;
    private java.lang.String originalUrl;
    private java.io.ByteArrayOutputStream responseBuffer;
    private javax.microedition.io.HttpConnection con = null;
    public byte[] body = null;
    private java.util.Hashtable hdrIn;
    private java.lang.String method = "GET";
    private int resultCode = 0;
    private boolean notModified = false;
    private int redirCount = 0;
    private int redirMax = 2;
    private unnamed.LoadListener listener;
    private final java.lang.Object listenerLock = new java.lang.Object();

    public static void enqueue(java.lang.String resourceUrl, java.util.Hashtable headers, java.lang.String requestMethod,
            byte[] requestBody, int maxRedirs, unnamed.LoadListener l) {
        synchronized (queueLock) {
            queue.addElement(new unnamed.HttpLoader(resourceUrl, headers, requestMethod, maxRedirs, l, requestBody));
            // Only a loader added to an empty queue is started here; later ones wait until finish
            // starts them.
            if (queue.size() == 1) {
                current = (HttpLoader) queue.firstElement();
                current.setPriority(Thread.NORM_PRIORITY);
                current.start();
            }
        }
    }

    private static void finish(HttpLoader r) {
        synchronized (queueLock) {
            // The next loader starts only if r was still queued; after cancelAll has emptied the
            // queue, removeElement fails and nothing further starts.
            if (queue.removeElement(r) && queue.size() > 0) {
                current = (HttpLoader) queue.firstElement();
                current.setPriority(Thread.NORM_PRIORITY);
                current.start();
            }
        }
    }

    /**
     * The running thread is not stopped: abort only reports -100 to its listener and drops it, so
     * when that thread later reaches notifyCallback it finds no listener.
     */
    public static void cancelAll() {
        synchronized (queueLock) {
            if (current != null) {
                current.abort();
                current = null;
            }
            if (queue.size() > 0) {
                queue.removeAllElements();
            }
        }
    }

    private HttpLoader(java.lang.String resourceUrl, java.util.Hashtable sent, java.lang.String method, int maxRedirs,
            unnamed.LoadListener l, byte[] body) {
        this.body = body;
        this.url = resourceUrl;
        // url is overwritten when a redirect is followed, so this copy is what the listener is
        // always given.
        this.originalUrl = new java.lang.String(resourceUrl);
        this.method = method;
        this.redirMax = maxRedirs;
        this.listener = l;
        this.hdrIn = sent;
    }

    public final void run() {
        java.io.InputStream is = null;
        boolean restart = false;
        try {
            resultCode = 0;
            // loops again only to follow a redirect
            do {
                restart = false;
                try {
                    // con is set back to null in the finally of each pass, so a redirect pass
                    // starts without one; a non-null con here ends in the Throwable catch as -100.
                    if (con != null) {
                        throw new java.lang.Exception("Connection is already open");
                    }
                    con = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(url,
                            javax.microedition.io.Connector.READ_WRITE, true);
                    con.setRequestMethod(method);
                    // The caller's header table is applied once, then cleared and dropped: a
                    // redirected request goes out without those headers, and the caller's own
                    // table is left empty. hdrIn is reused for the response headers on a 200.
                    if (hdrIn != null) {
                        java.util.Enumeration keys = hdrIn.keys();
                        while (keys.hasMoreElements()) {
                            java.lang.String key = (java.lang.String) keys.nextElement();
                            con.setRequestProperty(key, (java.lang.String) hdrIn.get(key));
                        }
                        hdrIn.clear();
                        hdrIn = null;
                    }
                    con.setRequestProperty("Connection", "close");
                    // Only POST writes a body; a null or empty body sends Content-Length 0.
                    if (method.equals("POST")) {
                        if (body != null && body.length > 0) {
                            con.setRequestProperty("Content-Length", body.length + "");
                            java.io.OutputStream os = con.openOutputStream();
                            try {
                                os.write(body);
                            } finally {
                                os.close();
                            }
                        } else {
                            con.setRequestProperty("Content-Length", "0");
                        }
                    }
                    is = con.openInputStream();
                    // Result codes: 200 buffers the body with 0, 304 gives 1, too many redirects
                    // -7, a redirect without Location -8, 404 -10. Any other status keeps 0 but
                    // leaves responseBuffer null, which notifyCallback reports as -100.
                    int responseCode = con.getResponseCode();
                    if (responseCode == 200) {
                        hdrIn = new java.util.Hashtable();
                        // Header indices are read from 0 upward until getHeaderFieldKey returns
                        // null.
                        for (int i = 0;; ++i) {
                            java.lang.String key = con.getHeaderFieldKey(i);
                            if (key == null) {
                                break;
                            }
                            java.lang.String val = con.getHeaderField(i);
                            hdrIn.put(key, val);
                        }
                        try {
                            byte[] b = new byte[1024];
                            int len = -1;
                            // A declared length above the total heap marks the result -6, yet the
                            // body is still read; notifyCallback then passes null bytes because
                            // resultCode is no longer 0. An unknown length of -1 never trips this.
                            if (con.getLength() > java.lang.Runtime.getRuntime().totalMemory()) {
                                resultCode = -6;
                            }
                            responseBuffer = new java.io.ByteArrayOutputStream();
                            while ((len = is.read(b, 0, b.length)) != -1) {
                                responseBuffer.write(b, 0, len);
                            }
                            responseBuffer.flush();
                        } finally {
                            is.close();
                        }
                    } else if (responseCode == 304) {
                        notModified = true;
                        resultCode = 1;
                        return;
                    } else if (responseCode == 302 || responseCode == 301) {
                        // Example: with redirMax 2, the third redirect makes redirCount 3 and ends
                        // with -7.
                        redirCount++;
                        if (redirCount > redirMax) {
                            resultCode = -7;
                            return;
                        } else {
                            // Location is tried in both spellings; when found, restart stops the
                            // finally from notifying and the loop repeats with the new url.
                            url = con.getHeaderField("Location");
                            if (url == null) {
                                url = con.getHeaderField("location");
                            }
                            restart = (url != null);
                            if (!restart) {
                                resultCode = -8;
                                // continue in a do-while jumps to the condition, so with restart
                                // false the loop ends once the finally has notified.
                                continue;
                            } else {
                                continue;
                            }
                        }
                    } else if (responseCode == 404) {
                        resultCode = -10;
                        continue;
                    } else {
                        continue;
                    }
                } catch (java.io.IOException e) {
                    // Failures map to -9 for I/O, -5 for a security refusal, -6 for memory and
                    // -100 for anything else.
                    resultCode = -9;
                } catch (java.lang.SecurityException e) {
                    resultCode = -5;
                } catch (java.lang.OutOfMemoryError e) {
                    resultCode = -6;
                } catch (java.lang.Throwable t) {
                    resultCode = -100;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (java.lang.Throwable th) {
                        }
                    }
                    if (con != null) {
                        try {
                            con.close();
                            con = null;
                        } catch (java.lang.Throwable th) {
                        }
                    }
                    // While a redirect is pending the listener is not called, so it hears about a
                    // request at most once.
                    if (!restart) {
                        notifyCallback();
                    }
                }
                break;
            } while (restart);
        } finally {
            // finish runs on every exit from run, including the early returns for 304 and -7, so
            // the queue moves on.
            finish(this);
        }

    }

    /**
     * Holds listenerLock so it cannot interleave with abort; both null the listener, so whichever
     * runs first is the only one that reaches it.
     */
    private void notifyCallback() {
        synchronized (listenerLock) {
            try {
                if (listener == null) {
                    return;
                }
                if (notModified && resultCode == 1) {
                    listener.onLoaded(null, hdrIn, originalUrl, resultCode);
                } else if (resultCode == 0 && responseBuffer != null) {
                    listener.onLoaded(responseBuffer.toByteArray(), hdrIn, originalUrl, resultCode);
                } else {
                    if (resultCode == 0) {
                        resultCode = -100;
                    }
                    listener.onLoaded(null, hdrIn, originalUrl, resultCode);
                }
            } finally {
                try {
                    // Wrapped in a catch because responseBuffer is null on every path that did not
                    // get a 200.
                    responseBuffer.close();
                } catch (java.lang.Throwable t) {
                }
                responseBuffer = null;
                listener = null;
                con = null;
            }
        }
    }

    private void abort() {
        synchronized (listenerLock) {
            if (listener != null) {
                listener.onLoaded(null, hdrIn, originalUrl, -100);
                listener = null;
            }
        }
    }

    /**
     * Read without queueLock, so the size can change right after it is returned.
     */
    public static int queueSize() {
        return queue.size();
    }
}
