package com.starmicronics.starioextension;

/**
 * Modulo-10 check digit of UPC/EAN: counted from the right, the digits weigh 3, 1, 3, ...; the
 * check digit brings the weighted sum to a multiple of ten.
 */
class CheckDigit {
    private CheckDigit() {
    }

    /** data holds digit values 0..9; the first length of them are used. */
    static int calculate(byte[] data, int length) {
        int sum = 0;
        int weight = 3;
        for (int i = Math.min(length, data.length) - 1; i >= 0; i--) {
            sum += data[i] * weight;
            weight = weight == 3 ? 1 : 3;
        }
        return (10 - (sum % 10)) % 10;
    }
}
