package com.starmicronics.stario;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Protocol helpers shared by the ports: length and decoding of the Star status frame (the
 * automatic status the printer sends), decoding of ESC/POS status replies, the ETB counter,
 * pattern search in replies, and parsing of firmware and DIP-switch answers.
 *
 * Star status frame: byte 0 is header 1 (bit0 set, bit4 clear; bits 1-3 and bit 5 give the frame
 * length), byte 1 is header 2, bytes 2.. are status bytes whose data bits are 1, 2, 3, 5 and 6
 * (bits 0, 4 and 7 are fixed at 0):
 *   byte 2: bit2 drawer sense switch, bit3 offline, bit5 cover open;
 *   byte 5: bit1 paper near end (outer sensor), bit2 paper near end (inner sensor), bit3 paper end;
 *   byte 7: ETB counter (frames of 9 bytes or more).
 */
class Util {
    enum PrinterInfo {
        MODEL_NAME("ModelName"),
        FW_VERSION("FirmwareVersion");

        private final String key;

        PrinterInfo(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /** Frames of this length or longer carry the ETB counter. */
    private static final int ETB_STATUS_LENGTH = 9;
    private static final int ETB_COUNTER_INDEX = 7;
    private static final int ESC = 27;
    private static final int ESCPOS_ETB_BLOCK_LENGTH = 8;

    private Util() {
    }

    /**
     * Total length of a Star status frame from its first header byte, or 0 when the byte is no
     * frame header.
     */
    static int CalculatedStatusLength(byte header) {
        if ((header & 0x11) != 0x01) {
            return 0;
        }
        int length = ((header >> 1) & 0x07) + ((header >> 2) & 0x08);
        if (length < 7) {
            // Shorter frames do not exist: the first 7 bytes are always read as a whole.
            return 0;
        }
        return length;
    }

    /** Decodes the data bits (1, 2, 3, 5, 6) of one status byte into a number 0..31. */
    private static int statusValue(byte b) {
        return ((b >> 1) & 0x07) | ((b >> 2) & 0x18);
    }

    static void BuildParsedStatus(StarPrinterStatus status) {
        byte[] raw = status.raw;
        int length = status.rawLength;
        if (raw == null || length < 7) {
            status.offline = true;
            return;
        }
        status.compulsionSwitch = (raw[2] & 0x04) != 0;
        status.offline = (raw[2] & 0x08) != 0;
        status.coverOpen = (raw[2] & 0x20) != 0;
        status.receiptPaperNearEmptyOuter = (raw[5] & 0x02) != 0;
        status.receiptPaperNearEmptyInner = (raw[5] & 0x04) != 0;
        status.receiptPaperEmpty = (raw[5] & 0x08) != 0;
        int frameLength = CalculatedStatusLength(raw[0]);
        if (frameLength >= ETB_STATUS_LENGTH && length > ETB_COUNTER_INDEX) {
            status.etbAvailable = true;
            status.etbCounter = statusValue(raw[ETB_COUNTER_INDEX]);
        } else {
            status.etbAvailable = false;
            status.etbCounter = 0;
        }
    }

    /**
     * Decodes one byte of an ESC/POS real-time status reply. kind names the request the reply
     * answers: "CoverOpen" (offline cause: bit2 cover open), "PaperEmpty" (paper sensor: bits 2-3
     * near end, bits 5-6 paper end) or "Online/CashDrawer" (printer status: bit2 drawer sense,
     * bit3 offline).
     */
    static void BuildParsedESCPOSStatus(StarPrinterStatus status, String kind) {
        if (status.rawLength < 1 || status.raw == null || status.raw.length < 1) {
            status.offline = true;
            return;
        }
        byte b = status.raw[0];
        if ("CoverOpen".equals(kind)) {
            status.coverOpen = (b & 0x04) != 0;
        } else if ("PaperEmpty".equals(kind)) {
            status.receiptPaperNearEmptyInner = (b & 0x0C) != 0;
            status.receiptPaperNearEmptyOuter = false;
            status.receiptPaperEmpty = (b & 0x60) != 0;
        } else if ("Online/CashDrawer".equals(kind)) {
            status.compulsionSwitch = (b & 0x04) != 0;
            status.offline = (b & 0x08) != 0;
        }
        status.etbAvailable = false;
    }

    /**
     * Decodes the 4-byte automatic status an ESC/POS network printer sends on its status port:
     * byte 0 bit2 drawer sense, bit3 offline, bit5 cover open; byte 2 bits 0-1 paper near end,
     * bits 2-3 paper end. A reply that did not pass the header check (rawLength 0) means offline.
     */
    static void BuildParsedESCPOSEthernetStatus(StarPrinterStatus status) {
        if (status.rawLength < 4 || status.raw == null) {
            status.offline = true;
            return;
        }
        byte b0 = status.raw[0];
        byte b2 = status.raw[2];
        status.compulsionSwitch = (b0 & 0x04) != 0;
        status.offline = (b0 & 0x08) != 0;
        status.coverOpen = (b0 & 0x20) != 0;
        status.receiptPaperNearEmptyInner = (b2 & 0x03) != 0;
        status.receiptPaperNearEmptyOuter = false;
        status.receiptPaperEmpty = (b2 & 0x0C) != 0;
        status.etbAvailable = false;
        status.etbCounter = 0;
    }

    /**
     * Reads the ETB counter from an ESC/POS reply: an 8-byte block starting with ESC whose last
     * byte carries the counter (same bit layout as a status byte). Returns 0 when the counter is
     * cleared (checked block begun), 1 when one ETB was counted (checked block ended), 2 for any
     * other count and -1 when the reply holds no such block.
     */
    static int CheckETBCounterStatus(byte[] reply) {
        if (reply == null) {
            return -1;
        }
        for (int i = 0; i + ESCPOS_ETB_BLOCK_LENGTH <= reply.length; i++) {
            if (reply[i] == ESC) {
                int counter = statusValue(reply[i + ESCPOS_ETB_BLOCK_LENGTH - 1]);
                if (counter == 0) {
                    return 0;
                }
                if (counter == 1) {
                    return 1;
                }
                return 2;
            }
        }
        return -1;
    }

    /**
     * Finds start in data (an empty start matches at the beginning), then the next end after it,
     * and returns the bytes between the two. Returns null when either is missing.
     */
    static byte[] doPatternMatch(byte[] data, byte[] start, byte[] end) {
        if (data == null) {
            return null;
        }
        int begin = 0;
        if (start != null && start.length > 0) {
            int found = indexOf(data, start, 0);
            if (found < 0) {
                return null;
            }
            begin = found + start.length;
        }
        int stop = data.length;
        if (end != null && end.length > 0) {
            stop = indexOf(data, end, begin);
            if (stop < 0) {
                return null;
            }
        }
        byte[] result = new byte[stop - begin];
        System.arraycopy(data, begin, result, 0, result.length);
        return result;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Splits a firmware answer ("model version", ASCII) at its last space: the text before is the
     * model name, the last word (without its leading letters) the firmware version.
     */
    static Map<String, String> ParstedModelVersion(byte[] data) {
        Map<String, String> result = new HashMap<String, String>();
        String text = new String(data, StandardCharsets.US_ASCII).replace("\0", "").trim();
        String model = text;
        String version = "";
        int space = text.lastIndexOf(' ');
        if (space > 0) {
            model = text.substring(0, space).trim();
            String word = text.substring(space + 1);
            int firstDigit = 0;
            while (firstDigit < word.length() && !Character.isDigit(word.charAt(firstDigit))) {
                firstDigit++;
            }
            version = firstDigit < word.length() ? word.substring(firstDigit) : word;
        }
        result.put(PrinterInfo.MODEL_NAME.toString(), model);
        result.put(PrinterInfo.FW_VERSION.toString(), version);
        return result;
    }

    /**
     * Turns the two DIP-switch answers (ASCII hex digits, four switches a digit, the last digit
     * holding switches 1-4 with switch 1 in bit 0) into "DipSw<set>-<switch>" = on.
     */
    static Map<String, Boolean> ParsedDIPSWStatus(byte[] dipSw1, byte[] dipSw2) throws StarIOPortException {
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        putDipSwitches(result, 1, dipSw1);
        putDipSwitches(result, 2, dipSw2);
        return result;
    }

    private static void putDipSwitches(Map<String, Boolean> result, int set, byte[] data) throws StarIOPortException {
        if (data == null) {
            throw new StarIOPortException("Failed to parse dip-switch condition.");
        }
        int switchNumber = 1;
        for (int i = data.length - 1; i >= 0; i--) {
            int value = Character.digit((char) (data[i] & 0xFF), 16);
            if (value < 0) {
                throw new StarIOPortException("Failed to parse dip-switch condition.");
            }
            for (int bit = 0; bit < 4; bit++) {
                result.put("DipSw" + set + "-" + switchNumber, (value & (1 << bit)) != 0);
                switchNumber++;
            }
        }
    }

    /**
     * Reads the button-security setting (one ASCII hex digit of memory switch 1). Its low two
     * bits give how long the printer waits for the button: 0 none, then 10, 20 or 30 seconds.
     * Returns the end-of-checked-block timeout that covers that wait, or 0 to keep the current
     * one.
     */
    static int CheckBtnSecuriyTimeout(byte[] value, int timeoutMillis) {
        if (value == null || value.length < 1) {
            return 0;
        }
        int digit = Character.digit((char) (value[0] & 0xFF), 16);
        if (digit <= 0) {
            return 0;
        }
        int waitSeconds = (digit & 0x03) * 10;
        if (waitSeconds == 0) {
            return 0;
        }
        return timeoutMillis + waitSeconds * 1000;
    }
}
