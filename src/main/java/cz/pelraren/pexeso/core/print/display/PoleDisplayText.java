package cz.pelraren.pexeso.core.print.display;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

/**
 * Bytes for a two-line, 20-column customer pole display (ESC/POS display commands): ESC @
 * (initialize), FF (clear, cursor home), then the upper line padded to 20 columns so that the
 * lower line starts on the second row. Text is reduced to ASCII.
 */
final class PoleDisplayText {
    static final int COLUMNS = 20;

    private PoleDisplayText() {
    }

    static byte[] twoLines(String up, String down) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write('@');
        out.write(0x0C);
        byte[] upper = fit(up);
        out.write(upper, 0, upper.length);
        byte[] lower = fit(down);
        out.write(lower, 0, lower.length);
        return out.toByteArray();
    }

    private static byte[] fit(String text) {
        String ascii = text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        StringBuilder line = new StringBuilder(ascii.length() > COLUMNS ? ascii.substring(0, COLUMNS) : ascii);
        while (line.length() < COLUMNS) {
            line.append(' ');
        }
        return line.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
