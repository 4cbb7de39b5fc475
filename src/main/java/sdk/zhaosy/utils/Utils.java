/*
 * Static helpers for URL-encoding, MD5 hashing and checking user names and passwords.
 */
package sdk.zhaosy.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils extends Thread
{
    public static String encode(String param)
    {
        try
        {
            // Spaces become "+" and other reserved characters become %XX escapes.
            return URLEncoder.encode(param, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // If UTF-8 is unavailable, the text is returned unencoded.
            return param;
        }
    }

    public static String MD5(String value)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The string is turned into bytes with the platform default charset.
            md.update(value.getBytes());
            StringBuffer sb = new StringBuffer();
            byte b[] = md.digest();
            int i;
            for (int offset = 0; offset < b.length; offset++)
            {
                i = b[offset];
                // Maps a signed byte to 0–255 and pads it to two digits, so byte -1 becomes "ff"
                // and byte 5 becomes "05", giving 32 lowercase hex characters.
                if (i < 0) i += 256;
                if (i < 16) sb.append("0");
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean usernameFilter(String username)
    {
        // matches() needs the whole string to fit, so this accepts 1 to 12 ASCII letters or
        // digits; empty names, spaces and longer names fail.
        String pattern = "[a-zA-Z0-9]{1,12}$";
        if (username.matches(pattern)) return true;
        return false;
    }

    public static boolean passwordFilter(String password)
    {
        // Same rule as for user names, with up to 20 characters allowed.
        String pattern = "[a-zA-Z0-9]{1,20}$";
        if (password.matches(pattern)) return true;
        return false;
    }
}
