package app.strings;

/**
 * The payload cipher of the app's protocol: each character is XORed with the key's characters in
 * turn (low 7 bits, so surrogate pairs stay pairs). Applying it twice with the same key gives the
 * text back; an empty key leaves the text as it is.
 */
public class CipherUtil {

    public static String encrypt(String text, String key) {
        if (text == null || key == null || key.isEmpty()) {
            return text;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key.charAt(i % key.length()) & 0x7F));
        }
        return new String(chars);
    }
}
