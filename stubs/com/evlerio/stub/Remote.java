/*
 * Stand-in, for tests and the example only: how the service app answers. A remote side answers
 * later, never inside the call, so every answer is posted to the main looper, or to the looper of
 * the link that answers.
 */
package com.evlerio.stub;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

class Remote {
    interface Call {
        void run() throws RemoteException;
    }

    private static final Handler sMain = new Handler(Looper.getMainLooper());

    static void later(final Call call) {
        on(sMain, call);
    }

    static void on(Handler handler, final Call call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
