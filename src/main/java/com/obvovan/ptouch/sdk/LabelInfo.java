package com.obvovan.ptouch.sdk;

import android.util.Log;

/**
 * Label information class
 */
public class LabelInfo {
    /**
     * label name index
     */
    public int labelNameIndex = -1;
    /**
     * cut on each label
     */
    public boolean isAutoCut = true;
    /**
     * cut the end only
     */
    public boolean isEndCut = true;
    /**
     * print with half cut
     */
    public boolean isHalfCut = false;
    /**
     * print with special tape
     */
    public boolean isSpecialTape = false;
    /**
     * print with cut marks
     */
    public boolean isCutMark = false;
    /**
     * color of label
     */
    public LabelColor labelColor = LabelColor.UNSUPPORT;
    /**
     * font color of label
     */
    public LabelColor labelFontColor = LabelColor.UNSUPPORT;
    /**
     * type of label
     */
    public int labelType = -1;

    /**
     * Defined const value for QL product
     */
    public enum QL1100 {
        /**
         * QL-1100 Label width(pictograms):17mm Height(pictograms): 54mm
         */
        W17H54(1),
        /**
         * QL-1100 Label width(pictograms):17mm Height(pictograms): 87mm
         */
        W17H87(2),
        /**
         * QL-1100 Label width(pictograms):23mm Height(pictograms): 23mm
         */
        W23H23(3),
        /**
         * QL-1100 Label width(pictograms):29mm Height(pictograms): 42mm
         */
        W29H42(4),
        /**
         * QL-1100 Label width(pictograms):29mm Height(pictograms): 90mm
         */
        W29H90(5),
        /**
         * QL-1100 Label width(pictograms):38mm Height(pictograms): 90mm
         */
        W38H90(6),
        /**
         * QL-1100 Label width(pictograms):39mm Height(pictograms): 48mm
         */
        W39H48(7),
        /**
         * QL-1100 Label width(pictograms):52mm Height(pictograms): 29mm
         */
        W52H29(8),
        /**
         * QL-1100 Label width(pictograms):62mm Height(pictograms): 29mm
         */
        W62H29(9),
        /**
         * QL-1100 Label width(pictograms):62mm Height(pictograms): 100mm
         */
        W62H100(10),
        /**
         * QL-1100 Continuous width:12mm
         */
        W12(11),
        /**
         * QL-1100 Continuous width:29mm
         */
        W29(12),
        /**
         * QL-1100 Continuous width:38mm
         */
        W38(13),
        /**
         * QL-1100 Continuous width:50mm
         */
        W50(14),
        /**
         * QL-1100 Continuous width:54mm
         */
        W54(15),
        /**
         * QL-1100 Continuous width:62mm
         */
        W62(16),
        /**
         * QL-1100 Label width(pictograms):60mm Height(pictograms): 86mm
         */
        W60H86(17),
        /**
         * QL-1100 Continuous width:102mm
         */
        W102(40),
        /**
         * QL-1100 Label width(pictograms):102mm Height(pictograms): 51mm
         */
        W102H51(41),
        /**
         * QL-1100 Label width(pictograms):102mm Height(pictograms): 152mm
         */
        W102H152(48),
        /**
         * QL-1100 Continuous width:103mm
         */
        W103(49),
        /**
         * QL-1100 Label width(pictograms):103mm Height(pictograms): 164mm
         */
        W103H164(50),

        /**
         * no defined field
         */
        UNSUPPORT(255);

        /**
         * Wire id used by the printer, not the ordinal. Ids need not be contiguous: 17 jumps to 40
         * here.
         */
        int mId;

        QL1100(int id) {
            mId = id;
        }

        /**
         * Linear scan over all constants. An unknown id is logged and mapped to UNSUPPORT, never
         * null.
         */
        public static QL1100 valueFromID(int id) {
            for (QL1100 item : QL1100.values()) {
                if (item.getId() == id) {
                    return item;
                }
            }
            Log.d("Brother Print SDK", "no such enum object for the id: " + id);
            return UNSUPPORT;
        }

        /**
         * Looks up by position in values(), so inserting or reordering constants changes which id
         * an index returns. A negative or too-large index returns 255.
         */
        public static int getId(int index) {
            QL1100[] ql1100List = QL1100.values();
            if(index>=0 && ql1100List.length> index)
                return ql1100List[index].getId();
            else
                return UNSUPPORT.getId();
        }

        public int getId() {
            return mId;
        }

    }

