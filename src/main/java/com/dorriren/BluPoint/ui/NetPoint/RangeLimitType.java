package com.dorriren.BluPoint.ui.NetPoint;

//-------------------------------------------------
// Used for identifying START and END limits of
// ranges of an object or property.
//-------------------------------------------------
enum RangeLimitType
{
	/**
	 * START comes first, then END.
	 */
	START,
	END
}
