/*
 * Application subclass that holds the shared UserData and sets up ApiHelper with the API base URL
 * before any activity runs.
 */
package com.renvetra.cardreader;

import android.app.Application;

import com.renvetra.cardreader.utilities.ApiHelper;
import com.renvetra.cardreader.utilities.UserData;

public class CardReaderApp extends Application {
    public static UserData userData = new UserData();

    @Override
    public void onCreate() {
        super.onCreate();
        ApiHelper.init(getString(R.string.base_url_api));
    }
}
