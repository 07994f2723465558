package com.obvovan.ptouch.sdk;

import android.util.Log;

public class PrinterInfo {

	public enum ErrorCode {
		/**
		 * No error
		 */
		ERROR_NONE(1),
		/**
		 * Not same model
		 */
		ERROR_NOT_SAME_MODEL(2),
		/**
		 * Printer not found
		 */
		ERROR_BROTHER_PRINTER_NOT_FOUND(3),
		/**
		 * Paper empty
		 */
		ERROR_PAPER_EMPTY(4),
		/**
		 * Battery empty
		 */
		ERROR_BATTERY_EMPTY(5),
		/**
		 * Communication error
		 */
		ERROR_COMMUNICATION_ERROR(6),
		/**
		 * Printer over heat
		 */
		ERROR_OVERHEAT(7),
		/**
		 * Paper jam
		 */
		ERROR_PAPER_JAM(8),
		/**
		 * High voltage adapter
		 */
		ERROR_HIGH_VOLTAGE_ADAPTER(9),
		/**
		 * Change cassette
		 */
		ERROR_CHANGE_CASSETTE(10),
		/**
		 * Feed or cassette empty
		 */
		ERROR_FEED_OR_CASSETTE_EMPTY(11),
		/**
		 * System error
		 */
		ERROR_SYSTEM_ERROR(12),
		/**
		 * No cassette
		 */
		ERROR_NO_CASSETTE(13),
		/**
		 * Wrong cassette
		 */
		ERROR_WRONG_CASSETTE_DIRECT(14),
		/**
		 * Create socket failed
		 */
		ERROR_CREATE_SOCKET_FAILED(15),
		/**
		 * Connect socket failed
		 */
		ERROR_CONNECT_SOCKET_FAILED(16),
		/**
		 * Get output stream failed
		 */
		ERROR_GET_OUTPUT_STREAM_FAILED(17),
		/**
		 * Get input stream failed
		 */
		ERROR_GET_INPUT_STREAM_FAILED(18),
		/**
		 * Close socket failed
		 */
		ERROR_CLOSE_SOCKET_FAILED(19),
		/**
		 * Out of memory
		 */
		ERROR_OUT_OF_MEMORY(20),
		/**
		 * Set over margin
		 */
		ERROR_SET_OVER_MARGIN(21),
		/**
		 * No SD Card found
		 */
		ERROR_NO_SD_CARD(22),
		/**
		 * File is not supported
		 */
		ERROR_FILE_NOT_SUPPORTED(23),
		/**
		 * Evaluation time's up.
		 */
		ERROR_EVALUATION_TIMEUP(24),
		/**
		 * Wrong custom info
		 */
		ERROR_WRONG_CUSTOM_INFO(25),
		/**
		 * Address setting is none.
		 */
		ERROR_NO_ADDRESS(26),
		/**
		 * Address does not match
		 */
		ERROR_NOT_MATCH_ADDRESS(27),
		/**
		 * File Not Found
		 */
		ERROR_FILE_NOT_FOUND(28),
		/**
		 * Selected model does not match with the model contained in Brother Template File.
		 */
		ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL(29),
		/**
		 * All templates in the Brother Template File were not able to be transferred.
		 */
		ERROR_TEMPLATE_NOT_TRANS_MODEL(30),
		/**
		 * Printer cover open
		 */
		ERROR_COVER_OPEN(31),
		/**
		 * Wrong label
		 */
		ERROR_WRONG_LABEL(32),
		/**
		 * Port not supported
		 */
		ERROR_PORT_NOT_SUPPORTED(33),
		/**
		 * Template keys does not match with the template keys in the printer device.
		 */
		ERROR_WRONG_TEMPLATE_KEY(34),
		/**
		 * The printer was in busy status.
		 */
		ERROR_BUSY(35),
		/**
		 * Template exists, but template size does not match printer model contol panel resolution size.
		 */
		ERROR_TEMPLATE_NOT_PRINT_MODEL(36),
		/**
		 * Printing was canceled.
		 */
		ERROR_CANCEL(37),
		/**
		 * printer does not support setting printer.
		 */
		ERROR_PRINTER_SETTING_NOT_SUPPORTED(38),
		/**
		 * invalid parameter
		 */
		ERROR_INVALID_PARAMETER(39),
		/**
		 * internal error
		 */
		ERROR_INTERNAL_ERROR(40),
		/**
		 * template exists, but does not match the printers control panel resolution size.
		 */
		ERROR_TEMPLATE_NOT_CONTROL_MODEL(41),
		/**
		 * template does not exist
		 */
		ERROR_TEMPLATE_NOT_EXIST(42),
		/**
		 * buffer full
		 */
		ERROR_BUFFER_FULL(44),
		/**
		 * tube empty
		 */
		ERROR_TUBE_EMPTY(45),
		/**
		 * tube ribbon empty
		 */
		ERROR_TUBE_RIBBON_EMPTY(46),
		/**
		 * Update Firm not supported
		 */
		ERROR_UPDATE_FRIM_NOT_SUPPORTED(47),
		/**
		 * Android Version does not support to use.
		 */
		ERROR_OS_VERSION_NOT_SUPPORTED(48),
		/**
		 * Differ to setup and printer resolution mode.
		 */
		ERROR_RESOLUTION_MODE(49),
		/**
		 * Power cable is unplugged.
		 */
		ERROR_POWER_CABLE_UNPLUGGING(50),
		/**
		 * Battery trouble
		 */
		ERROR_BATTERY_TROUBLE(51),
		/**
		 * Unsupported media
		 */
		ERROR_UNSUPPORTED_MEDIA(52),
		/**
		 * Tube cutter error
		 */
		ERROR_TUBE_CUTTER(53),
		/**
		 * Two-color printing is not available.
		 */
		ERROR_UNSUPPORTED_TWO_COLOR(54),
		/**
		 * One-color printing is not available.
		 */
		ERROR_UNSUPPORTED_MONO_COLOR(55),
		/**
		 * Minimum length limit
		 */
		ERROR_MINIMUM_LENGTH_LIMIT(56);

