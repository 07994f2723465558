/*
 * Ties a model name and a PJModel to its own PJPrintCapabilities, which the constructor creates
 * fresh for each printer.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.Device;

/**
 * A PJ series printer.
 */
public class PJPrinter extends Device {
	private static final long serialVersionUID = 2087302938471234561L;

	public PJModel model;

	public PJPrintCapabilities capabilities;

	public PJPrinter(String modelName, PJModel model) {
		super();
		this.modelName = modelName;
		this.model = model;
		this.capabilities = new PJPrintCapabilities();
	}
}
