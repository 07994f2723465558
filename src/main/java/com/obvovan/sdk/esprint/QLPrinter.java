/*
 * Pairs a model name and QLModel with a new QLPrintCapabilities built from the shared preset
 * lists.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.Device;

public class QLPrinter extends Device {
	private static final long serialVersionUID = -1501172085573247074L;

	public QLModel model;

	public QLPrintCapabilities capabilities;

	public QLPrinter(String modelName, QLModel model) {
		super();
		this.modelName = modelName;
		this.model = model;
		this.capabilities = new QLPrintCapabilities();
	}
}
