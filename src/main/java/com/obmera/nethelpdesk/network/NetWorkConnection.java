package com.obmera.nethelpdesk.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a SOAP envelope to the web service. One instance is shared by every service and thread
 * (DataServices.connection), so it keeps no state: each call opens its own connection and hands
 * back the whole reply already read into memory.
 */
public class NetWorkConnection {

    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 120000;

    public NetWorkConnection() {
    }

    /**
     * POSTs soapXml to url and returns the reply body, or null when the call fails. Never throws.
     */
    public InputStream getInPutStream(String url, String soapXml) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"\"");
            byte[] body = (soapXml == null ? "" : soapXml).getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(body.length);

            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
                out.flush();
            } finally {
                out.close();
            }

            InputStream in;
            if (connection.getResponseCode() >= 400) {
                // A SOAP fault comes with an error status; its body is still a reply to parse.
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[8192];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
            } finally {
                in.close();
            }
            return new ByteArrayInputStream(buffer.toByteArray());
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Nothing to close: getInPutStream has already read and closed the connection.
     */
    public void CloseConnection() {
    }
}
