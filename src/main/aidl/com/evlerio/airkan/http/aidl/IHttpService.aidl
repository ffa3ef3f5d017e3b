package com.evlerio.airkan.http.aidl;

/**
 * The service app's HTTP server, which serves this phone's local files to the TV.
 */
interface IHttpService {
    void startHttpd();
    void stopHttpd();
    void closeHttpSession();
    String formatUrl(String path);
}
