/*
 * Origin of a piece of text; comments note each constant's ordinal.
 */
package com.dorriren.BluPoint.BTService;

public enum TextSource {
    UNKNOWN,    // 0
    ERROR,      // 1
    REMOTE,     // 2
    LOCAL       // 3
}
