package com.zenlatix.amrbase.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service HAS to be declared in Manifest
 */
public class AuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Authenticator(this).getIBinder();
    }
}
