/*
 * One-method callback that hands a clicked entry's serial number string onward.
 */
package com.dorriren.BluPoint.Utilities;

public interface ReturnInterface {
    void onClickEvent(String serialNumberClicked);
}
