/*
 * Restricts typed input to the eleven characters in ACCEPTED, the digits and the dot, and asks for
 * a numeric keyboard with a decimal point; getInstance creates one instance on first use and
 * returns it to every later caller.
 */
package com.dorriren.BluPoint.Utilities;

import android.text.InputType;
import android.text.method.NumberKeyListener;

import androidx.annotation.NonNull;

/**
 * Key listener for IP address fields: accepts only digits and dots.
 */
public class IPAddressKeyListener extends NumberKeyListener {

    private static final char[] ACCEPTED = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'};

    private static IPAddressKeyListener instance;

    public static IPAddressKeyListener getInstance() {
        if (instance == null) {
            instance = new IPAddressKeyListener();
        }
        return instance;
    }

    @NonNull
    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }
}