    /**
     * Defined const value for QL product
     */
    public enum QL1115 {
        /**
         * QL-1115NWB Label width(pictograms):17mm Height(pictograms): 54mm
         */
        W17H54(1),
        /**
         * QL-1115NWB Label width(pictograms):17mm Height(pictograms): 87mm
         */
        W17H87(2),
        /**
         * QL-1115NWB Label width(pictograms):23mm Height(pictograms): 23mm
         */
        W23H23(3),
        /**
         * QL-1115NWB Label width(pictograms):29mm Height(pictograms): 42mm
         */
        W29H42(4),
        /**
         * QL-1115NWB Label width(pictograms):29mm Height(pictograms): 90mm
         */
        W29H90(5),
        /**
         * QL-1115NWB Label width(pictograms):38mm Height(pictograms): 90mm
         */
        W38H90(6),
        /**
         * QL-1115NWB Label width(pictograms):39mm Height(pictograms): 48mm
         */
        W39H48(7),
        /**
         * QL-1115NWB Label width(pictograms):52mm Height(pictograms): 29mm
         */
        W52H29(8),
        /**
         * QL-1115NWB Label width(pictograms):62mm Height(pictograms): 29mm
         */
        W62H29(9),
        /**
         * QL-1115NWB Label width(pictograms):62mm Height(pictograms): 100mm
         */
        W62H100(10),
        /**
         * QL-1115NWB Continuous width:12mm
         */
        W12(11),
        /**
         * QL-1115NWB Continuous width:29mm
         */
        W29(12),
        /**
         * QL-1115NWB Continuous width:38mm
         */
        W38(13),
        /**
         * QL-1115NWB Continuous width:50mm
         */
        W50(14),
        /**
         * QL-1115NWB Continuous width:54mm
         */
        W54(15),
        /**
         * QL-1115NWB Continuous width:62mm
         */
        W62(16),
        /**
         * QL-1115NWB Label width(pictograms):60mm Height(pictograms): 86mm
         */
        W60H86(17),
        /**
         * QL-1115NWB Continuous width:102mm
         */
        W102(40),
        /**
         * QL-1115NWB Label width(pictograms):102mm Height(pictograms): 51mm
         */
        W102H51(41),
        /**
         * QL-1115NWB Label width(pictograms):102mm Height(pictograms): 152mm
         */
        W102H152(48),
        /**
         * QL-1115NWB Continuous width:103mm
         */
        W103(49),
        /**
         * QL-1115NWB Label width(pictograms):103mm Height(pictograms): 164mm
         */
        W103H164(50),
        /**
         * QL-1115NWB Label width(pictograms):90mm Height(pictograms): -
         */
        DT_W90(51),
        /**
         * QL-1115NWB Label width(pictograms):102mm Height(pictograms): -
         */
        DT_W102(52),
        /**
         * QL-1115NWB Label width(pictograms):102mm Height(pictograms): 51mm
         */
        DT_W102H51(53),
        /**
         * QL-1115NWB Label width(pictograms):102mm Height(pictograms): 152mm
         */
        DT_W102H152(54),
        /**
         * undefined
         */
        UNSUPPORT(255);

        /**
         * Same ids as QL1100 for shared sizes, plus 51 to 54 for the DT_ entries.
         */
        int mId;

        QL1115(int id) {
            mId = id;
        }

        /**
         * Unknown ids are logged and become UNSUPPORT, never null.
         */
        public static QL1115 valueFromID(int id) {
            for (QL1115 item : QL1115.values()) {
                if (item.getId() == id) {
                    return item;
                }
            }
            Log.d("Brother Print SDK", "no such enum object for the id: " + id);
            return UNSUPPORT;
        }

        /**
         * Index is the declaration position; reordering constants shifts the result. Out of range
         * gives 255.
         */
        public static int getId(int index) {
            QL1115[] ql1115List = QL1115.values();
            if(index>=0 && ql1115List.length> index)
                return ql1115List[index].getId();
            else
                return UNSUPPORT.getId();
        }

        public int getId() {
            return mId;
        }

    }

    /**
     * Defined const value for QL product
     */
    public enum QL700 {
        /**
         * QL-700 Label width(pictograms):17mm Height(pictograms): 54mm
         */
        W17H54(1),
        /**
         * QL-700 Label width(pictograms):17mm Height(pictograms): 87mm
         */
        W17H87(2),
        /**
         * QL-700 Label width(pictograms):23mm Height(pictograms): 23mm
         */
        W23H23(3),
        /**
         * QL-700 Label width(pictograms):29mm Height(pictograms): 42mm
         */
        W29H42(4),
        /**
         * QL-700 Label width(pictograms):29mm Height(pictograms): 90mm
         */
        W29H90(5),
        /**
         * QL-700 Label width(pictograms):38mm Height(pictograms): 90mm
         */
        W38H90(6),
        /**
         * QL-700 Label width(pictograms):39mm Height(pictograms): 48mm
         */
        W39H48(7),
        /**
         * QL-700 Label width(pictograms):52mm Height(pictograms): 29mm
         */
        W52H29(8),
        /**
         * QL-700 Label width(pictograms):62mm Height(pictograms): 29mm
         */
        W62H29(9),
        /**
         * QL-700 Label width(pictograms):62mm Height(pictograms): 100mm
         */
        W62H100(10),
        /**
         * QL-700 Continuous width:12mm
         */
        W12(11),
        /**
         * QL-700 Continuous width:29mm
         */
        W29(12),
        /**
         * QL-700 Continuous width:38mm
         */
        W38(13),
        /**
         * QL-700 Continuous width:50mm
         */
        W50(14),
        /**
         * QL-700 Continuous width:54mm
         */
        W54(15),
        /**
         * QL-700 Continuous width:62mm
         */
        W62(16),
        /**
         * QL-700 Label width(pictograms):60mm Height(pictograms): 86mm
         */
        W60H86(17),
        /**
         * QL-700 W62mm×RB
         */
        W62RB(38),
        /**
         * QL-700 W54mm×H29mm
         */
        W54H29(39),
        /**
         * undefined
         */
        UNSUPPORT(255);

