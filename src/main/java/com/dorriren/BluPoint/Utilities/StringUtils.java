package com.dorriren.BluPoint.Utilities;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Pattern;

public class StringUtils {

    // this method creates a String representation of the input string
    // where the left side is been padded by the provided paddingCharacter.
    public static String padStringLeft(String str, int paddingSize, char paddingCharacter) {
        // Width is a minimum; longer strings are unchanged, and spaces already in str are also
        // replaced.
        return String.format("%"+ paddingSize +"s",str).replace(' ',paddingCharacter);
    }

    // Create a new string by inserting delimiter character every blockSize characters in inStr.
    // If the last block is smaller than blockSize, it will be returned without a trailing delimiter.
    public static String insertDelimiter(String inStr, char delimiterChar, int blockSize) {
        // blockSize must be positive; regex dot does not match line breaks, so blocks reset at
        // newlines.
        String regex = "(.{" + Integer.toString(blockSize) + "})";
        String newStr = inStr.replaceAll(regex, "$1" + delimiterChar);
        // Quoted so regex metacharacters such as '.' are matched literally.
        regex = Pattern.quote(String.valueOf(delimiterChar)) + "$";
        newStr = newStr.replaceAll(regex, "");
        return newStr;
    }

    public static boolean isNumeric(String str, int base) {
        try {
            // Accepts a leading sign and rejects values outside int range.
            Integer.parseInt(str, base);
        }
        catch( NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public static boolean isIpAddress(String str){
        // Check str to see if it is an IP address

        if (str == null || str.isEmpty() || str.startsWith(".") || str.endsWith("."))
            return false;

        // Leading and trailing dots are rejected above, since split would drop trailing empty
        // pieces.
        String[] pieces = str.split("\\.");
        if (pieces.length != 4)
            return false;

        for(int i = 0; i < pieces.length; i++) {
            if (!isNumeric(pieces[i], 10))
                return false;
            int num = Integer.parseInt(pieces[i]);
            if (num < 0 || num > 255)
                return false;
        }

        return true;
    }

    public static SpannableStringBuilder formatRssiReading(int inReading) {
        // Use spannableStringBuilders to return signal text as string + colour coded "quality" text
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append( inReading + " ");
        // dBm bands: below -80 is poor, -80 to -61 moderate, -60 and up good.
        if (inReading < -80)
            spannableStringBuilder.append("Poor",new ForegroundColorSpan(Color.RED),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        else if (inReading < -60)
            spannableStringBuilder.append("Moderate",new ForegroundColorSpan(Color.BLUE),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            spannableStringBuilder.append("Good",new ForegroundColorSpan(Color.GREEN),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }
}
