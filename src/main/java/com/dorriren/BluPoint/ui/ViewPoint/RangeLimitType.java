/*
 * InputFieldForSliderChangeHandler uses it to pick which slider value the typed input replaces.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

/**
 * Which end of a range slider an input field controls.
 */
enum RangeLimitType {
    START,
    END
}
