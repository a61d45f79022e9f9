/*
 * Connects to a Bluetooth printer by MAC address and writes command bytes and text to it.
 * connectPrinter opens an RFCOMM socket on an AsyncTask and, back on the main thread, hands the
 * listener a Commands object that wraps the socket's output stream, along with the input stream.
 * Commands either writes directly through printUnicode or queues byte arrays with addPrintBuffer
 * until bufferPrint, and it either transliterates text to Latin or encodes it in CP866. The
 * expected order is construct or changeDevice, connectPrinter, use Commands inside onConnected,
 * then finish, which closes the stream and socket.
 */
package com.draremex.other.printer.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.ParcelUuid;
import android.util.Log;

import com.ibm.icu.text.Transliterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothPrinter {

    /**
     * When a connect is started, one of these is called on the main thread; with no device set,
     * neither is.
     */
    public interface PrinterConnectListener {
        void onConnected(BluetoothPrinter.Commands cmd, InputStream btInputStream);
        void onFailed(Exception e);
    }

    public static class Commands {

        public enum FontType {
            FONT_A,
            FONT_B
        }

        private OutputStream btOutputStream = null;
        /**
         * Byte arrays queued by addPrintBuffer; bufferPrint writes them in insertion order, and
         * only clearBuffer or finish drops them.
         */
        private List<byte[]> btBuffer = new ArrayList<>();

        Commands(OutputStream stream) {
            btOutputStream = stream;
            btBuffer = new ArrayList<>();
        }

        public boolean printString(String text, boolean onTranscription) {
            return printString(text, FontSize.NORMAL, Alignment.LEFT, onTranscription);
        }

        public boolean printString(String textMsg, FontSize fontSize, boolean onTranscription) {
            return printString(textMsg, fontSize, Alignment.LEFT, onTranscription);
        }

        /**
         * With transcription on, text is transliterated to Latin ASCII before encoding; otherwise
         * it is sent as CP866. Returns false if any write fails.
         */
        public boolean printString(String textMsg, FontSize fontSize, Alignment align, boolean onTranscription) {
            textMsg = onTranscription ? transliterate(textMsg) : textMsg;

            try {
                printCustom(textMsg, fontSize, align, onTranscription ? "UTF8" : "CP866");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        public void addPrintBuffer(byte[] bytes) {
            btBuffer.add(bytes);
        }

        /**
         * The transliterated branch uses the platform default charset and the other uses CP866; an
         * unsupported charset is logged and nothing is queued.
         */
        public void addPrintBuffer(String textMsg, boolean onTranscription) {
            try {
                addPrintBuffer(onTranscription ? transliterate(textMsg).getBytes() : textMsg.getBytes(onTranscription ? "UTF8" : "CP866"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes in queue order without emptying the queue.
         */
        public void bufferPrint() {
            for (byte[] bfs: btBuffer) {
                printUnicode(bfs);
            }
        }

        public void clearBuffer() {
            btBuffer = new ArrayList<>();
        }

        public boolean printText(String msg) {
            byte[] msgb = msg.getBytes();
            return printUnicode(msgb);
        }

        /**
         * Each printUnicode overload returns true on a successful write, and false after logging
         * an IOException.
         */
        public boolean printUnicode(byte b) {
            try {
                btOutputStream.write(b);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        public boolean printUnicode(byte[] b) {
            try {
                btOutputStream.write(b);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        public boolean printUnicode() {
            try {
                btOutputStream.write(Utils.UNICODE_TEXT);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Writes the size command, the alignment command, the text, a line feed byte (10) and a
         * reset to default text, so no style carries over to the next call. A null or empty
         * charset uses the platform default, and an IOException is passed up to printString.
         */
        private void printCustom(String msg, FontSize size, Alignment align, String charset) throws IOException {
            switch (size) {

                case NORMAL:
                    btOutputStream.write(PrinterCommands.TEXT_NORMAL);
                    break;

                case NORMAL_BOLD:
                    btOutputStream.write(PrinterCommands.TEXT_NORMAL_BOLD);
                    break;

                case MEDIUM_BOLD:
                    btOutputStream.write(PrinterCommands.TEXT_MEDIUM_BOLD);
                    break;

                case LARGE_BOLD:
                    btOutputStream.write(PrinterCommands.TEXT_LARGE_BOLD);
                    break;

                default:
                    break;
            }

            switch (align) {
                case LEFT:
                    btOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;

                case CENTER:
                    btOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;

                case RIGHT:
                    btOutputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;

                default:
                    break;
            }

            btOutputStream.write(charset != null && !charset.isEmpty() ? msg.getBytes(charset) : msg.getBytes());
            btOutputStream.write(10);
            btOutputStream.write(PrinterCommands.TEXT_DEFAULT);
        }

        public boolean addNewLine() {
            return addNewLine(1) > 0;
        }

        /**
         * Returns how many feeds were written; zero or negative repeats write nothing and return
         * 0.
         */
        public int addNewLine(int repeats) {
            int r = 0;
            for (int i = 0; i < repeats; i++) {
                if (printUnicode(PrinterCommands.LINE_FEED)) r++;
            }
            return r;
        }

        /**
         * Works on a mutable ARGB_8888 copy and returns false only when that copy cannot be made;
         * write errors do not change the result.
         */
        public boolean printPhotoBW(Bitmap b) {
            Bitmap originalBitMap = b.copy(Bitmap.Config.ARGB_8888, true);
            if (originalBitMap == null) {
                return false;
            }
            printUnicode(Utils.BinarizeBWImage(originalBitMap));
            return true;
        }

        /**
         * Any exception while decoding or writing is logged, not thrown.
         */
        public void printPhoto(Bitmap bmp) {
            try {
                if (bmp != null) {
                    Bitmap grayBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    if (grayBitmap != null) {
                        byte[] dst = Utils.decodeBitmap(bmp);
                        printUnicode(dst);
                    }
                } else {
                    Log.e("Print Photo error", "the file isn't exists");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PrintTools", "the file isn't exists");
            }
        }

        /**
         * fontFeature is the PrinterCommands.FONT_NORMAL array itself, so its third byte is
         * overwritten there and keeps this value for later uses. That byte adds 8 for bold, 128
         * for upDownLine, 16, 32 or 48 for the three bold sizes, and 1 for FONT_B, so bold with
         * LARGE_BOLD and FONT_B gives 57. Always returns true.
         */
        public boolean setFontStyle(boolean isBold, boolean upDownLine, FontSize fontSize, FontType fontType) {
            try {
                byte[] fontFeature = PrinterCommands.FONT_NORMAL;

                fontFeature[2] = isBold ? (byte) (8) : 0;
                if (upDownLine) {fontFeature[2] += (byte) (128);}

                switch (fontSize){
                    case NORMAL_BOLD:   fontFeature[2] += (byte)(1 << 4); break;
                    case MEDIUM_BOLD:   fontFeature[2] += (byte)(2 << 4); break;
                    case LARGE_BOLD:    fontFeature[2] += (byte)(3 << 4); break;
                }

                switch (fontType){
                    case FONT_A: fontFeature[2] += 0; break;
                    case FONT_B: fontFeature[2] += 1; break;
                }

                btOutputStream.write(fontFeature);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Sends the six status queries in turn; any replies arrive on the input stream handed to
         * the connect listener.
         */
        public void getStatuses() {
            printUnicode(PrinterCommands.BATTERY_STATUS);
            printUnicode(PrinterCommands.PLATTEN_STATUS);
            printUnicode(PrinterCommands.PAPER_STATUS);
            printUnicode(PrinterCommands.VERSION_NUMBER);
            printUnicode(PrinterCommands.TEMP_STATUS);
            printUnicode(PrinterCommands.PRINTER_BUFFER_STATUS);
        }

        public void setCenter() {
            printUnicode(PrinterCommands.ESC_HORIZONTAL_CENTERS);
        }

        public void setAlignment(Alignment align) {
            printUnicode(align.getAlignment());
        }

        /**
         * Clamps to 0..255 before sending the three-byte spacing command: -5 sends 0 and 300 sends
         * 255.
         */
        public void setCharRightSpacing(int right) {
            if (right < 0){right = 0;} else if (right > 255){right = 255;}
            printUnicode(new byte[] {0x1B, 0x20, (byte)(right & 0xFF)});
        }

        /**
         * The pixel feed amount uses the same clamp.
         */
        public void pixelLineFeed(int px) {
            if (px < 0){px = 0;} else if (px > 255){px = 255;}
            printUnicode(new byte[] {0x1B, 0x4A, (byte)(px & 0xFF)});
        }

        public void printLineFeed() {
            printUnicode(PrinterCommands.LINE_FEED);
        }

        /**
         * Not clamped; only the low byte is kept, so 300 becomes 44, and it is stored into the
         * SET_LINE_SPACING array before that array is sent.
         */
        public void setLineSpacing(int space) {
            PrinterCommands.SET_LINE_SPACING[2] = (byte)(space & 0xFF);
            printUnicode(PrinterCommands.SET_LINE_SPACING);
        }

        public void setBold(boolean enable) {
            printUnicode(enable ? PrinterCommands.BOLD_ON : PrinterCommands.BOLD_OFF);
        }

        public void feedPaper(int lines) {
            for (int i = 0; i < lines; i++) {
                addNewLine();
            }
        }

        /**
         * Applies the ICU compound transform in CYRILLIC_TO_LATIN (conversion to Latin,
         * decomposition, then reduction to ASCII), creating an instance on every call.
         */
        private String transliterate(String source) {
            return Transliterator.getInstance(BluetoothPrinter.CYRILLIC_TO_LATIN).transliterate(source);
        }

        /**
         * Each char becomes one byte holding its low eight bits: 233 minus 256 is -23, stored as
         * 0xE9.
         */
        public byte[] convertExtendedAscii(String str) {
            int ln = str.length(), i, c;
            byte[] sb = new byte[ln];

            for (i = 0; i < ln; i++) {
                c = str.charAt(i);

                if(c >= 127){
                    c -= 256;
                }

                sb[i] = (byte) c;
            }

            return sb;
        }

        /**
         * Encodes and decodes the text with the named charset before returning its bytes; an
         * unmappable character makes the encoder throw CharacterCodingException.
         */
        private byte[] decodeText(String stringText, String charsetName) throws CharacterCodingException, UnsupportedEncodingException {
            Charset charset = Charset.forName(charsetName);
            CharsetDecoder decoder = charset.newDecoder();
            CharsetEncoder encoder = charset.newEncoder();

            CharBuffer charBuffer = decoder.decode(encoder.encode(CharBuffer.wrap(stringText)));
            return charBuffer.toString().getBytes(charsetName);
        }

        /**
         * Only flushes; the stream stays open until BluetoothPrinter.finish.
         */
        public void finish() {
            try {
                btOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the blocking connect off the main thread and reports the result through onPostExecute.
     */
    private static class ConnectTask extends AsyncTask<BluetoothDevice, Void, BluetoothSocket> {
        private interface BtConnectListener {
            void onConnected(BluetoothSocket socket);
            void onFailed();
        }

        private BtConnectListener listener = null;
        private String METHOD = "createRfcommSocket";

        private ConnectTask(BtConnectListener listener) {
            this.listener = listener;
        }

        @Override
        protected BluetoothSocket doInBackground(BluetoothDevice... params) {
            // Uses the first service UUID the device reports; a device that reports none fails
            // without trying the fallback.
            BluetoothDevice device = params[0];
            BluetoothSocket socket = null;

            boolean result = false;

            ParcelUuid[] dUuids = device.getUuids();
            if (dUuids == null || dUuids.length == 0) {
                return null;
            }
            UUID uuid = dUuids[0].getUuid();

            try {
                socket = device.createRfcommSocketToServiceRecord(uuid);
                socket.connect();
                result = true;
            } catch (IOException e) {
                // The failed socket is closed before the retry so it does not stay open next to
                // the new one.
                try { if (socket != null) socket.close(); } catch (IOException ignored) {}
                // fall back to the hidden createRfcommSocket(int) on channel 1
                try {
                    socket = (BluetoothSocket) device.getClass().getMethod(METHOD, int.class).invoke(device, 1);
                    socket.connect();
                    result = true;
                }  catch (Exception ignored) {
                    try { if (socket != null) socket.close(); } catch (IOException closing) {}
                }
            }

            // A socket is returned only after a successful connect; on failure it has been closed,
            // and null leads to onFailed.
            return result ? socket : null;
        }

        @Override
        protected void onPostExecute(BluetoothSocket socket) {
            if (listener != null) {
                if (socket != null) {
                    listener.onConnected(socket);
                } else {
                    listener.onFailed();
                }
            }
        }
    }

    private BluetoothDevice mPrinter = null;
    private BluetoothSocket mSocket = null;
    /**
     * Taken once at construction; it is null on devices without Bluetooth.
     */
    private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private Commands mCommands;

    public static final String CYRILLIC_TO_LATIN = "Any-Latin; NFD; Latin-Ascii";

    public BluetoothPrinter() {}

    public BluetoothPrinter(String address) throws Exception {
        this();
        changeDevice(address);
    }

    /**
     * getRemoteDevice throws IllegalArgumentException for a malformed address; a null or empty
     * address clears the device and throws.
     */
    public void changeDevice(String address) throws Exception {
        if (address != null && !address.isEmpty()) {
            mPrinter = mAdapter.getRemoteDevice(address);
        } else {
            mPrinter = null;
            throw new Exception("Device address empty/unknown");
        }
    }

    /**
     * With no device set, this returns without calling the listener. Each successful connect
     * replaces the stored socket and Commands. If the streams cannot be obtained, the listener
     * receives the IOException and the socket is closed.
     */
    public void connectPrinter(PrinterConnectListener listener) {
        if (mPrinter != null) {
            new ConnectTask(new ConnectTask.BtConnectListener() {
                @Override
                public void onConnected(BluetoothSocket socket) {
                    mSocket = socket;
                    try {
                        mCommands = new BluetoothPrinter.Commands(socket.getOutputStream());
                        listener.onConnected(mCommands, socket.getInputStream());
                    } catch (IOException e) {
                        listener.onFailed(e);
                        finish();
                    }
                }

                @Override
                public void onFailed() {
                    listener.onFailed(new Exception("Can't init Bluetooth socket, device unavailable"));
                }
            }).execute(mPrinter);
        }
    }

    public boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    /**
     * Closes the Commands stream, empties its buffer and closes the socket; setting mSocket to
     * null makes a second call do nothing.
     */
    public void finish() {
        if (mSocket != null) {
            try {
                // no Commands yet when the first connection's stream could not be had
                if (mCommands != null) {
                    mCommands.btOutputStream.close();
                    mCommands.clearBuffer();
                }
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            mSocket = null;
        }
    }

    public BluetoothSocket getSocket() {
        return mSocket;
    }

    public BluetoothDevice getDevice() {
        return mPrinter;
    }

    /**
     * The first entry is a placeholder named defaultText with an empty MAC, followed by every
     * bonded device.
     */
    public List<BondedDevice> getDevices(String defaultText) {
        List<BondedDevice> devices = new ArrayList<>();
        devices.add(new BondedDevice(defaultText));

        for (BluetoothDevice device: mAdapter.getBondedDevices()) {
            devices.add(new BondedDevice(device.getName(), device.getAddress()));
        }

        return devices;
    }
}
