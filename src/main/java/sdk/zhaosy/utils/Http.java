/*
 * Sends one form-encoded HTTP request on a background thread and passes the response text back
 * through a callback. Constructing an Http starts the thread at once. run opens the connection and
 * writes the parameters as the body. It reads the reply from the input stream, or from the error
 * stream when that fails, and posts the joined text to the Handler made with the object, so onHttp
 * runs on the thread that built it.
 */
package sdk.zhaosy.utils;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http extends Thread
{
    public static final String CHARSET = "UTF-8";

    public interface IHttp
    {
        void onHttp(String result);
    }

    private String url;
    private String param;
    private IHttp iHttp;
    /**
     * Created on the constructing thread, so that thread must have a Looper.
     */
    private Handler handler = new Handler();
    private static boolean POST = true;

    public Http(String url, String param, IHttp iHttp)
    {
        this.url = url;
        this.param = param;
        this.iHttp = iHttp;
        // The thread is already running when the constructor returns.
        start();
    }

    protected HttpURLConnection createConnection(URL url) throws Exception
    {
        return (HttpURLConnection)url.openConnection();
    }

    protected BufferedReader inputBuffer(InputStream is) throws Exception
    {
        return new BufferedReader(new InputStreamReader(is, CHARSET));
    }

    public void run()
    {
        try
        {
            String result = "";
            if (!POST && param != null) url += "?" + param;
            HttpURLConnection conn = createConnection(new URL(url));
            InputStream is = null;

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod(POST ? "POST" : "GET");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            // The parameters are sent as the request body rather than in the URL.
            if (POST && param != null) out.print(new String(param.getBytes(), CHARSET));
            out.flush();
            out.close();

            try
            {
                is = conn.getInputStream();
            }
            catch (IOException e)
            {
                // Non-2xx responses deliver their body on the error stream
                is = conn.getErrorStream();
            }
            finally
            {
                try (BufferedReader in = inputBuffer(is))
                {
                    // Lines are joined without separators, so a body "a\nb" arrives as "ab".
                    for (String temp = ""; (temp = in.readLine()) != null; result += temp);
                    result(result);
                }
            }
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failure still invokes the callback, with an empty JSON object.
            result("{}");
        }
    }

    private void result(final String result)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                iHttp.onHttp(result);
            }
        });
    }
}
