package com.dorriren.BluPoint.Database;

import android.util.Log;

public class Units {
    public static String getUnits(int id, Boolean isMetric_) {
        // Id 0 means unitless and returns an empty string before the tens digit is looked at.
        if (id == 0) {
            Log.d("Units", "Unit: Unitless");
            return "";
        }
        // The tens digit of the id picks the quantity; id 23 gives unit group 2, length.
        switch (id / 10) {
            case 0: // temperature
                // A null isMetric_ throws on unboxing here and in the length case.
                if (isMetric_) {
                    return "°C";
                } else {
                    return "°F";
                }
            case 1: // distance
                return "m";
            case 2: // length
                if (isMetric_) {
                    return "mm";
                } else {
                    return "in";
                }
            case 4: // rotation
                return "arc°";
            case 5: // frequency
                return "hz";
            default:
                Log.d("Units", "Unknown Unit code: " + (id / 10));
                return "";
        }
    }

    public static double getOffset(int id) {
        // The ones digit of the id gives a negative power of ten; id 23 gives 10^-3 = 0.001.
        return Math.pow(10, -(id % 10));
    }

    public static float getValue(int value, int id) {
        return 0.0f;
    }

    public static float getValue(float value, int id) {
        return 0.0f;
    }

    /**
     * Converts a metric value to imperial for the temperature and length groups only; other groups
     * come back unchanged.
     */
    public static Double convertValue(Double value, int id) {
        int unit = id / 10;
        // Celsius to Fahrenheit, so 20 becomes 20 * 1.8 + 32 = 68.
        if (unit == 0 && id != 0)
            value = value * 1.8 + 32;

        if (unit == 2) {    //length
            value /= 25.4;  //mm to in
        }
        return value;
    }

    /**
     * Converts a change, such as a difference or a rate, as convertValue does but without the
     * temperature offset, so a change of 1 °C is 1.8 °F.
     */
    public static Double convertChange(Double value, int id) {
        return convertValue(value, id) - convertValue(0.0, id);
    }
}
