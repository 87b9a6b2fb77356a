/*
 * Fetches a URL's body with an HTTP GET on a new thread for each call and passes it, decoded as
 * UTF-8, to a one-method callback. The callback runs on that background thread, not on the
 * caller's thread, so a caller that must touch UI or engine state has to move the work itself.
 */
package com.jalrelix.qslm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils{

    /**
     * Receives the whole response body once it has been read in full; it is never called after a
     * failure.
     */
    public interface CallBack{
        void onResult(String result);
    }

    // GETs url on a new thread and hands the body to callBack; on an error or a non-200 answer, no callback
    public static void doGetAsyn(final String url, final CallBack callBack){
        new Thread(){
            @Override
            public void run(){
                try{
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    // Reading the response code sends the request, so connection and HTTP errors
                    // surface here and land in the catch below.
                    if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
                        throw new IOException(String.format("GET %s answered %d", url, conn.getResponseCode()));
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int len;
                    while((len = in.read(buf)) != -1){
                        out.write(buf, 0, len);
                    }
                    in.close();
                    conn.disconnect();
                    // The body is decoded only after every read, so a multi-byte UTF-8 character
                    // split across two 4096-byte reads still decodes whole.
                    callBack.onResult(out.toString("UTF-8"));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
