/*
 * Maps model names to the library's PrinterInfo.Model constants; Undefined holds null.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.ptouch.sdk.PrinterInfo;

public enum RJModel {
	RJ_2030(PrinterInfo.Model.RJ_2030),
	RJ_2050(PrinterInfo.Model.RJ_2050),
	RJ_2140(PrinterInfo.Model.RJ_2140),
	RJ_2150(PrinterInfo.Model.RJ_2150),
	RJ_4230B(PrinterInfo.Model.RJ_4230B),
	RJ_4250WB(PrinterInfo.Model.RJ_4250WB),
	Undefined(null);

	public final PrinterInfo.Model value;

	private RJModel(PrinterInfo.Model model) {
		value = model;
	}

	/**
	 * Matching is by substring; a null or unknown name gives Undefined.
	 */
	public static RJModel from(String from) {
		if (from == null) {
			return RJModel.Undefined;
		}
		for (RJModel model : values()) {
			// Looks for each constant's name with hyphens, e.g. RJ_4230B as "RJ-4230B", in
			// declaration order. The first hit wins, and Undefined, with its null value, never
			// matches.
			if (model.value != null && from.contains(model.name().replace('_', '-'))) {
				return model;
			}
		}
		return RJModel.Undefined;
	}
}