		/**
		 * Numeric code exchanged with the native layer; keep each value unique, since valueFromID
		 * returns the first match.
		 */
		int mId;

		ErrorCode(int id) {
			mId = id;
		}

		/**
		 * Linear scan over all constants; returns the first whose id matches. Ids are not
		 * contiguous (43 is unused), so ordinal() cannot stand in for the id.
		 */
		public static ErrorCode valueFromID(int id) {
			for (ErrorCode ec : ErrorCode.values()) {
				if (ec.mId == id)
					return ec;
			}

			// An unknown id never yields null: it is logged and reported as ERROR_INTERNAL_ERROR,
			// so callers cannot tell an unmapped code from a real internal error.
			Log.d("Brother Print SDK", "no such ErrorCode object for the id: " + id);
			return ERROR_INTERNAL_ERROR;
		}

		int getId() {
			return mId;
		}
	}

	public static class Margin {

		/**
		 * top margin
		 */
		public int top;

		/**
		 * left margin
		 */
		public int left;

		/**
		 * Initializes members with {@code 0}.
		 */
		public Margin() {
			left = top = 0;
		}

		/**
		 * Initializes with inputs.
		 * @param left the left margin
		 * @param top the top margin
		 */
		public Margin(int left, int top) {
			this.left = left;
			this.top = top;
		}
	}
	
	/**
	 * Each model carries an id, a default paper or label id, and a series; the series decides
	 * label handling and custom-paper behaviour.
	 */
	public enum Model {		

		/**
		 * MW-140BT.
		 */
		MW_140BT(0, PaperSize.A7.getPaperId(), PrinterSeries.MOBILE_PRINTER),

		/**
		 * MW-145BT.
		 */
		MW_145BT(1, MW_140BT),

		/**
		 * MW-260
		 */
		MW_260(2, PaperSize.A6.getPaperId(), PrinterSeries.MOBILE_PRINTER),
		
		/**
		 * PJ-522
		 */
		PJ_522(3, PaperSize.A4.getPaperId(), PrinterSeries.MOBILE_PRINTER),
		 
		/**
		 * PJ-523.
		 */
		PJ_523(4, PJ_522),

		/**
		 * PJ-520.
		 */
		PJ_520(5, PJ_522),
		
		/**
		 * PJ-560.
		 */
		PJ_560(6, PJ_522),
		
		/**
		 * PJ-562.
		 */
		PJ_562(7, PJ_522),

		/**
		 * PJ-563.
		 */
		PJ_563(8, PJ_522),

		/**
		 * PJ-622.
		 */
		PJ_622(9, PJ_522),

		/**
		 * PJ-623.
		 */
		PJ_623(10, PJ_522),

		/**
		 * PJ-662.
		 */
		PJ_662(11, PJ_522),
		
		/**
		 * PJ-663.
		 */
		PJ_663(12, PJ_522),

		/**
		 * RJ-4030.
		 */
		RJ_4030(13, PaperSize.CUSTOM.getPaperId(), PrinterSeries.CUSTOM_PAPER_PRINTER),

		/**
		 * RJ-4040.
		 */
		RJ_4040(14, RJ_4030),

		/**
		 * RJ-3150.
		 */
		RJ_3150(15, RJ_4030),

		/**
		 * RJ-3050.
		 */
		RJ_3050(16, RJ_4030),

