/*
 * Stand-in, for tests and the example only: the installed service app. Robolectric refuses
 * implicit service intents, while the platform this library was written for resolves them to the
 * installed app; context() gives the library a Context that binds each of the app's actions to
 * its stand-in binder and posts onServiceConnected to the main looper.
 */
package com.evlerio.stub;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class ServiceAppStub {
    public static final String CLIENT_ACTION = "evlerio.airkan.phone.aidl.IAirkanClientService";
    public static final String HTTP_ACTION = "evlerio.airkan.http.aidl.IHttpService";
    public static final String PHOTO_SEND_ACTION = "evlerio.airkan.photosend.aidl.IPhotoSendService";
    public static final String RC_ACTION = "com.evlerio.remotecontroller.phone.aidl.IRCClientService";

    public final ClientServiceStub client = new ClientServiceStub();
    public final HttpServiceStub http = new HttpServiceStub();
    public final PhotoSendServiceStub photoSend = new PhotoSendServiceStub(client);
    public final RCClientServiceStub rc = new RCClientServiceStub();
    /** The bound connections and their actions. */
    public final Map<ServiceConnection, String> bound = new HashMap<ServiceConnection, String>();
    private final Map<String, IBinder> mBinders = new HashMap<String, IBinder>();

    public ServiceAppStub() {
        mBinders.put(CLIENT_ACTION, client);
        mBinders.put(HTTP_ACTION, http);
        mBinders.put(PHOTO_SEND_ACTION, photoSend);
        mBinders.put(RC_ACTION, rc);
    }

    public Context context(Context base) {
        return new ContextWrapper(base) {
            @Override
            public boolean bindService(final Intent service, final ServiceConnection conn, int flags) {
                final IBinder binder = mBinders.get(service.getAction());
                if (null == binder) {
                    return false;
                }
                bound.put(conn, service.getAction());
                Remote.later(() -> conn.onServiceConnected(new ComponentName("stub", service.getAction()), binder));
                return true;
            }

            @Override
            public void unbindService(ServiceConnection conn) {
                bound.remove(conn);
            }
        };
    }
}
