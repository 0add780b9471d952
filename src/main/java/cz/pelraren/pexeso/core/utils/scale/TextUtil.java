package cz.pelraren.pexeso.core.utils.scale;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import java.io.ByteArrayOutputStream;

/**
 * Text helpers of the serial link: bytes as hex text and back, and control characters made
 * visible in caret notation (^M for CR).
 */
public class TextUtil {

    private static final int CARET_BACKGROUND = 0xff666666;

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private TextUtil() {
    }

    /** Parses hex digit pairs; spaces and other non-hex characters between them are skipped. */
    public static byte[] fromHexString(CharSequence s) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int high = -1;
        for (int i = 0; i < s.length(); i++) {
            int digit = Character.digit(s.charAt(i), 16);
            if (digit < 0)
                continue;
            if (high < 0) {
                high = digit;
            } else {
                buf.write((high << 4) | digit);
                high = -1;
            }
        }
        return buf.toByteArray();
    }

    public static String toHexString(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        toHexString(sb, buf);
        return sb.toString();
    }

    /** Appends each byte as two hex digits followed by a space. */
    public static void toHexString(StringBuilder sb, byte[] buf) {
        for (byte b : buf) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]).append(' ');
        }
    }

    /**
     * The text with each control character (below 32, except LF when keepNewline) shown as a caret
     * and the letter on a grey background.
     */
    public static CharSequence toCaretString(CharSequence s, boolean keepNewline) {
        boolean found = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 32 && (!keepNewline || c != '\n')) {
                found = true;
                break;
            }
        }
        if (!found)
            return s;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 32 && (!keepNewline || c != '\n')) {
                sb.append('^');
                sb.append((char) (c + 64));
                sb.setSpan(new BackgroundColorSpan(CARET_BACKGROUND), sb.length() - 2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                sb.append(c);
            }
        }
        return sb;
    }
}
