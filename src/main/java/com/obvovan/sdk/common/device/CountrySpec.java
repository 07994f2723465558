package com.obvovan.sdk.common.device;

/**
 * The country a connector is created for, by its ISO 3166-1 alpha-2 code ("" when unknown).
 */
public class CountrySpec {
    private final String mCode;

    private CountrySpec(String code) {
        mCode = code;
    }

    public static CountrySpec fromISO_3166_1_Alpha2(String code) {
        // A null code is stored as "", so mCode is never null. Codes are not checked.
        return new CountrySpec(code == null ? "" : code);
    }
}
