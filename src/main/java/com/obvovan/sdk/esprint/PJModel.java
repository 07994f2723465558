package com.obvovan.sdk.esprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.obvovan.ptouch.sdk.PrinterInfo;

public enum PJModel {
	PJ_662(PrinterInfo.Model.PJ_662),
	PJ_663(PrinterInfo.Model.PJ_663),
	PJ_722(PrinterInfo.Model.PJ_722),
	PJ_723(PrinterInfo.Model.PJ_723),
	PJ_762(PrinterInfo.Model.PJ_762),
	PJ_763MFi(PrinterInfo.Model.PJ_763MFi),
	PJ_763(PrinterInfo.Model.PJ_763),
	PJ_773(PrinterInfo.Model.PJ_773),
	/**
	 * Undefined has a null value, so callers must check for it before passing value on.
	 */
	Undefined(null);

	public final PrinterInfo.Model value;

	private PJModel(PrinterInfo.Model model) {
		value = model;
	}

	/**
	 * Matching is by substring, in the order above, so "PJ-763MFi" is found before "PJ-763". A
	 * null name gives Undefined.
	 */
	public static PJModel from(String from) {
		// contains is case-sensitive, so "pj-763" does not match.
		if (from == null) {
			return PJModel.Undefined;
		}
		for (PJModel model : values()) {
			// Underscores become hyphens, so PJ_763MFi is sought as "PJ-763MFi". Undefined is
			// skipped because its value is null.
			if (model.value != null && from.contains(model.name().replace('_', '-'))) {
				return model;
			}
		}
		return PJModel.Undefined;
	}

	/**
	 * The model of a Bluetooth device, which tells it by its name.
	 */
	public static PJModel from(BluetoothAdapter adapter, BluetoothDevice device, String name) {
		return from(name);
	}
}
