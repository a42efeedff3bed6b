/*
 * Holds one static conversion, a string to its UTF-8 bytes, in a class whose private constructor
 * keeps it from being instantiated.
 */
package torrolor.face.downloader.zoom.zone.recyclerview;

import java.io.UnsupportedEncodingException;

/**
 * The bytes the callers Base64-encode into the form field "data": the string's UTF-8 bytes.
 */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static byte[] toBytes(String text) throws UnsupportedEncodingException {
        return text.getBytes("UTF-8");
    }
}
