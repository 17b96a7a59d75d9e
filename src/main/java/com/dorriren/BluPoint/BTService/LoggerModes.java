/*
 * Single-letter codes for the logger's regular and push modes.
 */
package com.dorriren.BluPoint.BTService;

public class LoggerModes {
    public static final String REGULAR = "R";
    public static final String PUSH = "P";
}
