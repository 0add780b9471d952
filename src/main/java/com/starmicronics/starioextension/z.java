/*
 * Turns a byte array into a pattern string, one table entry per byte between fixed start and end
 * markers. It passes that string, with two width values chosen for the requested BarcodeWidth, to
 * inherited a methods, then passes the raw bytes as ints.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

import java.util.Map;

class z extends bc {
    public z(int i) {
        super(i);
    }

    private static String a(byte[] data) {
        SparseArray<String> sparseArray = new ac();
        StringBuilder stringBuilder = new StringBuilder();
        // the same guard pattern frames the encoded characters
        stringBuilder.append("NwNnWnWnNn");
        int length = data.length;
        int index = 0;
        while (index < length) {
            int value;
            // The byte is widened with sign extension, so 0x80 looks up key -128. A byte with no
            // table entry makes the method return null.
            String pattern = (String)sparseArray.get(value = (int)data[index]);
            if (pattern == null) {
                return null;
            }
            stringBuilder.append(pattern);
            ++index;
        }
        stringBuilder.append("NwNnWnWnNn");
        return stringBuilder.toString();
    }

    @Override
    public void a(byte[] data, ICommandBuilder.BarcodeWidth barcodeWidth) {
        String pattern;
        if (data == null) {
            return;
        }
        // Null data or any unmapped byte ends the call before anything is passed on.
        if ((pattern = z.a(data)) == null) {
            return;
        }
        Map<ICommandBuilder.BarcodeWidth, Integer> firstWidths = new aa(this);
        Map<ICommandBuilder.BarcodeWidth, Integer> secondWidths = new ab(this);
        this.a(pattern, firstWidths.get(barcodeWidth), secondWidths.get(barcodeWidth));
        int[] values = new int[data.length];
        int index = 0;
        while (index < data.length) {
            values[index] = data[index];
            ++index;
        }
        // The raw values follow the pattern in a second call, copied one by one with the same sign
        // extension.
        this.a(values);
    }
}
