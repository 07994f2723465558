package com.obvovan.sdk.common.device;

/**
 * Paper sizes, each with its width and height in thousandths of an inch as the print framework
 * gives them (receipt and label sizes: tape width by length).
 */
public enum MediaSize {
    /**
     * Undefined takes Letter's size, so code that reads its size still gets a real page.
     */
    Undefined(8500, 11000),
    Letter(8500, 11000),
    Legal(8500, 14000),
    A3(11690, 16540),
    A4(8270, 11690),
    A5(5830, 8270),
    A6(4130, 5830),
    B4(9840, 13900),
    B5(6930, 9840),
    B6(4920, 6930),
    JISB4(10120, 14330),
    JISB5(7170, 10120),
    Ledger(11000, 17000),
    Hagaki(3940, 5830),
    Index4x6(4000, 6000),
    PhotoL(3500, 5000),
    Photo2L(5000, 7000),
    CDLabel(4720, 4720),
    /**
     * Roll sizes use 39370 thousandths, i.e. one metre, or 39.37 inches, of length.
     */
    Receipt2InBy1M(1850, 39370),
    Receipt2InA4(1850, 2617),
    Receipt58MmBy1m(2125, 39370),
    Receipt58MmA4(2125, 3006),
    Receipt102MmByA4(4000, 5656),
    Receipt102MmBy152Mm(4000, 6000),
    Receipt102MmBy102Mm(4000, 4000),
    /**
     * Some receipt sizes are wider than they are long, e.g. 4000 by 3000.
     */
    Receipt102MmBy76Mm(4000, 3000),
    Receipt102MmBy50Mm(4000, 1960),
    Receipt102MmBy26Mm(4000, 1007),
    Receipt102MmBy1M(4000, 39370),
    Receipt17MmBy54Mm(669, 2126),
    Receipt29MmBy90mm(1141, 3543),
    Receipt29MmBy1m(1141, 39370),
    Receipt38MmBy90Mm(1496, 3543),
    Receipt60MmBy86Mm(2362, 3386),
    Receipt62MmBy1m(2441, 39370),
    Receipt62MmBy29mm(2441, 1141),
    Receipt62MmBy100Mm(2441, 3937),
    Receipt103MmBy164Mm(4055, 6457),
    Receipt101MmBy152Mm(3976, 5984),
    Receipt103MmBy1m(4055, 39370);

    /**
     * Size in inches.
     */
    public final double width;

    public final double height;

    MediaSize(int widthMils, int heightMils) {
        // Dividing by 1000.0 rather than 1000 keeps the fraction: 8270 gives 8.27, not 8.
        width = widthMils / 1000.0;
        height = heightMils / 1000.0;
    }
}
