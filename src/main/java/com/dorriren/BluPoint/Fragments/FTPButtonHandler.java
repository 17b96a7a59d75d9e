/*
 * Click listener that keeps a reference to the FTPFragment passed to its constructor.
 */
package com.dorriren.BluPoint.Fragments;

import android.view.View;

class FTPButtonHandler implements View.OnClickListener {

    private final FTPFragment ftpFragment;

    FTPButtonHandler (FTPFragment ftpFragment){
        this.ftpFragment = ftpFragment;
    }

    @Override
    public void onClick(View view) {

    }
}