        /**
         * Shares ids 1 to 17 with the other QL enums; 38 and 39 exist only here.
         */
        int mId;

        QL700(int id) {
            mId = id;
        }

        /**
         * Unknown ids are logged and become UNSUPPORT.
         */
        public static QL700 valueFromID(int id) {
            for (QL700 item : QL700.values()) {
                if (item.getId() == id) {
                    return item;
                }
            }
            Log.d("Brother Print SDK", "no such enum object for the id: " + id);
            return UNSUPPORT;
        }

        /**
         * Position-based, like the other getId(int). For example, index 0 gives 1 and index 20
         * gives 255.
         */
        public static int getId(int index) {
            QL700[] ql700List = QL700.values();
            if(index>=0 && ql700List.length> index)
                return ql700List[index].getId();
            else
                return UNSUPPORT.getId();
        }

        public int getId() {
            return mId;
        }

    }

    /**
     * Defined const value for PT product
     * this additional to PT to compatible legacy pt device
     */
    public enum PT3 {
        /**
         * PT Continuous width
         */
        W3_5(18),
        /**
         * PT Continuous width
         */
        W6(19),
        /**
         * PT Continuous width
         */
        W9(20),
        /**
         * PT-1010 Continuous width:12mm
         */
        W12(11),
        /**
         * undefined
         */
        UNSUPPORT(255);

        /**
         * W12 uses id 11, the same as PT.W12 and the QL continuous 12mm entry, so ids are unique
         * only within one enum.
         */
        int mId;

        PT3(int id) {
            mId = id;
        }

        /**
         * Unknown ids are logged and become UNSUPPORT.
         */
        public static PT3 valueFromID(int id) {
            for (PT3 item : PT3.values()) {
                if (item.getId() == id) {
                    return item;
                }
            }
            Log.d("Brother Print SDK", "no such enum object for the id: " + id);
            return UNSUPPORT;
        }

        /**
         * Index 3 maps to W12 (11) because constants are declared out of id order.
         */
        public static int getId(int index) {
            PT3[] ptList = PT3.values();
            if(index>=0 && ptList.length> index)
                return ptList[index].getId();
            else
                return UNSUPPORT.getId();
        }

        /**
         * Package-private, unlike getId() in the other enums.
         */
        int getId() {
            return mId;
        }
    }

    /**
     * Defined const value for PT product
     */
    public enum PT {
        /**
         * PT Continuous width
         */
        W3_5(18),
        /**
         * PT Continuous width
         */
        W6(19),
        /**
         * PT Continuous width
         */
        W9(20),
        /**
         * PT Continuous width
         */
        W12(11),
        /**
         * PT Continuous width
         */
        W18(21),
        /**
         * PT Continuous width
         */
        W24(22),
        /**
         * PT Continuous width, high Resolution
         */
        HS_W6(23),
        /**
         * PT Continuous width, high Resolution
         */
        HS_W9(24),
        /**
         * PT Continuous width, high Resolution
         */
        HS_W12(25),
        /**
         * PT Continuous width, high Resolution
         */
        HS_W18(26),
        /**
         * PT Continuous width, high Resolution
         */
        HS_W24(27),
        /**
         * PT Continuous width
         */
        W36(28),
        /**
         * PT Continuous width, flexible tape
         */
        R6_5(29),
        /**
         * PT Continuous width, flexible tape
         */
        R6_0(31),
        /**
         * PT Continuous width, flexible tape
         */
        R5_0(32),
        /**
         * PT Continuous width, flexible tape
         */
        R4_0(33),
        /**
         * PT Continuous width, flexible tape
         */
        R3_5(34),
        /**
         * PT Continuous width, flexible tape
         */
        R3_0(35),
        /**
         * PT Continuous width, flexible tape
         */
        R2_5(36),
        /**
         * PT Sheet, flexible tape
         */
        FLE_W21H45(37),
        /**
         * undefined
         */
        UNSUPPORT(255);

