package com.obvovan.sdk.common.device.printer;

/**
 * Input trays, each with its name in the PJL SOURCETRAY setting.
 */
public enum PaperFeedingTray {
    AutoTray("AUTO"),
    MPTray("MPTRAY"),
    Tray1("TRAY1"),
    Tray2("TRAY2"),
    Tray3("TRAY3"),
    Tray4("TRAY4"),
    Tray5("TRAY5");

    public final String brpclCommand;

    PaperFeedingTray(String brpclCommand) {
        this.brpclCommand = brpclCommand;
    }
}
