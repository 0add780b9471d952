package com.starmicronics.starioextension;

import android.util.SparseArray;

/**
 * Code 39 characters (digits, capitals, - . space $ / + %) by character code: five bars and four
 * spaces ('N'/'W' narrow/wide bar, 'n'/'w' narrow/wide space) and the narrow gap that follows
 * each character. The start/stop character '*' frames the data and is not part of the table.
 */
class ac extends SparseArray<String> {
    ac() {
        put('0', "NnNwWnWnNn");
        put('1', "WnNwNnNnWn");
        put('2', "NnWwNnNnWn");
        put('3', "WnWwNnNnNn");
        put('4', "NnNwWnNnWn");
        put('5', "WnNwWnNnNn");
        put('6', "NnWwWnNnNn");
        put('7', "NnNwNnWnWn");
        put('8', "WnNwNnWnNn");
        put('9', "NnWwNnWnNn");
        put('A', "WnNnNwNnWn");
        put('B', "NnWnNwNnWn");
        put('C', "WnWnNwNnNn");
        put('D', "NnNnWwNnWn");
        put('E', "WnNnWwNnNn");
        put('F', "NnWnWwNnNn");
        put('G', "NnNnNwWnWn");
        put('H', "WnNnNwWnNn");
        put('I', "NnWnNwWnNn");
        put('J', "NnNnWwWnNn");
        put('K', "WnNnNnNwWn");
        put('L', "NnWnNnNwWn");
        put('M', "WnWnNnNwNn");
        put('N', "NnNnWnNwWn");
        put('O', "WnNnWnNwNn");
        put('P', "NnWnWnNwNn");
        put('Q', "NnNnNnWwWn");
        put('R', "WnNnNnWwNn");
        put('S', "NnWnNnWwNn");
        put('T', "NnNnWnWwNn");
        put('U', "WwNnNnNnWn");
        put('V', "NwWnNnNnWn");
        put('W', "WwWnNnNnNn");
        put('X', "NwNnWnNnWn");
        put('Y', "WwNnWnNnNn");
        put('Z', "NwWnWnNnNn");
        put('-', "NwNnNnWnWn");
        put('.', "WwNnNnWnNn");
        put(' ', "NwWnNnWnNn");
        put('$', "NwNwNwNnNn");
        put('/', "NwNwNnNwNn");
        put('+', "NwNnNwNwNn");
        put('%', "NnNwNwNwNn");
    }
}
