package cz.pelraren.pexeso.core.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * Turns the bill logo (an image file) into the ESC/POS raster command "GS v 0" that a text printer
 * prints as one black-and-white picture. The Printer jobs keep the result, decoded with the
 * printer charset, in ACTUAL_CACHED_LOGO so the file is converted once.
 */
public class ImagePrinter {
    /** The converted logo of the current logo file, or null before the first conversion. */
    public static String ACTUAL_CACHED_LOGO = null;

    /** Printable dots per line: 58 mm paper has 384, 80 mm paper 576. */
    private static final int DOTS_58_MM = 384;
    private static final int DOTS_80_MM = 576;
    /** Pixels darker than this (0..255 luminance) print black. */
    private static final int THRESHOLD = 128;

    public ImagePrinter() {
    }

    public byte[] prepareImage(String path) throws FileNotFoundException {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            throw new FileNotFoundException("Cannot read the logo image " + path);
        }
        int maxWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills()) == PrinterUtils.WIDTH_80_MM
                ? DOTS_80_MM : DOTS_58_MM;
        Bitmap image = source;
        if (source.getWidth() > maxWidth) {
            int height = Math.max(1, source.getHeight() * maxWidth / source.getWidth());
            image = Bitmap.createScaledBitmap(source, maxWidth, height, true);
        }
        return toRaster(image);
    }

    private static byte[] toRaster(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int bytesPerRow = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ESC a 1: centre the picture
        out.write(0x1B);
        out.write('a');
        out.write(1);
        // GS v 0 m xL xH yL yH, then the rows, 8 dots a byte, most significant bit first
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(bytesPerRow & 0xFF);
        out.write((bytesPerRow >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < bytesPerRow; xByte++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width && isBlack(image.getPixel(x, y))) {
                        value |= 0x80 >> bit;
                    }
                }
                out.write(value);
            }
        }
        // ESC a 0: back to left alignment
        out.write(0x1B);
        out.write('a');
        out.write(0);
        return out.toByteArray();
    }

    private static boolean isBlack(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < THRESHOLD;
    }
}
