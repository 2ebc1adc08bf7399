/*
 * Runs blocking HTTP calls on the caller's thread and reports every outcome to a ResponseListener
 * instead of throwing. get and post use the Apache client with 30-second connect and read
 * timeouts. A 200 response is decoded in charset and passed to onJsonResponse, and any other
 * status becomes a ServerException passed to onError. post turns a ServiceRequest into a form sent
 * to a fixed script on host. download streams raw bytes through onProgress, checks the listener's
 * cancelled flag, and finishes with onResult, onAborted or onError.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpClientHelper
{
    /**
     * Java charset names ignore case, so this is GBK. It decodes every response body and encodes
     * post's form fields.
     */
    private String charset="GBk";

    /**
     * Only post reads host; get and download take full URLs.
     */
    private String host;

    public HttpClientHelper() {

    }

    public HttpClientHelper(String host) {
        this.host = host;
    }

    /**
     * The listener receives a null request, since no ServiceRequest is involved.
     */
    public void get(String url, ResponseListener l) {
        HttpGet httpGet = new HttpGet(url);
        BasicHttpParams params = new BasicHttpParams();
        // Both timeouts are in milliseconds.
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        // A new client is built for every call, so connections are not reused; each call shuts
        // its client down.
        HttpClient httpClient = new DefaultHttpClient(params);

        try {
            HttpResponse httpResp = httpClient.execute(httpGet);
            if (httpResp.getStatusLine().getStatusCode() == 200) {
                l.onJsonResponse(this, null, EntityUtils.toString(httpResp.getEntity(), charset));
            }
            else {
                l.onError(this, null, new ServerException("Server error code:"
                        + httpResp.getStatusLine().getStatusCode()));
            }
        }
        catch (UnsupportedEncodingException e) {
            AppHelper.logException(e);

            l.onError(this, null, e);
        }
        catch (ClientProtocolException e) {
            AppHelper.logException(e);

            l.onError(this, null, e);
        }
        catch (IOException e) {
            AppHelper.logException(e);

            l.onError(this, null, e);
        }
        finally {
            // Runs after success and after every handled failure, releasing the client's
            // connections.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Form fields are ClientOS, Action, ArgLen, and then Arg1 to ArgN from the request's args in
     * order. For example, two args give ArgLen=2, Arg1 and Arg2.
     */
    public void post(ServiceRequest request, ResponseListener l) {
        String url = "http://" + host + "/taijiao_do.asp";
        HttpPost httpPost = new HttpPost(url);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("ClientOS", request.clientOs));
        nvps.add(new BasicNameValuePair("Action", request.action));
        System.out.print("Request(" + Thread.currentThread().getId() + "):taijiao_do?Action=" + request.action
                + "&ArgLen=" + request.args.size());

        nvps.add(new BasicNameValuePair("ArgLen", String.valueOf(request.args
                .size())));
        for (int i = 0; i < request.args.size(); i++) {
            nvps.add(new BasicNameValuePair("Arg" + (i + 1), request.getArg(i)
                    .toString()));
            System.out.print("&Arg" + (i + 1) + "="
                    + request.getArg(i).toString());
        }
        System.out.println();

        BasicHttpParams params = new BasicHttpParams();
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        HttpClient httpClient = new DefaultHttpClient(params);

        try {
            // The form is URL-encoded in charset, so the server receives GBK bytes.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, charset));
            HttpResponse httpResp = httpClient.execute(httpPost);
            if (httpResp.getStatusLine().getStatusCode() == 200) {
                String retVal = EntityUtils.toString(httpResp.getEntity(), charset);
                // 直接剔除html片段
                retVal = retVal.replaceAll("\\s*<.*>\\s*", "");

                System.out.println("Response(" + Thread.currentThread().getId() + "):"
                        + retVal);
                l.onJsonResponse(this, request, retVal);
            }
            else {
                l.onError(this, request, new ServerException("Server error code:"
                        + httpResp.getStatusLine().getStatusCode()));
            }
        }
        catch (UnsupportedEncodingException e) {
            AppHelper.logException(e);

            l.onError(this, request, e);
        }
        catch (ClientProtocolException e) {
            AppHelper.logException(e);

            l.onError(this, request, e);
        }
        catch (IOException e) {
            AppHelper.logException(e);

            l.onError(this, request, e);
        }
        finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Each read fills at most 8 KiB. If reads return 8192, 8192 and 3616 bytes, onProgress sees
     * packets 1, 2 and 3 with totalBytes 8192, 16384 and 20000. The IOException that onProgress
     * may throw ends the download through onError.
     */
    public void download(String url, ResponseListener listener) {
        InputStream in = null;
        try {
            URLConnection httpConn = new URL(url).openConnection();
            int timeoutConnection = 30000;
            httpConn.setConnectTimeout(timeoutConnection);

            int timeoutSocket = 30000;
            httpConn.setReadTimeout(timeoutSocket);

            httpConn.connect();

            in = httpConn.getInputStream();
            int fileSize = httpConn.getContentLength();

            int totalBytes = 0;
            int packets = 0;
            int importanceSize = 0;
            byte[] b = new byte[8 * 1024];
            while ((importanceSize = in.read(b)) >= 0) {

                // Checked after each read, so cancellation takes effect at the next chunk. It
                // returns without onResult or onError.
                if (listener.cancelled) {
                    in.close();

                    listener.onAborted(this, null);
                    return;
                }

                // Empty reads are skipped, so packets counts only reads that delivered data.
                if (importanceSize == 0) {
                    continue;
                }
                totalBytes += importanceSize;

                listener.onProgress(this, fileSize, ++packets, totalBytes, b, importanceSize);
            }
            // onResult fires only once at least the reported length has arrived. With an unknown
            // length (-1) it always fires, passing -1. A shorter body is an error.
            if (totalBytes >= fileSize) {
                listener.onResult(this, null, fileSize);
            } else {
                listener.onError(this, null, new IOException("Download ended at " + totalBytes + " of " + fileSize + " bytes"));
            }
        }
        catch (MalformedURLException e) {
            AppHelper.logException(e);

            listener.onError(this, null, e);
        }
        catch (IOException e) {
            AppHelper.logException(e);

            listener.onError(this, null, e);
        }
        finally {
            // Also runs after a cancel that has already closed the stream.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    AppHelper.logException(e);
                }
            }
        }

    }
}
