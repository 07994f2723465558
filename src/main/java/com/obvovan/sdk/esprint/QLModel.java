/*
 * Maps a model-name string to a QLModel; each constant carries its SDK PrinterInfo.Model, and
 * Undefined carries null.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.ptouch.sdk.PrinterInfo;

public enum QLModel {
	QL_810W(PrinterInfo.Model.QL_810W),
	QL_820NWB(PrinterInfo.Model.QL_820NWB),
	QL_1110NWB(PrinterInfo.Model.QL_1110NWB),
	Undefined(null);

	public final PrinterInfo.Model value;

	private QLModel(PrinterInfo.Model model) {
		value = model;
	}

	/**
	 * Matches by substring in a fixed order, so any string containing a table name matches. A null
	 * string or no match gives Undefined.
	 */
	public static QLModel from(String from) {
		if (from == null) {
			return QLModel.Undefined;
		}
		if (from.contains(QLSeriesTable.MODELNAME_QL_810W)) {
			return QLModel.QL_810W;
		} else if (from.contains(QLSeriesTable.MODELNAME_QL_820NWB)) {
			return QLModel.QL_820NWB;
		} else if (from.contains(QLSeriesTable.MODELNAME_QL_1110NWB)) {
			return QLModel.QL_1110NWB;
		} else {
			return QLModel.Undefined;
		}
	}

	public static class QLSeriesTable {
		public static final String MODELNAME_QL_810W = "QL-810W";

		public static final String MODELNAME_QL_820NWB = "QL-820NWB";

		public static final String MODELNAME_QL_1110NWB = "QL-1110NWB";
	}
}