        /**
         * Ids are not sorted by declaration order, and 30 is unused.
         */
        int mId;

        PT(int id) {
            mId = id;
        }

        /**
         * Unknown ids are logged and become UNSUPPORT.
         */
        public static PT valueFromID(int id) {
            for (PT item : PT.values()) {
                if (item.getId() == id) {
                    return item;
                }
            }
            Log.d("Brother Print SDK", "no such enum object for the id: " + id);
            return UNSUPPORT;
        }

        /**
         * Position-based lookup: index 3 gives 11, not 21.
         */
        public static int getId(int index) {
            PT[] ptList = PT.values();
            if(index >= 0 && ptList.length> index)
                return ptList[index].getId();
            else
                return UNSUPPORT.getId();
        }

        public int getId() {
            return mId;
        }

    }

    /**
     * represent label color
     */
    public enum LabelColor {
        /**
         * White color
         */
        WHITE(1),
        /**
         * other colors
         */
        OTHERS(2),
        /**
         * white text on clear background color
         */
        CLEAR(3),
        /**
         * red text on white background color
         */
        RED(4),
        /**
         * blue text on white background color
         */
        BLUE(5),
        /**
         * yellow text on white background color
         */
        YELLOW(6),
        /**
         * green text on white background color
         */
        GREEN(7),
        /**
         * black background color
         */
        BLACK(8),
        /**
         * clear text on white background color
         */
        CLEAR_WHITE(9),
        /**
         * gold text on black background color
         */
        GOLD(10),
        /**
         * Gold premium
         */
        GOLD_PREMIUM(11),
        /**
         * Silver premium
         */
        SILVER_PREMIUM(12),
        /**
         * other premium colors
         */
        OTHERS_PREMIUM(13),
        /**
         * masking tape
         */
        OTHERS_MASKING(14),
        /**
         * TZe Matte white color
         */
        MATTE_WHITE(32),
        /**
         * TZe Matte clear color
         */
        MATTE_CLEAR(33),
        /**
         * TZe Matte silver color
         */
        MATTE_SILVER(34),
        /**
         * TZe Satin gold color
         */
        SATIN_GOLD(35),
        /**
         * TZe Satin silver color
         */
        SATIN_SILVER(36),
        /**
         * TZe Blue-White
         */
        BLUE_WHITE(48),
        /**
         * TZe Red-White
         */
        RED_WHITE(49),
        /**
         * TZe Fluorescent orange color
         */
        FLUORESCENT_ORANGE(64),
        /**
         * TZe Fluorescent yellow color
         */
        FLUORESCENT_YELLOW(65),
        /**
         * TZe Berry-Pink color
         */
        BERRY_PINK(80),
        /**
         * TZe Light-Gray color
         */
        LIGHT_GRAY(81),
        /**
         * TZe Lime-Green color
         */
        LIME_GREEN(82),
        /**
         * TZe Fabric-Yellow
         */
        FABRIC_YELLOW(96),
        /**
         * TZe Fabric-Pink
         */
        FABRIC_PINK(97),
        /**
         * TZe Fabric-Blue
         */
        FABRIC_BLUE(98),
        /**
         * TZe White heat shrink tube(HSe)
         */
        TUBE_WHITE(112),
        /**
         * TZe Self-adhesive white
         */
        SELF_WHITE(128),
        /**
         * TZe White flex id tape
         */
        FLEXIBLE_WHITE(144),
        /**
         * TZe Yellow flex id tape
         */
        FLEXIBLE_YELLOW(145),
        /**
         * TZe CLEANING tape
         */
        CLEANING(240),
        /**
         * TZe STENCIL tape
         */
        STENCIL(241),
        /**
         * TZe-FA3(**) Pastel-Purple
         */
        PASTEL_PURPLE(37),
        /**
         * TZe-FA3(**) Navy-Blue
         */
        NAVY_BLUE(83),
        /**
         * TZe-FA3(**) Wine-Red
         */
        WINE_RED(84),
        /**
         * undefined
         */
        UNSUPPORT(255);

        /**
         * Ids are sparse and not declared in order (37, 83 and 84 come last), so always look
         * colours up by id.
         */
        int mId;

        LabelColor(int id) {
            mId = id;
        }

        /**
         * Used for the values setStatus reads back from the printer. An unknown colour is logged
         * and becomes UNSUPPORT, never null.
         */
        public static LabelColor valueFromID(int id) {
            for (LabelColor item : LabelColor.values()) {
                if (item.getId() == id) {
                    return item;
                }
            }
            Log.d("Brother Print SDK", "no such enum object for the id: " + id);
            return UNSUPPORT;
        }

        public int getId() {
            return mId;
        }
    }
}
