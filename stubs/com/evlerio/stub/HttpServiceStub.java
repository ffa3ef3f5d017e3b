/*
 * Stand-in, for tests and the example only: the service app's HTTP server that serves the phone's
 * local files to the TV. It keeps the server's state and forms the URLs; it serves nothing.
 */
package com.evlerio.stub;

import com.evlerio.airkan.http.aidl.IHttpService;

public class HttpServiceStub extends IHttpService.Stub {
    public static final int PORT = 18080;
    public boolean running = false;
    public int closedSessions = 0;

    @Override
    public void startHttpd() {
        running = true;
    }

    @Override
    public void stopHttpd() {
        running = false;
    }

    @Override
    public void closeHttpSession() {
        closedSessions++;
    }

    @Override
    public String formatUrl(String path) {
        return running ? "http://" + TvList.ADDRESS + ":" + PORT + path : null;
    }
}
