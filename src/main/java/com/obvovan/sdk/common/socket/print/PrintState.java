package com.obvovan.sdk.common.socket.print;

/**
 * The status a print job reports: success, or why it failed.
 */
public enum PrintState {
    /**
     * Success is the only state that is not an error.
     */
    Success,
    ErrorPrintConnectionFailure,
    ErrorPrintNoSupportedParameter,
    ErrorESConnectionFailure,
    ErrorESOverHeat,
    ErrorESNoSdCard,
    ErrorESOutOfMemory,
    ErrorESPaperEmpty,
    ErrorESNoDefine
}