		/**
		 * QL-580N.
		 */
		QL_580N(17, LabelInfo.QL700.W38.getId(), PrinterSeries.QL700_LABEL_PRINTER),

		/**
		 * QL-710W.
		 */
		QL_710W(18, QL_580N),

		/**
		 * QL-720NW.
		 */
		QL_720NW(19, QL_580N),

		/**
		 * TD-2020.
		 */
		TD_2020(20, RJ_4030),

		/**
		 * TD-2120N.
		 */
		TD_2120N(21, RJ_4030),

		/**
		 * TD-2130N.
		 */
		TD_2130N(22, RJ_4030),

		/**
		 * PT-E550W.
		 */
		PT_E550W(23, LabelInfo.PT.W24.getId(), PrinterSeries.PT_LABEL_PRINTER),

		/**
		 * PT-P750W.
		 */
		PT_P750W(24, PT_E550W),

		/**
		 * TD-4100N.
		 */
		TD_4100N(25, RJ_4030),

		/**
		 * TD-4000.
		 */
		TD_4000(26, RJ_4030),
		
		/**
		 * PJ-762
		 */
		PJ_762(27, PJ_522),
		
		/**
		 * PJ-763
		 */
		PJ_763(28, PJ_522),
		
		/**
		 * PJ-773
		 */
		PJ_773(29, PJ_522),
		
		/**
		 * PJ-722
		 */
		PJ_722(30, PJ_522),
		
		/**
		 * PJ-723
		 */
		PJ_723(31, PJ_522),
		
		/**
		 * PJ-763MFi
		 */
		PJ_763MFi(32, PJ_522),

		/**
		 * MW-145MFi
		 */
		MW_145MFi(34, MW_140BT),

		/**
		 * MW-260MFi
		 */
		MW_260MFi(35, MW_140BT),

		/**
		 * PT-P300BT.
		 */
		PT_P300BT(36, LabelInfo.PT3.W12.getId(), PrinterSeries.PT3_LABEL_PRINTER),

		/**
		 * PT-E850TKW.
		 */
		PT_E850TKW(37, LabelInfo.PT.W36.getId(), PrinterSeries.PT_LABEL_PRINTER),

		/**
		 * PT-D800W.
		 */
		PT_D800W(38, PT_E850TKW),

		/**
		 * PT-P900W.
		 */
		PT_P900W(39, PT_E850TKW),

		/**
		 * PT-P950NW.
		 */
		PT_P950NW(40, PT_E850TKW),

		/**
		 * RJ-4030Ai.
		 */
		RJ_4030Ai(41, RJ_4030),

		/**
		 * PT-E800W.
		 */
		PT_E800W(42, PT_E850TKW),

		/**
		 * RJ-2030.
		 */
		RJ_2030(45, RJ_4030),
		
		/**
		 * RJ-2050.
		 */
		RJ_2050(46, RJ_4030),
		
		/**
		 * RJ-2140.
		 */
		RJ_2140(47, RJ_4030),
		
		/**
		 * RJ-2150.
		 */
		RJ_2150(48, RJ_4030),
		
		/**
		 * RJ-3050Ai.
		 */
		RJ_3050Ai(49, RJ_4030),
		
		/**
		 * RJ-3150Ai.
		 */
		RJ_3150Ai(50, RJ_4030),
		
		/**
		 * QL-800.
		 */
		QL_800(51, QL_580N),
		
		/**
		 * QL-810W.
		 */
		QL_810W(52, QL_580N),
		
		/**
		 * QL-820NWB.
		 */
		QL_820NWB(53, QL_580N),
		
		/**
		 * QL-1100.
		 */
		QL_1100(54, LabelInfo.QL1100.W38.getId(), PrinterSeries.QL1100_LABEL_PRINTER), 
		
		/**
		 * QL-1110NWB.
		 */
		QL_1110NWB(55, QL_1100),
		
		/**
		 * QL-1115NWB.
		 */
		QL_1115NWB(56, LabelInfo.QL1115.W38.getId(), PrinterSeries.QL1115_LABEL_PRINTER),
		
		/**
		 * PT-P710BT.
		 */
		PT_P710BT(57, PT_E550W),

		/**
		 * PT-E500.
		 */
		PT_E500(58, LabelInfo.PT.W24.getId(), PrinterSeries.PT_LABEL_PRINTER),
		
		/**
		 * RJ_4230B.
		 */
		RJ_4230B(59, RJ_4030),
		
		/**
		 * RJ_4250WB.
		 */
		RJ_4250WB(60, RJ_4030),
		
		/**
		 * Unsupported model
		 */
		UNSUPPORTED(255, PaperSize.CUSTOM.getPaperId(), PrinterSeries.UNSUPPORTED);

