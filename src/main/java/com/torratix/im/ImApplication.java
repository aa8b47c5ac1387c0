package com.torratix.im;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

import unnamed.AppSession;
import unnamed.ImClientManager;
import unnamed.UserManager;

/**
 * Sets the app going as the user the settings name: utilcode, the local store and session, the
 * user's profile and flags from the server, and the IM connection.
 */
public class ImApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        AppSession.getInstance().init(this);
        UserManager.getInstance().refresh();
        ImClientManager.getInstance().connect();
    }
}
