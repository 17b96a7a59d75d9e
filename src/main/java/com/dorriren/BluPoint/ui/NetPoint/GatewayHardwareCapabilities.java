/*
 * One-bit flags for gateway hardware features, combinable with OR and testable with AND.
 */
package com.dorriren.BluPoint.ui.NetPoint;

class GatewayHardwareCapabilities
{
	static final byte BLUETOOTH_SCANNER  = 0b00000001;
	static final byte INSTRUMENT_READER  = 0b00000010;
	static final byte VIBRATING_WIRE     = 0b00000100;
	static final byte NETWORKING         = 0b00001000;
}