		/**
		 * For label series this holds a LabelInfo id, and for other series a PaperSize id, so its
		 * meaning depends on mSeries.
		 */
		final int mDefaultPaper;
		int mId;
		PrinterSeries mSeries;

		/**
		 * Sibling models that share paper and series use the copying constructor below instead of
		 * repeating both values.
		 */
		Model(int id, int defaultPaper, PrinterSeries series) {
			mId = id;
			mDefaultPaper = defaultPaper;
			mSeries = series;
		}

		/**
		 * Copies the default paper and series of an earlier constant. The referenced constant must
		 * be declared above this one, otherwise its fields are still unset during enum
		 * initialization.
		 */
		Model(int id, Model m) {
			this(id, m.mDefaultPaper, m.mSeries);
		}

		/**
		 * Ids skip values (33, 43 and 44 are absent), so lookup scans by id rather than by
		 * ordinal. An unknown id is logged and mapped to UNSUPPORTED, never null.
		 */
		public static Model valueFromID(int id) {
			for (Model m : Model.values()) {
				if (m.mId == id)
					return m;
			}

			Log.d("Brother Print SDK", "no such Model object for the id: " + id);
			return UNSUPPORTED;
		}

		public int getDefaultPaper() {
			return mDefaultPaper;
		}

		int getId() {
			return mId;
		}

		/**
		 * Only the CUSTOM_PAPER_PRINTER series counts; TD and RJ models reach it by copying
		 * RJ_4030.
		 */
		boolean customPaperPrinter() {
			return (mSeries == PrinterSeries.CUSTOM_PAPER_PRINTER);
		}

		/**
		 * Every label series must be listed here; a newly added label series is otherwise treated
		 * as a non-label printer.
		 */
		boolean labelPrinter() {
			return (mSeries == PrinterSeries.PT3_LABEL_PRINTER ||
					mSeries == PrinterSeries.PT_LABEL_PRINTER ||
					mSeries == PrinterSeries.QL1100_LABEL_PRINTER ||
					mSeries == PrinterSeries.QL1115_LABEL_PRINTER ||
					mSeries == PrinterSeries.QL700_LABEL_PRINTER);
		}

		/**
		 * Maps a position in the series' label table to the label id. Non-label series return 0xFF
		 * as a sentinel instead of throwing.
		 */
		int getLabelID(int ordinal) {
			if (mSeries == PrinterSeries.PT3_LABEL_PRINTER) {
				return LabelInfo.PT3.getId(ordinal);
			} else if (mSeries == PrinterSeries.PT_LABEL_PRINTER) {
				return LabelInfo.PT.getId(ordinal);
			} else if (mSeries == PrinterSeries.QL700_LABEL_PRINTER) {
				return LabelInfo.QL700.getId(ordinal);
			} else if (mSeries == PrinterSeries.QL1100_LABEL_PRINTER) {
				return LabelInfo.QL1100.getId(ordinal);
			} else if (mSeries == PrinterSeries.QL1115_LABEL_PRINTER) {
				return LabelInfo.QL1115.getId(ordinal);
			} else {
				return 0xFF;
			}
		}

		/**
		 * Inverse of getLabelID: label id to position in the series' label table, with 0xFF for
		 * non-label series. Keep both branch lists in step with labelPrinter().
		 */
		int getLabelOrder(int id) {
			if (mSeries == PrinterSeries.PT3_LABEL_PRINTER) {
				return LabelInfo.PT3.valueFromID(id).ordinal();
			} else if (mSeries == PrinterSeries.PT_LABEL_PRINTER) {
				return LabelInfo.PT.valueFromID(id).ordinal();
			} else if (mSeries == PrinterSeries.QL700_LABEL_PRINTER) {
				return LabelInfo.QL700.valueFromID(id).ordinal();
			} else if (mSeries == PrinterSeries.QL1100_LABEL_PRINTER) {
				return LabelInfo.QL1100.valueFromID(id).ordinal();
			} else if (mSeries == PrinterSeries.QL1115_LABEL_PRINTER) {
				return LabelInfo.QL1115.valueFromID(id).ordinal();
			} else {
				return 0xFF;
			}
		}
	}

	public enum PrinterSeries {
		CUSTOM_PAPER_PRINTER,
		PT_LABEL_PRINTER,
		PT3_LABEL_PRINTER,
		QL700_LABEL_PRINTER,
		QL1100_LABEL_PRINTER,
		QL1115_LABEL_PRINTER,
		MOBILE_PRINTER,
		UNSUPPORTED
	}

	public enum Port {
		USB(1),
		BLUETOOTH(2),
		NET(4),
		FILE(255);

		int mId;

		Port(int id) {
			mId = id;
		}

		int getId() {
			return mId;
		}

	}

