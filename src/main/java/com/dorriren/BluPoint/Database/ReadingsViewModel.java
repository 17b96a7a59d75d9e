/*
 * Lets UI code insert a Readings row without blocking the calling thread. The constructor takes
 * ReadingsDao from AppDatabase, and insert hands the row to an AsyncTask whose background method
 * calls ReadingsDao.insert.
 */
package com.dorriren.BluPoint.Database;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

/**
 * Boiler plate code for using Asynchronous (off UI thread) methods
 * to interface with the database
 */
public class ReadingsViewModel extends AndroidViewModel {
    private ReadingsDao readingsDao;
    private LiveData<Readings> currentReading = null;

    public ReadingsViewModel (Application application) {
        super(application);
        AppDatabase db = AppDatabase.getDatabase(application);
        readingsDao = db.readingsDao();
    }

    public void insert(Readings Readings) {
        new ReadingsViewModel.insertAsyncTask(readingsDao).execute(Readings);
    }

    private static class insertAsyncTask extends AsyncTask<Readings, Void, Void> {
        private ReadingsDao mAsyncTaskDao;
        insertAsyncTask(ReadingsDao dao) {
            mAsyncTaskDao=dao;
        }
        @Override
        protected Void doInBackground(final Readings... params) {
            // Only the first argument is inserted. The task is a static nested class, so it holds
            // its own DAO reference and no implicit reference to the view model.
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }



}
