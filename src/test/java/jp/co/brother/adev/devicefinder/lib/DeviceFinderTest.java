package jp.co.brother.adev.devicefinder.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Vector;

public class DeviceFinderTest {

    private static final byte[] MAC = {0x00, (byte) 0x80, 0x77, 0x31, 0x01, 0x07};

    private SnmpTestAgent mAgent;

    @Before
    public void setUp() throws Exception {
        mAgent = new SnmpTestAgent("127.0.0.1", "Brother QL-820NWB", MAC);
    }

    @After
    public void tearDown() throws Exception {
        mAgent.stop();
    }

    @Test
    public void getMibValueFormatsTextAndBytesAndIsEmptyWithoutAnswer() {
        DeviceFinder finder = new DeviceFinder();
        assertEquals("Brother QL-820NWB", finder.getMibValue("127.0.0.1", SnmpTestAgent.MODEL_OID));
        assertEquals("0x00:80:77:31:01:07", finder.getMibValue("127.0.0.1", SnmpTestAgent.MAC_OID));
        assertEquals("", finder.getMibValue("127.0.0.1", "1.3.6.1.2.1.1.6.0"));

        finder.setSendingCount(1);
        finder.setTimeoutTime(300);
        assertEquals("", finder.getMibValue("127.0.0.9", SnmpTestAgent.MODEL_OID));
    }

    @Test
    public void discoverDeviceMacAddressKeepsOnlyTheMatchingDevice() {
        DeviceFinder finder = new DeviceFinder();
        Vector<DevSet> found = finder.discoverDeviceMacAddress("00:80:77:31:01:07", false);
        assertTrue(found.size() > 0);
        assertEquals("127.0.0.1", found.get(0).getIp());

        assertEquals(0, finder.discoverDeviceMacAddress("00:80:77:31:01:08", false).size());
    }
}