	/**
	 * Declaration order does not follow the ids (A7 = 6 precedes A4 = 1), so the id must be read
	 * with getPaperId, not taken from ordinal().
	 */
	public enum PaperSize {
		/**
		 * Custom.
		 */
		CUSTOM(0xFE),
		A7(6),
		A6(7),
		A4(1),
		A5(2),
		A5_LANDSCAPE(3),
		LETTER(4),
		LEGAL(5);

		int mPaperId;

		PaperSize(int id) {
			mPaperId = id;
		}

		int getPaperId() {
			return mPaperId;
		}
	}

	public enum Orientation {
		/**
		 * The print data will be rotated for portrait mode.
		 */
		PORTRAIT(1),
		/**
		 * The print data will be rotated for landscape mode.
		 */
		LANDSCAPE(2);

		int mId;

		Orientation(int m) {
			mId = m;
		}

		int getId() {
			return mId;
		}
	}

	public enum PrintMode {
		/**
		 * The print data will not be scaled during printing.
		 */
		ORIGINAL(1),
		/**
		 * The print data will be scaled to fit the page.
		 */
		FIT_TO_PAGE(2),
		/**
		 * The print data will be scaled according to its magnification.
		 */
		SCALE(3),
		/**
		 * The print data will be scaled according to printer paper size.
		 */
		FIT_TO_PAPER(4);

		int mId;

		PrintMode(int m) {
			mId = m;
		}

		int getId() {
			return mId;
		}

	}

	public enum Halftone {
		/**
		 * Optimum for solid images such as logos, etc.
		 */
		THRESHOLD(1),
		/**
		 * Optimum for photography.
		 */
		PATTERNDITHER(2),
		/**
		 * Optimum for photography.
		 */
		ERRORDIFFUSION(3);

		int mId;

		Halftone(int h) {
			mId = h;
		}

		int getId() {
			return mId;
		}
	}

	public enum Align {
		LEFT(1),
		CENTER(2),
		RIGHT(3);

		int mId;

		Align(int h) {
			mId = h;
		}

		int getId() {
			return mId;
		}
	}

	public enum VAlign {
		TOP(1),
		MIDDLE(2),
		BOTTOM(3);

		int mId;

		VAlign(int h) {
			mId = h;
		}

		int getId() {
			return mId;
		}
	}



	public enum PjRollCase {
		/**
		 * Roll case is not used. 
		 */
		PJ_ROLLCASE_OFF(1),
		/**
		 * Roll case is used.
		 */
		PJ_ROLLCASE_ON(2),
		/**
		 * Roll case with anti-curl mechanism is used.
		 */
		PJ_ROLLCASE_WITH_ANTICURL(3);

		int mId;

		PjRollCase(int r) {
			mId = r;
		}

		int getId() {
			return mId;
		}
	}
	
	public enum CheckPrintEnd {
		/**
		 * There is no printing end confirmation.
		 */
		CPE_NO_CHECK(1),
		/**
		 * The printing end status confirmation is performed. If the status is not notified, the next data will be printed.
		 */
		CPE_SKIP_LAST(2),
		/**
		 * The printing end status confirmation is performed. If the status is not notified, printing will be terminated. (Default).
		 */
		CPE_CHECK(3);

		int mId;

		CheckPrintEnd(int c) {
			mId = c;
		}

		int getId() {
			return mId;
		}
	}

	public enum PjFeedMode {
		/**
		 * Continuous paper feed mode.
		 */
		PJ_FEED_MODE_FREE(1),
		/**
		 * Fixed page feed mode.
		 */
		PJ_FEED_MODE_FIXEDPAGE(2),
		/**
		 * End of Page mode.
		 */
		PJ_FEED_MODE_ENDOFPAGE(3),
		/**
		 * End of Page mode with retract.
		 */
		PJ_FEED_MODE_ENDOFPAGERETRACT(4);

		int mId;

		PjFeedMode(int f) {
			mId = f;
		}

		int getId() {
			return mId;
		}
	}

