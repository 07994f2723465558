/*
 * Under Robolectric, registers two USB devices with the shadow UsbManager, runs the PJ and then
 * the RJ series USB discovery against it, and checks that each reports its printer and that the
 * connector it creates resolves to the matching model constant. attach builds and registers a
 * device; discover runs one discovery until two distinct model names are reported, then stops it.
 */
package com.obvovan.sdk.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.esprint.PJModel;
import com.obvovan.sdk.esprint.RJModel;
import com.obvovan.sdk.usb.discovery.PJSeriesUsbConnectorDiscovery;
import com.obvovan.sdk.usb.discovery.RJSeriesUsbConnectorDiscovery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UsbDiscoveryTest {

    /**
     * Vendor id 0x04F9 with the given product id and name, no configurations and a fixed serial;
     * build needs an IUsbSerialReader, so a null proxy is passed, and the true flag registers the
     * device as already permitted.
     */
    static UsbDevice attach(UsbManager usbManager, String name, int productId, String productName) {
        UsbDevice device = new UsbDevice.Builder(name, 0x04F9, productId, 0, 0, 0, "Brother", productName, "1.00",
                new UsbConfiguration[0], "000000000001", false, false, false, false, false).build(ReflectionHelpers.createNullProxy(IUsbSerialReader.class));
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /**
     * Because the latch counts two distinct model names, the discovery passed in must report both
     * attached devices within ten seconds, not only the one of its own series.
     */
    private static Map<String, ConnectorDescriptor> discover(ConnectorManager discovery) throws InterruptedException {
        Map<String, ConnectorDescriptor> reported = new HashMap<>();
        CountDownLatch bothReported = new CountDownLatch(2);
        discovery.startDiscover(descriptor -> {
            // Reports are guarded because the callback may run on a thread other than the test's.
            synchronized (reported) {
                // put returns null only the first time a model name is seen, so a device reported
                // again does not count down twice.
                if (reported.put(descriptor.getModelName(), descriptor) == null) {
                    bothReported.countDown();
                }
            }
        });
        // On timeout the assert fails before stopDiscover is reached.
        assertTrue(bothReported.await(10, TimeUnit.SECONDS));
        discovery.stopDiscover();
        return reported;
    }

    @Test
    public void usbDiscoveriesReportTheAttachedPjAndRjPrinters() throws Exception {
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        attach(usbManager, "/dev/bus/usb/001/002", 0x2061, "PJ-763");
        attach(usbManager, "/dev/bus/usb/001/003", 0x20C1, "RJ-4250WB");

        // get gives null when no report carried that model name, and createConnector on it would
        // then throw.
        ConnectorDescriptor pj = discover(new PJSeriesUsbConnectorDiscovery(usbManager)).get("PJ-763");
        PJSeriesUsbConnector pjConnector = (PJSeriesUsbConnector) pj.createConnector(CountrySpec.fromISO_3166_1_Alpha2("JP"));
        // The product id 0x2061 given at attach is expected to resolve to PJ_763.
        assertEquals(PJModel.PJ_763, pjConnector.getPJPrinter().model);

        ConnectorDescriptor rj = discover(new RJSeriesUsbConnectorDiscovery(usbManager)).get("RJ-4250WB");
        RJSeriesUsbConnector rjConnector = (RJSeriesUsbConnector) rj.createConnector(CountrySpec.fromISO_3166_1_Alpha2("JP"));
        assertEquals(RJModel.RJ_4250WB, rjConnector.getRJPrinter().model);
    }
}
