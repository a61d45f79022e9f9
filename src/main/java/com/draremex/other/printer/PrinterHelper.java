/*
 * Prints an order receipt on a Bluetooth printer from a text template whose lines carry value
 * placeholders and four-character style markers. The constructor reads the printer settings from
 * default shared preferences and, if printing is enabled, builds a BluetoothPrinter for the stored
 * MAC. getPrintOrder connects in the background. Once connected, each template line has its
 * placeholders filled and is split at markers into text and command bytes, which are queued in the
 * Commands buffer, written, then cleared before the next line. The connection is finished after
 * the last line or on failure.
 */
package com.draremex.other.printer;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.draremex.other.printer.device.BluetoothPrinter;
import com.draremex.other.printer.device.PrinterCommands;

import java.io.InputStream;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

// To use this class par parameters bluetooth_printer, bluetooth_mac need to be declared in preferences
// @order_id = {"%id_order%", "number"}
// @address = {"%address%", "string"}
// @distance = {"%distance%", "float"}
// @wait = {"%wait%", "hh:mm:ss"}
// @bonus = {"%bonus%", "float"}
// @price = {"%price%", "float"}

public class PrinterHelper extends ContextWrapper {

    /**
     * Stays null when printing is disabled or the device could not be created, which makes
     * getPrintOrder do nothing.
     */
    private BluetoothPrinter mPrinter = null;
    private PrinterParameter mParameter;

    public PrinterHelper(Context base) {
        super(base);
        mParameter = new PrinterParameter(PreferenceManager.getDefaultSharedPreferences(this));

        // An empty or unusable MAC makes BluetoothPrinter throw; the catch drops the parameters
        // and leaves mPrinter null.
        if (mParameter.isAvailable) {
            try {
                mPrinter = new BluetoothPrinter(mParameter.mac);
            } catch (Exception pe) {
                mParameter = null;
            }
        }
    }

