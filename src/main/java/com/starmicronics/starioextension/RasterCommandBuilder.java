/*
 * Builds commands for raster mode, sending almost every ICommandBuilder call to the appendRaster
 * variant of its helper, which adds byte arrays to the commands list from CommandBuilderBase.
 * Unlike the list builders, the positioned barcode, PDF417 and QR methods pass the position into
 * the helper as an argument instead of adding an absolute position command first. The unpositioned
 * ones pass 0. Peripheral and sound calls use the same non-raster helpers as the other builders.
 */
package com.starmicronics.starioextension;

class RasterCommandBuilder extends CommandBuilderBase {
    public RasterCommandBuilder() {
    }

    @Override // com.starmicronics.starioextension.CommandBuilderBase
    protected void appendRasterImage(RasterImage comm, int model, boolean trim) {
        RasterImageCommands.appendRaster(this.commands, comm, model, trim);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void beginDocument() {
        BeginDocumentCommands.appendRaster(this.commands);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void endDocument() {
        EndDocumentCommands.appendRaster(this.commands);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void append(byte b) {
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void append(byte[] b) {
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendEmphasis(boolean enabled) {
        EmphasisCommands.appendRaster(this.commands, enabled);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendInvert(boolean enabled) {
        InvertCommands.appendRaster(this.commands, enabled);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendUnderLine(boolean enabled) {
        UnderlineCommands.appendNoUnderLine(this.commands, enabled);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendMultiple(int width, int height) {
        MultipleCommands.appendRaster(this.commands, width, height);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendAbsolutePosition(int absolutePosition) {
        AbsolutePositionCommands.appendRaster(this.commands, absolutePosition);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendAlignment(ICommandBuilder.AlignmentPosition alignment) {
        AlignmentCommands.appendRaster(this.commands, alignment);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendCharacterSpace(int valueTwips) {
        CharacterSpaceCommands.appendRaster(this.commands, valueTwips);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendUnitFeed(int valueTwips) {
        SpacingCommands.addUnitFeedRaster(this.commands, valueTwips);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendLineFeed() {
        LineFeedCommands.appendRaster(this.commands);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendLineFeed(int lineFeed) {
        LineFeedCommands.appendRaster(this.commands, lineFeed);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendLineSpace(int valueTwips) {
        LineSpaceCommands.appendRaster(this.commands, valueTwips);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendBarcode(byte[] d, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean hri) {
        BarcodeCommands.appendRaster(this.commands, d, symbology, width, height, hri, 0);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendBarcodeWithAbsolutePosition(byte[] data, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean hri, int position) {
        BarcodeCommands.appendRaster(this.commands, data, symbology, width, height, hri, position);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendPdf417(byte[] data, int column, int row, ICommandBuilder.Pdf417Level level, int horizontal, int vertical) {
        // Passes 0 as the position, the same convention as appendBarcode.
        Pdf417Commands.appendRaster(this.commands, data, column, row, level, horizontal, vertical, 0);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendPdf417WithAbsolutePosition(byte[] data, int column, int row, ICommandBuilder.Pdf417Level level, int horizontal, int vertical, int position) {
        // Position is the last argument of Pdf417Commands.appendRaster, so appendPdf417 and this
        // method called with position 0 make the same call.
        Pdf417Commands.appendRaster(this.commands, data, column, row, level, horizontal, vertical, position);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendQrCode(byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell) {
        // Cell size is passed through; position is fixed at 0.
        QrCodeCommands.appendRaster(this.commands, data, model, level, cell, 0);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendQrCodeWithAbsolutePosition(byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell, int position) {
        // Same helper as appendQrCode, differing only in the position argument.
        QrCodeCommands.appendRaster(this.commands, data, model, level, cell, position);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendFontStyle(ICommandBuilder.FontStyleType style) {
        // Font style, initialization, international, code page and cut commands all use the raster
        // helper of their class.
        FontStyleCommands.appendRaster(this.commands, style);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendInitialization(ICommandBuilder.InitializationType model) {
        InitializationCommands.appendRaster(this.commands, model);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendInternational(ICommandBuilder.InternationalType type) {
        InternationalCommands.appendRaster(this.commands, type);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendCodePage(ICommandBuilder.CodePageType type) {
        CodePageCommands.appendRaster(this.commands, type);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendCutPaper(ICommandBuilder.CutPaperAction action) {
        CutPaperCommands.appendRaster(this.commands, action);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendPeripheral(ICommandBuilder.PeripheralChannel channel, int volume1250) {
        // Not a raster variant: this is the same PeripheralCommands.append used by the list
        // builders.
        PeripheralCommands.append(this.commands, channel, volume1250);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendSound(ICommandBuilder.SoundChannel channel, int volume) {
        // Sound also uses the list builders' helper unchanged.
        SoundCommands.append(this.commands, channel, volume);
    }

    @Override // com.starmicronics.starioextension.ICommandBuilder
    public void appendLogo(ICommandBuilder.LogoSize logoSize, int number) {
        // Logos use LogoCommands.appendRaster, the third variant beside append and
        // appendAlternate.
        LogoCommands.appendRaster(this.commands, logoSize, number);
    }
}
