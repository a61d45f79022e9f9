/*
 * Text size and weight levels used by printCustom and setFontStyle.
 */
package com.draremex.other.printer.device;

public enum FontSize {
    NORMAL,
    NORMAL_BOLD,
    MEDIUM_BOLD,
    LARGE_BOLD
}
