/*
 * Checks rules the app relies on. It checks which device layer DeviceFactory builds for a model
 * and the vendor libraries named in the "phone.libs" property, and that writeSign returns false
 * when the partition write fails. It also checks that fromHexString keeps or drops a leading zero
 * byte depending on the model, and that a 14-digit device id comes back from getImei with its
 * check digit. Each layer lookup clears the factory's cached layer first, so every case starts as
 * a new phone.
 */
package com.teltario.unlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.teltario.unlock.crypto.DeviceInfoUtils;
import com.teltario.unlock.device.A66;
import com.teltario.unlock.device.Device;
import com.teltario.unlock.device.DeviceFactory;
import com.teltario.unlock.device.Macallan;
import com.teltario.unlock.exception.IllegalDeviceException;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The rules the jobs rest on: which device layer a phone gets, and the identifiers sent. */
public class DeviceRulesTest extends PhoneTest {

    /**
     * The cache is cleared before the model and library list are set because the factory keeps the
     * layer it first built. An unsupported model makes the factory throw IllegalDeviceException,
     * which is returned as null so a case can assert on it.
     */
    private static Class<?> layerFor(String device, String libs) throws Exception {
        forgetDeviceLayer();
        ShadowBuild.setDevice(device);
        System.setProperty("phone.libs", libs);
        try {
            return DeviceFactory.getDeviceLayer(RuntimeEnvironment.getApplication()).getClass();
        } catch (IllegalDeviceException e) {
            return null;
        }
    }

    @Test
    public void aModelGetsItsLayerOnlyWithItsVendorLibrary() throws Exception {
        assertEquals(A66.class, layerFor("PadFone", "A66"));
        assertEquals(Device.class, layerFor("PadFone", "unlock"));
        // PadFone gets no layer without a listed library, yet K00C gets Macallan with the same
        // empty list.
        assertEquals(null, layerFor("PadFone", ""));
        assertEquals(Macallan.class, layerFor("K00C", ""));
    }

    @Test
    public void aPartitionWriteThatFailsIsReportedToTheUnlock() throws Exception {
        // Called only to make this a fresh K00C phone; the layer is then fetched with the
        // no-argument getDeviceLayer.
        layerFor("K00C", "");
        DeviceLayer layer = DeviceFactory.getDeviceLayer();
        // Both partition paths are pointed into the temporary folder, so the write lands in files
        // the test can measure.
        UnLockFlagAndReboot.MISC_PATH = new File(folder.getRoot(), "MSC").getPath();
        UnLockFlagAndReboot.USB_PATH = new File(folder.getRoot(), "USP").getPath();
        assertTrue(layer.writeSign("0a0b"));
        assertEquals(1088, new File(folder.getRoot(), "MSC").length());

        // The "by-name" folder is never created, so opening this path fails and writeSign has to
        // answer false.
        UnLockFlagAndReboot.MISC_PATH = new File(folder.getRoot(), "by-name/MSC").getPath();
        assertFalse(layer.writeSign("0a0b"));
    }

    @Test
    public void hexDecodingKeepsLeadingZerosOnlyOnThePairwiseModels() {
        ShadowBuild.setDevice("ASUS_T00I");
        // For "0001", ASUS_T00I keeps both bytes while the default Robolectric model yields only
        // 0x01.
        assertArrayEquals(new byte[] {0x00, 0x01}, UnLockFlagAndReboot.fromHexString("0001"));
        ShadowBuild.setDevice("robolectric");
        assertArrayEquals(new byte[] {0x01}, UnLockFlagAndReboot.fromHexString("0001"));
    }

    @Test
    public void aFourteenDigitImeiGetsItsCheckDigit() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setDeviceId(0, "49015420323751");
        // The expected 8 is the Luhn check digit: doubling every second digit of 49015420323751
        // and summing digits gives 52, and (10 - 2) % 10 = 8.
        assertEquals("490154203237518", new DeviceInfoUtils().getImei(RuntimeEnvironment.getApplication()));
    }
}