	public enum PrinterSettingItem {
		/**
		 * Network boot mode.
		 */
		NET_BOOTMODE(0x01),
		/**
		 * Network valid interface.
		 */
		NET_INTERFACE(0x02),
		/**
		 * Set the boot method of IPV4 address acquisition(TCP/IPv4).
		 */
		NET_IPV4_BOOTMETHOD(0x05),
		/**
		 * Static IPV4 address.
		 */
		NET_STATIC_IPV4ADDRESS(0x06),
		/**
		 * Static IPV4 subnet mask.
		 */
		NET_SUBNETMASK(0x07),
		/**
		 * Gateway(TCP/IPv4).
		 */
		NET_GATEWAY(0x08),
		/**
		 * Set the boot method of preferred and alternate DNS IPV4 addresses.
		 */
		NET_DNS_IPV4_BOOTMETHOD(0x09),
		/**
		 * Primary DNS IPV4 address.
		 */
		NET_PRIMARY_DNS_IPV4ADDRESS(0x0A),
		/**
		 * Secondary DNS IPV4 address.
		 */
		NET_SECOND_DNS_IPV4ADDRESS(0x0B),
		/**
		 * TCP/IPv6 used or not.
		 */
		NET_USED_IPV6(0x03),
		/**
		 * IP address priority for TCP/IPv6.
		 */
		NET_PRIORITY_IPV6(0x04),
		/**
		 * Set the boot method of IPV6 address acquisition(TCP/IPv6).
		 */
		NET_IPV6_BOOTMETHOD(0x0C),
		/**
		 * Static IPV6 address.
		 */
		NET_STATIC_IPV6ADDRESS(0x0D),
		/**
		 * Primary DNS IPV6 address.
		 */
		NET_PRIMARY_DNS_IPV6ADDRESS(0x0E),
		/**
		 * Secondary DNS IPV6 address.
		 */
		NET_SECOND_DNS_IPV6ADDRESS(0x0F),
		/**
		 * The IPV6 address list.
		 */
		NET_IPV6ADDRESS_LIST(0x10),
		/**
		 * Wireless network type(WLAN).
		 */
		NET_COMMUNICATION_MODE(0x11),
		/**
		 * Wireless SSID(WLAN).
		 */
		NET_SSID(0x12),
		/**
		 * Channel(WLAN).
		 */
		NET_CHANNEL(0x13),
		/**
		 * Wireless Authentication Method(WLAN).
		 */
		NET_AUTHENTICATION_METHOD(0x14),
		/**
		 * Wireless Encryption Mode(WLAN).
		 */
		NET_ENCRYPTIONMODE(0x15),
		/**
		 * WEP Key(WLAN).
		 */
		NET_WEPKEY(0x16),
		/**
		 * A passphrase for WPA algorithm.
		 */
		NET_PASSPHRASE(0x17),
		/**
		 * UserID(WLAN).
		 */
		NET_USER_ID(0x18),
		/**
		 * Wireless Password(WLAN).
		 */
		NET_PASSWORD(0x19),
		/**
		 * The printer NetBIOS name(TCP/IPv4).
		 */
		NET_NODENAME(0x1A),
		/**
		 * Network key creation mode(WIRELESS DIRECT).
		 */
		WIRELESSDIRECT_KEY_CREATE_MODE(0x1B),
		/**
		 * WIRELESS DIRECT SSID.
		 */
		WIRELESSDIRECT_SSID(0x1C),
		/**
		 * The Network Key for WIRELESS DIRECT.
		 */
		WIRELESSDIRECT_NETWORK_KEY(0x1D),
		/**
		 * Enable Bluetooth discovery.
		 */
		BT_ISDISCOVERABLE(0x1E),
		/**
		 * The printer Bluetooth device name.
		 */
		BT_DEVICENAME(0x1F),
		/**
		 * Bluetooth boot mode.
		 */
		BT_BOOTMODE(0x22),
		/**
		 * Print JPEG image with halftone.
		 */
		PRINT_JPEG_HALFTONE(0x25),
		/**
		 * Set printer JPG print scaling behaviour.
		 */
		PRINT_JPEG_SCALE(0x26),
		/**
		 * Default color density.
		 */
		PRINT_DENSITY(0x27),
		/**
		 * Default print speed.
		 */
		PRINT_SPEED(0x28),
		/**
		 * Set the power off time.
		 */
		PRINTER_POWEROFFTIME(0x23),
		/**
		 * Set the power off time when printer operates on a battery.
		 */
		PRINTER_POWEROFFTIME_BATTERY(0x24),
		/**
		 * Enable Bluetooth auto-connection.
		 */
		BT_AUTO_CONNECTION(0x2C),
		/**
		 * Set the printer to the factory defaults.
		 */
		RESET(0xFE),
		/**
		 * Unsupported printer setting item.
		 */
		UNSUPPORTED(0xFF);

		int mId;

		PrinterSettingItem(int id) {
			mId = id;
		}

		/**
		 * Unknown ids are logged and mapped to UNSUPPORTED (0xFF). Declaration order is not id
		 * order (0x03 follows 0x0B), so lookup goes by id.
		 */
		static public PrinterSettingItem valueFromID(int id) {
			for (PrinterSettingItem pcc : PrinterSettingItem.values()) {
				if (pcc.getId() == id)
					return pcc;
			}

			Log.d("Brother Print SDK", "no such PrinterSettingItem object for the id: " + id);
			return UNSUPPORTED;
		}

		int getId() {
			return mId;
		}
	}

