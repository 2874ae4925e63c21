/*
 * Sends blocking HTTP requests through HttpURLConnection and buffers the whole response body in
 * memory. Each call opens its own connection with 3-second connect and read timeouts, and the
 * class keeps no state. post returns the body as text, or "-1" on a non-200 status or any
 * exception. get returns the raw bytes, or null in those cases.
 */
package com.dravovel.welllid;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyRequest {

    /**
     * postParameter is sent as raw bytes in the platform default charset, with no Content-Type
     * header. A null value throws inside the try and yields "-1". A body that is literally "-1"
     * cannot be told apart from a failure.
     */
    public String post(String urlString, String postParameter){
        try{
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.connect();
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.write(postParameter.getBytes());
            dos.flush();
            dos.close();
            // The request body has already been flushed and closed, so this call waits for the
            // server's reply.
            int responseCode = connection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK){
                //完整讀入輸出
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream os= new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int length;
                // Reads in 1024-byte chunks until end of stream. For example, a 2500-byte body
                // arrives as reads of 1024, 1024 and 452 bytes.
                while((length = is.read(bytes)) != -1){
                    os.write(bytes,0,length);
                    os.flush();
                }
                return os.toString() ;
            }else{
                return "-1";
            }
        }
        catch(Exception e ) {
            return "-1";
        }
    }
    /**
     * Callers must null-check the result.
     */
    public ByteArrayOutputStream get(String urlString){
        try{
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // No explicit connect is needed because getResponseCode opens the connection itself.
            int responseCode = connection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK){
                //完整讀入輸出
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream os= new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int length;
                while((length = is.read(bytes)) != -1){
                    os.write(bytes,0,length);
                    os.flush();
                }
                return os ;
            }
        }
        catch(Exception e ) {

        }
        return null;
    }

}
