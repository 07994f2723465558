package com.obvovan.sdk.common.device.printer;

/**
 * Output trays, each with its name in the PJL OUTBIN setting.
 */
public enum PaperEjectionTray {
    /**
     * Unknown is the only constant without a tray name.
     */
    Unknown(""),
    Auto_Output("AUTO"),
    Tray1_Output("TRAY1"),
    Mailbox1_Output("MAILBOX1"),
    Mailbox2_Output("MAILBOX2"),
    Mailbox3_Output("MAILBOX3"),
    Mailbox4_Output("MAILBOX4"),
    Mailbox5_Output("MAILBOX5"),
    Mx_Stacker("STACKER"),
    Mx_Sorter("SORTER"),
    SFL("SFL");

    public final String pclCommand;

    PaperEjectionTray(String pclCommand) {
        this.pclCommand = pclCommand;
    }
}
