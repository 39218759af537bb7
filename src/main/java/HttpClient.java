/*
 * Posts a string to a URL and returns the response body, blocking the caller. run is empty, so the
 * request runs on whatever thread calls request. The body length comes from the server's length
 * header, is stored in contentLength, and success records whether it was known. Any exception
 * makes the result the text ERROR!.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpClient implements Runnable {
    public long    contentLength = 0;
    public boolean success       = false;

    public final void run() {
    }

    public final String request(String data, String urlString) {
        HttpConnection        httpConn = null;
        DataInputStream       dis      = null;
        DataOutputStream dos = null;
        StringBuffer          b        = new StringBuffer();
        try {
            httpConn = (HttpConnection)Connector.open(urlString,
                    Connector.READ_WRITE);
            httpConn.setRequestMethod(HttpConnection.POST);

            dos = httpConn.openDataOutputStream();
            // getBytes uses the platform default encoding.
            byte[] rawdata = data.getBytes();
            for (int i=0;i < rawdata.length; i++) {
                dos.writeByte(rawdata[i]);
            }
            dos.flush();
            dos.close();

            dis = new DataInputStream(httpConn.openInputStream());
            // getLength returns -1 when the server sends no length; then nothing is read and the
            // result is empty.
            contentLength = httpConn.getLength();
            if (contentLength != -1) {
                // Runs contentLength times; after an early end of stream, further iterations add
                // nothing.
                for (int i = 0; i < contentLength; i++) {
                    int ch;
                    if ((ch = dis.read()) != -1) {
                        // Each byte becomes one char with a value from 0 to 255, with no charset
                        // decoding.
                        b.append((char) ch);
                    }
                    else {
                        while ((ch = dis.read()) != -1) {
                            b.append((char) ch);
                        }
                    }
                }
                success = true;
            } else {
                success = false;
            }

            dis.close();
        } catch (Exception e) {
            // success keeps its previous value here, since only the length check sets it.
            b = new StringBuffer("ERROR!");
        } finally {
            try {
                if (httpConn != null) {
                    httpConn.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException ignored) {
            }
        }
        System.out.println("downloaded:\n" + b.toString());
        return b.toString();
    }
}
