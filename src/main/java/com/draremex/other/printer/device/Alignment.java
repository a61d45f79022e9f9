/*
 * Pairs each text alignment with the ESC a byte sequence from PrinterCommands that selects it.
 */
package com.draremex.other.printer.device;

/**
 * Text alignment with its ESC a command.
 */
public enum Alignment {
    LEFT(PrinterCommands.ESC_ALIGN_LEFT),
    CENTER(PrinterCommands.ESC_ALIGN_CENTER),
    RIGHT(PrinterCommands.ESC_ALIGN_RIGHT);

    private final byte[] alignment;

    Alignment(byte[] alignment) {
        this.alignment = alignment;
    }

    public byte[] getAlignment() {
        return alignment;
    }
}
