// Stand-in for Firebase's Unity messaging service, which is not rebuilt here: a plain service that
// the plug-in's activity starts with the push message's extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageForwardingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
