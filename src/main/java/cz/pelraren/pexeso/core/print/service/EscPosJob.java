package cz.pelraren.pexeso.core.print.service;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Turns the text lines of one print job into the bytes an ESC/POS printer takes: ESC @, every line
 * in the printer charset followed by LF (a line that starts with ESC a only sets the alignment of
 * the next text and gets no LF; empty lines are skipped), six line feeds and GS V 1 (partial cut).
 * A job may start by kicking the cash drawer (ESC p 0).
 */
final class EscPosJob {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    static final int FEED_LINES = 6;

    private EscPosJob() {
    }

    static byte[] build(List<String> textLines, boolean openDrawer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            write(out, textLines, openDrawer);
        } catch (IOException e) {
            // A ByteArrayOutputStream does not fail; only an unknown charset gets here
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static void write(OutputStream out, List<String> textLines, boolean openDrawer) throws IOException {
        String charset = charset();
        out.write(new byte[]{ESC, '@'});
        if (openDrawer) {
            // ESC p m t1 t2: pulse on pin 2 for 50 ms, off for 500 ms
            out.write(new byte[]{ESC, 'p', 0, 25, (byte) 250});
        }
        if (textLines != null) {
            for (String line : textLines) {
                if (line == null || line.isEmpty()) {
                    continue;
                }
                if (line.startsWith("\033a")) {
                    out.write(line.getBytes(charset));
                } else {
                    out.write((line + "\n").getBytes(charset));
                }
            }
        }
        for (int i = 0; i < FEED_LINES; i++) {
            out.write('\n');
        }
        out.write(new byte[]{GS, 'V', '1'});
        out.flush();
    }

    /** The printer charset from the settings, ISO-8859-1 when it is unset or unknown. */
    static String charset() {
        String charset = null;
        try {
            charset = PrefUtils.getCharsetCharset();
            if (charset != null && !charset.isEmpty()) {
                "".getBytes(charset);
                return charset;
            }
        } catch (UnsupportedEncodingException e) {
            // fall through to the default
        } catch (RuntimeException e) {
            // no preferences yet
        }
        return "ISO-8859-1";
    }
}