	public enum Msg {
		MESSAGE_START_COMMUNICATION(0x01),
		MESSAGE_START_CONNECT(0x02),
		MESSAGE_END_CONNECTED(0x03),
		MESSAGE_START_GET_OUTPUT_STREAM(0x04),
		MESSAGE_END_GET_OUTPUT_STREAM(0x05),
		MESSAGE_START_GET_INPUT_STREAM(0x06),
		MESSAGE_END_GET_INPUT_STREAM(0x07),
		MESSAGE_START_SEND_STATUS_REQUEST(0x08),
		MESSAGE_END_SEND_STATUS_REQUEST(0x09),
		MESSAGE_START_READ_PRINTER_STATUS(0x0A),
		MESSAGE_END_READ_PRINTER_STATUS(0x0B),
		MESSAGE_START_CREATE_DATA(0x0C),
		MESSAGE_END_CREATE_DATA(0x0D),
		MESSAGE_START_SEND_DATA(0x0E),
		MESSAGE_END_SEND_DATA(0x0F),
		MESSAGE_START_SEND_TEMPLATE(0x10),
		MESSAGE_END_SEND_TEMPLATE(0x11),
		MESSAGE_START_SOCKET_CLOSE(0x12),
		MESSAGE_END_SOCKET_CLOSE(0x13),
		MESSAGE_END_COMMUNICATION(0x14),
		MESSAGE_PRINT_COMPLETE(0x15),
		MESSAGE_PRINT_ERROR(0x16),
		MESSAGE_PAPER_EMPTY(0x17),
		MESSAGE_START_COOLING(0x18),
		MESSAGE_END_COOLING(0x19),
		MESSAGE_PREPARATION(0x1A),
		MESSAGE_WAIT_PEEL(0x1B),
		MESSAGE_START_UPDATE_BLUETOOTH_SETTING(0x1c),
		MESSAGE_END_UPDATE_BLUETOOTH_SETTING(0x1d),
		MESSAGE_START_GET_BLUETOOTH_SETTING(0x1e),
		MESSAGE_END_GET_BLUETOOTH_SETTING(0x1f),
		MESSAGE_START_GET_TEMPLATE_LIST(0x20),
		MESSAGE_END_GET_TEMPLATE_LIST(0x21),
		MESSAGE_START_REMOVE_TEMPLATE_LIST(0x22),
		MESSAGE_END_REMOVE_TEMPLATE_LIST(0x23),
		MESSAGE_CANCEL(0x24),
		/**
		 * Update firmware.<br><br>
		 * start.
		 */
		MESSAGE_START_TRANSFER_FIRM(0x25),
		/**
		 * Update firmware.<br><br>
		 * end.
		 */
		MESSAGE_END_TRANSFER_FIRM(0x26),
		MESSAGE_ERROR(0xFF);
		int mId;
		Msg(int id) {
			mId = id;
		}
		/**
		 * Unknown ids are logged and mapped to MESSAGE_ERROR (0xFF), so an unmapped id cannot be
		 * told apart from a real error message.
		 */
		static public Msg valueFromID(int id) {
			for (Msg msg : Msg.values()) {
				if (msg.getId() == id)
					return msg;
			}
			Log.d("Brother Print SDK", "no such Msg object for the id: " + id);
			return MESSAGE_ERROR;
		}
		int getId() { return mId; }
	}

	public enum PrintQuality {
		/**
		 * Low resolution printing is available.
		 */
		LOW_RESOLUTION(0x01),
		/**
		 * Normal resolution printing is available.
		 */
		NORMAL(0x02),
		/**
		 * Double speed mode is available.
		 */
		DOUBLE_SPEED(0x03),
		/**
		 * High resolution printing is available.
		 */
		HIGH_RESOLUTION(0x04);

		int mId;

		PrintQuality(int id) {
			mId = id;
		}

		int getId() {
			return mId;
		}
	}

	public enum PjPaperKind {
		/**
		 * Roll paper.
		 */
		PJ_ROLL(1),
		/**
		 * Cut paper.
		 */
		PJ_CUT_PAPER(2);

		int mId;

		PjPaperKind(int id) {
			mId = id;
		}

		int getId() {
			return mId;
		}
	}

	public PrinterInfo() {
	}

