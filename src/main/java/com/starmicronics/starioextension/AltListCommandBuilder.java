/*
 * Builds a printer command stream by turning each ICommandBuilder call into a static helper call
 * that appends byte arrays to the commands list inherited from CommandBuilderBase. Nearly every
 * method passes its arguments straight through, so the bytes produced depend on the helper
 * classes. This builder picks the appendAlternate variants for raster images and logos, and the
 * plain append variants everywhere else. The positioned barcode, PDF417 and QR methods are built
 * from two calls on this same object, so the list grows in call order and nothing is reordered or
 * merged.
 */
package com.starmicronics.starioextension;

/**
 * No fields of its own; everything written goes to the list held by the base class.
 */
class AltListCommandBuilder extends CommandBuilderBase {
    public AltListCommandBuilder() {
    }

    @Override // com.starmicronics.starioextension.CommandBuilderBase
    protected void appendRasterImage(RasterImage comm, int model, boolean trim) {
        RasterImageCommands.appendAlternate(this.commands, comm, model, trim);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void beginDocument() {
        BeginDocumentCommands.append(this.commands);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void endDocument() {
        EndDocumentCommands.append(this.commands);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void append(byte b) {
        RawDataCommands.append(this.commands, b);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void append(byte[] b) {
        RawDataCommands.append(this.commands, b);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendEmphasis(boolean enabled) {
        EmphasisCommands.append(this.commands, enabled);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendInvert(boolean enabled) {
        InvertCommands.append(this.commands, enabled);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendUnderLine(boolean enabled) {
        UnderlineCommands.appendUnderLine(this.commands, enabled);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendMultiple(int width, int height) {
        MultipleCommands.append(this.commands, width, height);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendAbsolutePosition(int absolutePosition) {
        AbsolutePositionCommands.append(this.commands, absolutePosition);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendAlignment(ICommandBuilder.AlignmentPosition alignment) {
        AlignmentCommands.append(this.commands, alignment);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendCharacterSpace(int valueTwips) {
        CharacterSpaceCommands.append(this.commands, valueTwips);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendUnitFeed(int valueTwips) {
        SpacingCommands.addUnitFeed(this.commands, valueTwips);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendLineFeed() {
        LineFeedCommands.append(this.commands);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendLineFeed(int lineFeed) {
        LineFeedCommands.append(this.commands, lineFeed);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendLineSpace(int valueTwips) {
        LineSpaceCommands.append(this.commands, valueTwips);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendBarcode(byte[] d, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean hri) {
        BarcodeCommands.append(this.commands, d, symbology, width, height, hri);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendBarcodeWithAbsolutePosition(byte[] data, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean hri, int position) {
        appendAbsolutePosition(position);
        appendBarcode(data, symbology, width, height, hri);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendPdf417(byte[] data, int column, int row, ICommandBuilder.Pdf417Level level, int horizontal, int vertical) {
        Pdf417Commands.append(this.commands, data, column, row, level, horizontal, vertical);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendPdf417WithAbsolutePosition(byte[] data, int column, int row, ICommandBuilder.Pdf417Level level, int horizontal, int vertical, int position) {
        appendAbsolutePosition(position);
        appendPdf417(data, column, row, level, horizontal, vertical);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendQrCode(byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell) {
        QrCodeCommands.append(this.commands, data, model, level, cell);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendQrCodeWithAbsolutePosition(byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell, int position) {
        appendAbsolutePosition(position);
        appendQrCode(data, model, level, cell);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendFontStyle(ICommandBuilder.FontStyleType style) {
        FontStyleCommands.append(this.commands, style);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendInitialization(ICommandBuilder.InitializationType model) {
        InitializationCommands.append(this.commands, model);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendInternational(ICommandBuilder.InternationalType type) {
        InternationalCommands.append(this.commands, type);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendCodePage(ICommandBuilder.CodePageType type) {
        CodePageCommands.append(this.commands, type);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendCutPaper(ICommandBuilder.CutPaperAction action) {
        CutPaperCommands.append(this.commands, action);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendPeripheral(ICommandBuilder.PeripheralChannel channel, int volume1250) {
        PeripheralCommands.append(this.commands, channel, volume1250);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendSound(ICommandBuilder.SoundChannel channel, int volume) {
        SoundCommands.append(this.commands, channel, volume);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendLogo(ICommandBuilder.LogoSize logoSize, int number) {
        LogoCommands.appendAlternate(this.commands, logoSize, number);
    }
}
