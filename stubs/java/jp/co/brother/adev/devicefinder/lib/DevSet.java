/*
 * Stand-in for the outside device-finder library's DevSet: one device that answered a discovery
 * request. Written here from its callers.
 */
package jp.co.brother.adev.devicefinder.lib;

public class DevSet {

    private final String mIp;

    DevSet(String ip) {
        mIp = ip;
    }

    public String getIp() {
        return mIp;
    }
}