	/**
	 * Without further setup a PrinterInfo targets PJ_663 over Bluetooth; every field is public and
	 * set directly by callers.
	 */
	public Model printerModel = Model.PJ_663;
	public Port port = Port.BLUETOOTH;
	public String ipAddress = "";
	public String macAddress = "";
	public int numberOfCopies = 1;
	public boolean isAutoCut = true;
	public boolean isCutAtEnd = true;
	public boolean mode9 = true;
	/**
	 * Threshold value used with THRESHOLD halftone; 127 is about the midpoint of a 0 to 255 byte
	 * range.
	 */
	public int thresholdingValue = 127;
	public boolean dashLine = false;
	public String savePrnPath = "";	
	public boolean overwrite = true;
	public boolean isHalfCut = false;
	public boolean isSpecialTape = false;
	/**
	 * -1 means no label has been chosen; valid values are positions usable with Model.getLabelID.
	 */
	public int labelNameIndex = -1;
	public String customPaper = "";
	public boolean isLabelEndCut = false;
	public PrintQuality printQuality = PrintQuality.NORMAL;
	public int labelMargin = 0;
	public boolean useLegacyHalftoneEngine = false;
	/**
	 * Magnification factor; 1 leaves the size unchanged.
	 */
	public double scaleValue = 1;
	public boolean isCutMark = false;
	
	/**
	 * Paper size to print.<br>
	 * Default : PaperSize.A4
	 */
	public PaperSize paperSize = PaperSize.A4;
	
	/**
	 * Print orientation for portrait or landscape.<br>
	 * Default : Orientation.PORTRAIT
	 */
	public Orientation orientation = Orientation.PORTRAIT;
	
	/**
	 * Halftone technique for Image Print.<br>
	 * Default : Halftone.PATTERNDITHER
	 */
	public Halftone halftone = Halftone.PATTERNDITHER;
	
	/**
	 * Print mode for printing mode.<br>
	 * Default : PrintMode.FIT_TO_PAGE
	 */
	public PrintMode printMode = PrintMode.FIT_TO_PAGE;
	
	/**
	 * Align print data to the left or right or center.<br>
	 * Default : Align.LEFT
	 */
	public Align align = Align.LEFT;
	
	/**
	 * Align print data to the top or bottom or middle.<br>
	 * Default : VAlign.TOP
	 */
	public VAlign valign = VAlign.TOP;

	/**
	 * Set the horizontal and vertical print position.
	 */
	public Margin margin = new Margin(0, 0);
	
	/**
	 * If {@code true}, carbon paper is used.<br>
	 * Default : {@code false}
	 */
	public boolean pjCarbon = false;
	
	/**
	 * Print density.<br>
	 * Default : 5
	 */
 	public int pjDensity = 5;
 	
 	/**
 	 * Print density for RJ series.<br>
 	 * Default : 0
 	 */
 	public int rjDensity = 0;
 	
 	/**
 	 * Print speed.<br>
 	 * Default : 2
 	 */
	public int pjSpeed = 2;
 	
 	/**
 	 * If {@code true}, the print data will be rotated 180 degree.<br>
 	 * Default : {@code false}
 	 */
 	public boolean rotate180 = false;
 	
 	/**
 	 * If {@code true}, peeling mode is on.<br>
 	 * Default : {@code false}
 	 */
 	public boolean peelMode = false;
 	
 	/**
 	 * If {@code true}, the print data will be flipped horizontally.<br>
 	 * Default : {@code false}
 	 */
 	public boolean mirrorPrint = false;
 	
 	/**
 	 * Position of printing paper.<br>
 	 * Default : Align.CENTER
 	 */
 	public Align paperPosition = Align.CENTER;
 	
 	/**
 	 * Roll case used for printing.<br>
 	 * Default : PjRollCase.PJ_ROLLCASE_OFF
 	 */
 	public PjRollCase rollPrinterCase = PjRollCase.PJ_ROLLCASE_OFF;
 	
 	/**
 	 * If {@code true}, the printer status check is skipped.<br>
 	 * Default : {@code false}
 	 */
 	public boolean skipStatusCheck = false;
	
	/**
	 * Created once per PrinterInfo, so separate instances never share a timeout object.
	 */
	public TimeoutSetting timeout = new TimeoutSetting();
	
	/**
	 * Custom printing paper size.
	 */
	public int customPaperWidth = 0x00;
	/**
	 * Stays 0 unless set; paired with customPaperWidth.
	 */
	public int customPaperLength = 0x00;
	public int customFeed = 0;
	
	public String workPath = "";
	public boolean softFocusing = false;
	public boolean trimTapeAfterData = false;
	public boolean enabledTethering = false;
	public boolean rawMode = false;

	/**
	 * Print type for PJ series.
	 */
	public PjPaperKind pjPaperKind = PjPaperKind.PJ_CUT_PAPER;

	/**
	 * Paper feed mode for PJ series.
	 */
	public PjFeedMode pjFeedMode = PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;

	public CheckPrintEnd checkPrintEnd = CheckPrintEnd.CPE_CHECK;
	
	/**
	 * If specified, part of top and right margin on page will not be printed.
	 */
	public boolean banishMargin = false;
	
}
