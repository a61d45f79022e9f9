package com.draremex.other.printer.device;

/**
 * ESC/POS command bytes (ESC = 0x1B, GS = 0x1D, DLE = 0x10). FONT_NORMAL and SET_LINE_SPACING
 * have their last byte changed in place by BluetoothPrinter.Commands.
 */
public class PrinterCommands {

    /**
     * ESC @ clears the buffer and resets the print modes. INIT and RESET_PRINTER send the same
     * bytes.
     */
    public static final byte[] INIT = {0x1B, 0x40};
    public static final byte[] RESET_PRINTER = {0x1B, 0x40};

    // ESC ! n: print mode, 0x08 bold, 0x10 double height, 0x20 double width
    public static final byte[] TEXT_DEFAULT = {0x1B, 0x21, 0x00};
    public static final byte[] TEXT_NORMAL = {0x1B, 0x21, 0x00};
    public static final byte[] TEXT_NORMAL_BOLD = {0x1B, 0x21, 0x08};
    /**
     * 0x28 is bold plus double width. 0x38 (line below) is bold plus double height and double
     * width.
     */
    public static final byte[] TEXT_MEDIUM_BOLD = {0x1B, 0x21, 0x28};
    public static final byte[] TEXT_LARGE_BOLD = {0x1B, 0x21, 0x38};
    /**
     * A separate array from TEXT_NORMAL, so changing its last byte leaves TEXT_NORMAL at 0x00.
     */
    public static final byte[] FONT_NORMAL = {0x1B, 0x21, 0x00};

    // ESC a n: 0 left, 1 center, 2 right
    public static final byte[] ESC_ALIGN_LEFT = {0x1B, 0x61, 0x00};
    public static final byte[] ESC_ALIGN_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] ESC_ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    // ESC D: horizontal tab stops at columns 20 and 28
    public static final byte[] ESC_HORIZONTAL_CENTERS = {0x1B, 0x44, 20, 28, 0x00};

    /**
     * LF prints the buffered line and feeds one line.
     */
    public static final byte[] LINE_FEED = {0x0A};
    // ESC 3 n: line spacing n dots
    public static final byte[] SET_LINE_SPACING = {0x1B, 0x33, 30};
    public static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
    public static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};
    // GS V 66 0: feed to the cutter and cut
    public static final byte[] FEED_PAPER_AND_CUT = {0x1D, 0x56, 0x42, 0x00};

    // ESC t n: code table, 17 = PC866 (Cyrillic, matches the CP866 text), 2 = PC850
    public static final byte[] SELECT_CYRILLIC_CHARACTER_CODE_TABLE = {0x1B, 0x74, 0x11};
    public static final byte[] SELECT_MULTILINGUAL_CHARACTER_CODE_TABLE = {0x1B, 0x74, 0x02};

    // DLE EOT n: real-time status, 1 printer, 2 offline cause (cover, platen), 3 error cause
    // (head temperature), 4 paper sensor. ESC/POS has no battery query, so the printer status
    // stands for it.
    public static final byte[] PRINTER_BUFFER_STATUS = {0x10, 0x04, 0x01};
    public static final byte[] BATTERY_STATUS = {0x10, 0x04, 0x01};
    public static final byte[] PLATTEN_STATUS = {0x10, 0x04, 0x02};
    public static final byte[] TEMP_STATUS = {0x10, 0x04, 0x03};
    public static final byte[] PAPER_STATUS = {0x10, 0x04, 0x04};
    // GS I 3: firmware version
    public static final byte[] VERSION_NUMBER = {0x1D, 0x49, 0x03};
}
