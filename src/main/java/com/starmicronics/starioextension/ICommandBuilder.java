package com.starmicronics.starioextension;

/**
 * Collects the printer commands of one document. StarIoExt.createCommandBuilder gives the builder
 * for an emulation; getCommands returns the bytes to write to a StarIOPort.
 */
public interface ICommandBuilder {
    enum AlignmentPosition {
        Left,
        Center,
        Right
    }

    /** In the order of the printer's barcode type numbers 0..8. */
    enum BarcodeSymbology {
        UPCE,
        UPCA,
        JAN8,
        JAN13,
        Code39,
        ITF,
        Code128,
        Code93,
        NW7
    }

    /** The printer's barcode width modes 1..9 (module width, or narrow/wide ratio). */
    enum BarcodeWidth {
        Mode1,
        Mode2,
        Mode3,
        Mode4,
        Mode5,
        Mode6,
        Mode7,
        Mode8,
        Mode9
    }

    /** PDF417 error correction levels 0..8. */
    enum Pdf417Level {
        ECC0,
        ECC1,
        ECC2,
        ECC3,
        ECC4,
        ECC5,
        ECC6,
        ECC7,
        ECC8
    }

    enum QrCodeModel {
        No1,
        No2
    }

    enum QrCodeLevel {
        L,
        M,
        Q,
        H
    }

    enum FontStyleType {
        A,
        B
    }

    enum InitializationType {
        Command
    }

    /** International character sets in the order of the printer's numbers 0..15. */
    enum InternationalType {
        USA,
        France,
        Germany,
        UK,
        Denmark,
        Sweden,
        Italy,
        Spain,
        Japan,
        Norway,
        Denmark2,
        Spain2,
        LatinAmerica,
        Korea,
        Ireland,
        Legal
    }

    enum CodePageType {
        CP437(1),
        CP858(4),
        CP852(5),
        CP866(10),
        CP1252(32),
        CP1250(33),
        CP1251(34);

        final int number;

        CodePageType(int number) {
            this.number = number;
        }
    }

    enum CutPaperAction {
        FullCut,
        PartialCut,
        FullCutWithFeed,
        PartialCutWithFeed
    }

    /** Drive channel of the cash drawer connector. */
    enum PeripheralChannel {
        No1,
        No2
    }

    /** Channel of an external buzzer. */
    enum SoundChannel {
        No1,
        No2
    }

    enum LogoSize {
        Normal,
        DoubleWidth,
        DoubleHeight,
        DoubleWidthDoubleHeight
    }

    /** Every command appended so far, as one byte array. */
    byte[] getCommands();

    void beginDocument();

    void endDocument();

    void append(byte data);

    void append(byte[] data);

    void appendEmphasis(boolean enabled);

    void appendInvert(boolean enabled);

    void appendUnderLine(boolean enabled);

    void appendMultiple(int width, int height);

    void appendAbsolutePosition(int position);

    void appendAlignment(AlignmentPosition position);

    void appendCharacterSpace(int space);

    void appendUnitFeed(int feed);

    void appendLineFeed();

    void appendLineFeed(int lines);

    void appendLineSpace(int space);

    void appendBarcode(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri);

    void appendBarcodeWithAbsolutePosition(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri, int position);

    void appendPdf417(byte[] data, int column, int row, Pdf417Level level, int module, int aspect);

    void appendPdf417WithAbsolutePosition(byte[] data, int column, int row, Pdf417Level level, int module, int aspect, int position);

    void appendQrCode(byte[] data, QrCodeModel model, QrCodeLevel level, int cell);

    void appendQrCodeWithAbsolutePosition(byte[] data, QrCodeModel model, QrCodeLevel level, int cell, int position);

    void appendFontStyle(FontStyleType type);

    void appendInitialization(InitializationType type);

    void appendInternational(InternationalType type);

    void appendCodePage(CodePageType type);

    void appendCutPaper(CutPaperAction action);

    void appendPeripheral(PeripheralChannel channel, int time);

    void appendSound(SoundChannel channel, int repeat);

    void appendLogo(LogoSize size, int number);
}
