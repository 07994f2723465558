package com.obvovan.ptouch.sdk;

public class BluetoothPreference {
    protected AuthMode authMode;
    /** Enable or disable SSP(Secure Simple pairing) command setting. default:NOCHANGE */
    public SSP enableSsp;
    /** Setting printer power save mode command setting default:NOCHANGE */
    public PowerSaveMode powerMode;

    public BluetoothPreference() {
        authMode = AuthMode.AUTH_NO_ENC_NO;

        enableSsp = SSP.NOCHANGE;
        powerMode = PowerSaveMode.NOCHANGE;
    }

    public enum SSP {
        /** Enable SSP(Secure Simple pairing). */
        ENABLE(0x30),
        /** Disable SSP(Secure simple pairing). */
        DISABLE(0x31),
        /** Do not change the settings. */
        NOCHANGE(0xff);

        private final int command;

        SSP(int command) {
            this.command = command;
        }

        public static SSP getSsp(int cmd) {
            for (SSP ssp : values()) {
                if (ssp.getCommand() == cmd) {
                    return ssp;
                }
            }
            return NOCHANGE;
        }

        public int getCommand() {
            return this.command;
        }
    }

    public enum PowerSaveMode {
        /** Connection mode. */
        CONNECTION_MODE(0x00),
        /** Standard mode. */
        STANDARD_MODE(0x01),
        /** Eco mode. */
        ECO_MODE(0x02),
        /** Older form of CONNECTION_MODE. */
        PRE_CONNECTION_MODE(0x03),
        /** Older form of STANDARD_MODE. */
        PRE_STANDARD_MODE(0x04),
        /** Older form of ECO_MODE. */
        PRE_ECO_MODE(0x05),
        /** Do not change the settings. */
        NOCHANGE(0xff);

        private final int command;

        PowerSaveMode(int command) {
            this.command = command;
        }

        public static PowerSaveMode getPowerSaveMode(int cmd) {
            for (PowerSaveMode mode : values()) {
                if (mode.getCommand() == cmd) {
                    return mode;
                }
            }
            return NOCHANGE;
        }

        public int getCommand() {
            return this.command;
        }
    }

    /**
     * Secure Simple pairing
     */
    public enum AuthMode {
        AUTH_NO_ENC_NO(0x00),
        AUTH_OFF_ENC_OFF(0x30),
        AUTH_ON_ENC_OFF(0x32),
        AUTH_ON_ENC_ON(0x33),
        NOCHANGE(0xff);

        private final int command;

        AuthMode(int command) {
            this.command = command;
        }

        public static AuthMode getAuthMode(int cmd) {
            for (AuthMode mode : values()) {
                if (mode.getCommand() == cmd) {
                    return mode;
                }
            }
            return NOCHANGE;
        }

        public int getCommand() {
            return this.command;
        }
    }
}