    /**
     * Does nothing when there is no printer or the template is null or empty. Returns at once;
     * printing runs later in the listener after the connect completes, using the captured
     * arguments.
     */
    public void getPrintOrder(String order, final String order_id, final String order_addr, final double order_distance, final int order_wait, final double order_price, final double order_bonus) {
        if (mPrinter != null) {
            if (order != null && !order.isEmpty()) {
                mPrinter.connectPrinter(new BluetoothPrinter.PrinterConnectListener() {
                    @Override
                    public void onConnected(BluetoothPrinter.Commands cmd, InputStream btInputStream) {
                        cmd.printUnicode(PrinterCommands.INIT);

                        // Each line is printed on its own: the printer is reset, set to left
                        // alignment and switched to the Cyrillic code table when transcription is
                        // off or the multilingual one when it is on.
                        for (String line: order.split("\n")) {
                            cmd.printUnicode(PrinterCommands.RESET_PRINTER);

                            cmd.printUnicode(PrinterCommands.ESC_ALIGN_LEFT);
                            cmd.printUnicode(!mParameter.isOnTranscription ? PrinterCommands.SELECT_CYRILLIC_CHARACTER_CODE_TABLE : PrinterCommands.SELECT_MULTILINGUAL_CHARACTER_CODE_TABLE);

                            // Placeholders are filled before marker parsing. A null order id
                            // becomes "0", numbers go through String.valueOf (12.5 gives "12.5"),
                            // and the wait in seconds goes through getFormatTime.
                            if (line.contains("%id_order%")) {
                                line = line.replace("%id_order%", order_id != null ? order_id : "0");
                            }

                            if (line.contains("%address%")) {
                                line = line.replace("%address%", order_addr);
                            }

                            if (line.contains("%distance%")) {
                                line = line.replace("%distance%", String.valueOf(order_distance));
                            }

                            if (line.contains("%wait%")) {
                                line = line.replace("%wait%", getFormatTime(order_wait));
                            }

                            if (line.contains("%bonus%")) {
                                line = line.replace("%bonus%", String.valueOf(order_bonus));
                            }

                            if (line.contains("%price%")) {
                                line = line.replace("%price%", String.valueOf(order_price));
                            }

                            // Indexes into arrayCmd, one per style marker.
                            final byte nn = 0, nb = 1, mb = 2, lb = 3, la = 4, ca = 5, ra = 6, dl = 7;

                            // Pairs a four-character marker in the line with the command bytes
                            // that replace it.
                            class Command {
                                private String command;
                                private byte[] value;

                                Command(String command, byte[] value) {
                                    this.command = command;
                                    this.value = value;
                                }

                                String getCommand() {
                                    return this.command;
                                }

                                byte[] getVal() {
                                    return this.value;
                                }
                            }

                            Command[] arrayCmd = new Command[8];
                            arrayCmd[nn] = new Command("%nn%", PrinterCommands.TEXT_DEFAULT);
                            arrayCmd[nb] = new Command("%nb%", PrinterCommands.TEXT_NORMAL_BOLD);
                            arrayCmd[mb] = new Command("%mb%", PrinterCommands.TEXT_MEDIUM_BOLD);
                            arrayCmd[lb] = new Command("%lb%", PrinterCommands.TEXT_LARGE_BOLD);
                            arrayCmd[la] = new Command("%la%", PrinterCommands.ESC_ALIGN_LEFT);
                            arrayCmd[ca] = new Command("%ca%", PrinterCommands.ESC_ALIGN_CENTER);
                            arrayCmd[ra] = new Command("%ra%", PrinterCommands.ESC_ALIGN_RIGHT);
                            arrayCmd[dl] = new Command("%dl%", PrinterCommands.FEED_PAPER_AND_CUT);

                            // Maps each marker position in the line to its command bytes, ordered
                            // by position.
                            TreeMap<Integer, byte[]> treeMap = new TreeMap<>();

                            // Searching from every start index finds each occurrence of each
                            // marker, not just the first; repeated finds hit the same key. For
                            // "%lb%Total%nn%" the map becomes {0: large bold, 9: default text}.
                            for (int i = 0; i <= line.length(); i++) {
                                for (Command cmdt: arrayCmd) {
                                    int fpos = line.indexOf(cmdt.getCommand(), i);
                                    if (fpos >= 0) {
                                        treeMap.put(fpos, cmdt.getVal());
                                    }
                                }
                            }

                            if (treeMap.size() > 0) {
                                int cfp = treeMap.firstKey();

                                // Text before the first marker is printed if the marker is not
                                // at the start.
                                if (cfp > 0) {
                                    cmd.addPrintBuffer(line.substring(0, treeMap.firstKey()), mParameter.isOnTranscription);
                                }

                                // cfp marks where pending text starts, and since markers are four
                                // characters long, text resumes at key + 4. Tracing
                                // "%lb%Total%nn%": key 0 queues large bold and sets cfp to 4; key
                                // 9 queues "Total", a default-text reset and the %nn% bytes, and
                                // cfp becomes 13.
                                for (Integer i: treeMap.keySet()) {
                                    if (i > cfp) {
                                        cmd.addPrintBuffer(line.substring(cfp, i), mParameter.isOnTranscription);
                                        cmd.addPrintBuffer(PrinterCommands.TEXT_DEFAULT);
                                    }

                                    cmd.addPrintBuffer(treeMap.get(i));
                                    cfp = i + 4;
                                }

                                // Text after the last marker is queued with a style reset; for
                                // "%ca%Hi" the tail starts at 4, so "Hi" follows the centering
                                // command.
                                if (treeMap.lastKey() + 4 < line.length()) {
                                    cmd.addPrintBuffer(line.substring(treeMap.lastKey() + 4), mParameter.isOnTranscription);
                                    cmd.addPrintBuffer(PrinterCommands.TEXT_DEFAULT);
                                }
                            } else {
                                // A line without markers is queued whole.
                                cmd.addPrintBuffer(line, mParameter.isOnTranscription);
                            }

                            // bufferPrint writes the queued parts but keeps them, so clearBuffer
                            // must follow or the next line would reprint this one.
                            cmd.bufferPrint();
                            cmd.printUnicode(PrinterCommands.TEXT_DEFAULT);
                            cmd.printUnicode(PrinterCommands.LINE_FEED);
                            cmd.clearBuffer();
                        }

                        // Two blank feeds after the last line, then the stream and socket are
                        // closed.
                        cmd.addNewLine(2);

                        mPrinter.finish();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // Reports the failure in the log and as a long toast, then closes any
                        // socket left open.
                        Log.e("PRINTER", e.getMessage());
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        mPrinter.finish();
                    }
                });
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives "01:02:05". Hours are not
     * wrapped, so 90000 gives "25:00:00".
     */
    private String getFormatTime(int time) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.SECONDS.toHours(time),
                TimeUnit.SECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(time)),
                TimeUnit.SECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(time)));
    }

    /**
     * Holds the three printer settings read once from preferences; the MAC defaults to an empty
     * string, which BluetoothPrinter rejects.
     */
    class PrinterParameter {

        private boolean isAvailable = false;
        private boolean isOnTranscription = false;
        private String mac = null;

        PrinterParameter(SharedPreferences prefs) {
            isAvailable = prefs.getBoolean("bluetooth_printer", false);
            isOnTranscription = prefs.getBoolean("bluetooth_transcription", false);
            mac = prefs.getString("bluetooth_mac", "");
        }
    }
}
