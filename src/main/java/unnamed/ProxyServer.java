/*
 * Local HTTP proxy on the loopback address that relays media requests to the upstream server and
 * can save each download as a cache file. bind opens the server socket, start runs the accept loop
 * on its own thread, and stop ends it. Each connection is handled in turn: parseRequest takes the
 * target URL from the request path, fetchUpstream downloads it, and handleRequest copies headers
 * and body to the client. The body is also written to a temporary cache file, which is renamed
 * after the entity id once complete. A connection reset is flagged for the player's error
 * handling.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;

import valmefen.babystory.entity.MediaEntity;

public class ProxyServer implements Runnable {

    private static final String TAG = ProxyServer.class.getName();

    /**
     * Default port; bind replaces it with the socket's actual local port.
     */
    private int port = 8165;
    private ServerSocket serverSocket;
    private Thread serverThread;
    /**
     * Entity of the track being played, set by the engine in play; its id names the finished cache
     * file.
     */
    private MediaEntity entity = null;
    /**
     * Set when a client write fails with a connection reset and never cleared here; ErrorListener
     * reads it to detach the proxy.
     */
    private boolean connectionReset = false;
    private boolean cacheEnabled = false;
    private String cacheDir = null;
    /**
     * volatile because stop clears it from another thread while run and the streaming loop read
     * it.
     */
    private volatile boolean running = true;


    /**
     * Returns a stream to the temporary cache file, or null when caching is off, no directory is
     * set or creation fails. Only one temporary file exists: if one is already there it is deleted
     * and this download goes uncached, which leaves the file free for the next download.
     */
    private FileOutputStream openCacheFile(String url, long contentLength) {
        if (isCacheEnabled() && getCacheDir() != null) {
            try {
                String tempName = "cache.dat";

                // cacheDir is joined without a separator, so it must end with one.
                File cacheFile = new File(getCacheDir() + tempName);
                if (!cacheFile.exists()) {
                    cacheFile.createNewFile();
                    LogUtil.debug("xt-debug", "create new cache file " + tempName + " at " + getCacheDir());
                    return new FileOutputStream(cacheFile);
                }
                // a leftover temp file is removed and this download is not cached
                cacheFile.delete();
            } catch (IOException e) {
                AppHelper.logException(e);
            }
        }
        return null;
    }

    private HttpRequest parseRequest(Socket s) {
        BasicHttpRequest rp = null;
        StringTokenizer st;
        try {
            String tp;
            InputStream is = s.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is),
                    8192);
            tp = br.readLine();

            if (tp == null) {
                LogUtil.info(TAG,
                        "Proxy client closed connection without a request.");
                return null;
            }
            st = new StringTokenizer(tp);
            String method = st.nextToken();
            String uri = st.nextToken();

            LogUtil.debug(TAG, uri);
            uri = uri.substring(1);
            LogUtil.debug(TAG, uri);
            rp = new BasicHttpRequest(method, uri);

        } catch (IOException e) {
            LogUtil.info(TAG, "Error parsing request", e);
        } catch (NoSuchElementException e) {
            // a request line without a method and a path
            LogUtil.info(TAG, "Error parsing request", e);
        }
        return rp;
    }

    /**
     * Relays one upstream response to the client and closes the client socket in every case; a
     * null request or a failed upstream fetch gets a 404 instead.
     */
    private void handleRequest(HttpRequest request, Socket client) throws IOException {
        if (request == null) {
            send404(client);
            client.close();
            return;
        }
        long downloadContentLength = 0;
        LogUtil.debug(TAG, "transponding");
        String url = request.getRequestLine().getUri();

        HttpResponse realResponse = fetchUpstream(url);
        if (realResponse == null) {
            send404(client);
            client.close();
            return;
        }
        LogUtil.debug(TAG, "downloading...");
        // A response such as 204 or 304 has no body.
        InputStream data = realResponse.getEntity() == null ? null : realResponse.getEntity().getContent();
        StatusLine line = realResponse.getStatusLine();
        // A new response carries the upstream status and headers so they can be written out as
        // text.
        HttpResponse response = new BasicHttpResponse(line);
        response.setHeaders(realResponse.getAllHeaders());

        LogUtil.debug(TAG, "reading headers");
        StringBuilder httpString = new StringBuilder();
        httpString.append(response.getStatusLine().toString()).append("\r\n");
        for (Header h : response.getAllHeaders()) {
            // The body is passed on already de-chunked, so it ends when the connection closes.
            if (h.getName().toLowerCase().equals("transfer-encoding")) {
                continue;
            }
            httpString.append(h.getName()).append(": ")
                    .append(h.getValue()).append("\r\n");
            // The upstream length is kept so the cache file can be checked for completeness
            // afterwards.
            if (h.getName().toLowerCase().equals("content-length")){
                downloadContentLength = Long.parseLong(h.getValue());
            }
        }
        httpString.append("\r\n");
        LogUtil.debug(TAG, "headers done");
        LogUtil.debug(TAG,"content-length:"+downloadContentLength);
        FileOutputStream cacheOut = this.openCacheFile(url, downloadContentLength);
        int cacheFileSize = 0;
        try {
            byte[] buffer = httpString.toString().getBytes();
            LogUtil.debug(TAG, "writing header to client");
            client.getOutputStream().write(buffer, 0, buffer.length);

            // Start streaming content.
            byte[] buff = new byte[1024 * 5];
            while (data != null && running && !client.isClosed()
                    && !client.isOutputShutdown()) {
                int read = data.read(buff, 0, buff.length);
                if (read == -1) {
                    break;
                }
                // Each chunk goes to the client first and then to the cache. A failed cache write
                // is logged and does not interrupt the client stream, but it leaves the counted
                // size short, so the file is not kept.
                client.getOutputStream().write(buff, 0, read);
                if (cacheOut!=null) {
                    try {
                        cacheOut.write(buff, 0, read);

                        cacheFileSize +=read;
                    } catch (Exception e) {
                        LogUtil.error(TAG, "write file cache error:" + e.getMessage());
                    }
                }
            }
            LogUtil.debug(TAG, "download " + url + " finish.");
        } catch (Exception e) {
            // A reset from the player's side sets the flag that ErrorListener checks; any other
            // error only ends this relay.
            if (e instanceof SocketException) {
                String sMsg = e.getMessage();
                if (sMsg.indexOf("Connection reset by peer")>=0) {
                    setConnectionReset(true);
                    LogUtil.debug("xt-debug", "setConnectionReset=true");
                }
            }
            LogUtil.error(TAG, "download " + url + " abort.");
        } finally {
            if (data != null) {
                data.close();
            }
            if (cacheOut != null) {
                try {
                    cacheOut.close();

                    //check file
                    if (cacheFileSize > 1024 && cacheFileSize == downloadContentLength) {
                        String fileName = FileUtils.getFileName(url);
                        // Naming by entity id matches the first name PlayerEngineImpl looks up;
                        // without an entity, the URL's file name is used, which is its second
                        // lookup.
                        if (entity != null) {
                            fileName = String.valueOf(entity.id) + FileUtils.getExtension(fileName);
                        }
                        File file = new File(getCacheDir() + fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        File tmpFile = new File(getCacheDir() + "cache.dat");
                        tmpFile.renameTo(file);
                        LogUtil.debug("xt-debug", "rename cache to:" + fileName);
                    }
                }  catch (Exception e) {
                    LogUtil.error("xt-debug", "rename cache error:" + e.getMessage());
                }
            }
            if (!client.isClosed()) {
                client.close();
            }
        }
    }

    /**
     * Sends a GET through a new client whose connections come from ProxyConnManager, with only the
     * http scheme on port 80 registered. Returns null on a protocol or I/O failure, which
     * handleRequest turns into a 404.
     */
    private HttpResponse fetchUpstream(String url) {
        DefaultHttpClient proxyClient = new DefaultHttpClient();
        SchemeRegistry sch = new SchemeRegistry();
        sch.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
                80));
        ProxyConnManager connman = new ProxyConnManager(this,
                proxyClient.getParams(), sch);
        DefaultHttpClient client = new DefaultHttpClient(connman,
                proxyClient.getParams());
        HttpGet method = new HttpGet(url);
        HttpResponse realResponse = null;
        try {
            LogUtil.debug(TAG, "starting download");
            realResponse = client.execute(method);
            LogUtil.debug(TAG, "downloaded");

        } catch (ClientProtocolException e) {
            LogUtil.info(TAG, "Error downloading", e);
        } catch (IOException e) {
            LogUtil.info(TAG, "Error downloading", e);
        }
        return realResponse;
    }

    private void send404(Socket c) throws IOException {
        StringBuilder httpString = new StringBuilder();
        httpString.append("HTTP/1.1 404 Not Found\r\n")
                .append("Content-Length: 0\r\n").append("\r\n");
        byte[] buffer = httpString.toString().getBytes();
        c.getOutputStream().write(buffer, 0, buffer.length);
    }

    public int getPort() {
        return port;
    }

    /**
     * The port can change only before bind creates the socket.
     */
    public void setPort(int port) {
        if (serverSocket != null) {
            throw new IllegalStateException(
                    "Cannot set port when ProxyServer is started.");
        }
        this.port = port;
    }


    public void setCacheDir(String cacheDir) {
       this.cacheDir = cacheDir;
    }

    public void setEntity(MediaEntity entity) {
        this.entity = entity;
    }
    
    public void setConnectionReset(boolean connReset) {
    	this.connectionReset = connReset;
    }

    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    public boolean isConnectionReset() {
    	return this.connectionReset;
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public String getCacheDir() {
       return this.cacheDir;
    }

    public boolean isRunning() {
        return running;
    }

    public void bind() {
        try {
            int p = port;
            byte[] bytes = new byte[4];
            bytes[0] = 127;
            bytes[3] = 1;
            InetAddress host = InetAddress.getByAddress(bytes);
            serverSocket = new ServerSocket(p, 0, host);

            // Use a timeout so that the server can be stopped.
            int timeout = (1000 * 60); // timeout after 60 seconds
            serverSocket.setSoTimeout(timeout);

            // Reading the local port back matters when port is 0, since the system then picks one.
            port = serverSocket.getLocalPort();
            LogUtil.debug(TAG, "port " + port + " obtained");
        } catch (UnknownHostException e) {
            LogUtil.info(TAG, "Error initializing server", e);
        } catch (IOException e) {
            LogUtil.info(TAG, "Error initializing server", e);
        }
    }

    public void start() {
        if (serverSocket == null) {
            throw new IllegalStateException(
                    "Cannot start proxy; it has not been initialized.");
        }

        serverThread = new Thread(this);
        running = true;
        serverThread.start();
    }

    /**
     * Clears running, interrupts the thread and waits up to one second for it; closing the socket
     * below also ends a blocked accept, and run then ignores the error because running is false.
     * If start was never called, only running is cleared.
     */
    public void stop() {
        running = false;

        if (serverThread != null) {
            serverThread.interrupt();
            try {
                serverThread.join(1000);
            } catch (InterruptedException e) {
                AppHelper.logException(e);
            }
            serverThread = null;
        } else {
            return;
        }
        try {
            serverSocket.close();
            serverSocket = null;
        } catch (IOException e) {
            AppHelper.logException(e);
        }
        LogUtil.debug(TAG, "proxy is stoped.");
    }

    @Override
    public void run() {
        LogUtil.debug(TAG, "running");
        while (running) {
            try {
                synchronized (this) {
                    Socket client = serverSocket.accept();

                    if (client == null) {
                        continue;
                    }
                    LogUtil.debug(TAG, "client connected");
                    HttpRequest request = parseRequest(client);
                    handleRequest(request, client);
                }
            } catch (SocketTimeoutException e) {
                // Do nothing
            } catch (IOException e) {
                // IOExceptions after stop, such as the one from closing the socket, are not
                // logged.
                if (running) {
                    LogUtil.info(TAG, "Error connecting to client", e);
                }
            }
        }
        LogUtil.debug(TAG, "Proxy interrupted. Shutting down.");
    }
}
