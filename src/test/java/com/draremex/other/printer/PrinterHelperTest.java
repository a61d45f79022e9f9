package com.draremex.other.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrinterHelperTest {

    private static final String MAC = "00:11:22:33:44:55";

    @Test
    public void receiptTemplateBecomesEscPosBytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("bluetooth_printer", true).putString("bluetooth_mac", MAC).commit();
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(printer).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});

        // the printer is connected at once instead of on a background thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new PrinterHelper(app).getPrintOrder("%ca%%lb%Чек %id_order%\n%ra%%mb%%price%%dl%",
                "7", "", 0, 0, 150.5, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        byte[] lineStart = {0x1B, 0x40, 0x1B, 0x61, 0, 0x1B, 0x74, 17};
        expected.write(new byte[]{0x1B, 0x40});
        expected.write(lineStart);
        expected.write(new byte[]{0x1B, 0x61, 1, 0x1B, 0x21, 0x38});
        expected.write("Чек 7".getBytes("CP866"));
        expected.write(new byte[]{0x1B, 0x21, 0, 0x1B, 0x21, 0, 0x0A});
        expected.write(lineStart);
        expected.write(new byte[]{0x1B, 0x61, 2, 0x1B, 0x21, 0x28});
        expected.write("150.5".getBytes());
        expected.write(new byte[]{0x1B, 0x21, 0, 0x1D, 0x56, 0x42, 0, 0x1B, 0x21, 0, 0x0A, 0x0A, 0x0A});
        assertArrayEquals(expected.toByteArray(), readAll(shadowOf(printer.createRfcommSocketToServiceRecord(null)).getOutputStreamSink()));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
