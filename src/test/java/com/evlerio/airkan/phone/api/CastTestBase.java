/*
 * Sets up, before each test, a stub service app holding one TV, opens a DeviceManager on it and
 * lets both loopers run, so subclasses start from a bound manager whose listener has already seen
 * "opened". The class is itself the listener for device, music and photo events. Each callback
 * appends a short string to events, so tests can compare the exact sequence, while photo bytes
 * pass through the two maps. Tests drive the stub TV, then call idle() or idleFor() before
 * asserting, because the library's work runs on the loopers.
 */
package com.evlerio.airkan.phone.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;
import com.evlerio.airkan.common.video.VideoResolution;
import com.evlerio.stub.ClientServiceStub;
import com.evlerio.stub.ServiceAppStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The service app stand-in with one TV, and a DeviceManager opened on it, as an app would do. The
 * listener methods record what the library reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CastTestBase implements DeviceManager.OnDeviceChangeListener,
        MusicManager.OnMusicEventListener, PhotoManager.OnPhotoEventListener {
    static final String TV = "Living room";
    /**
     * The TV advertises its photo port and screen size in this text; PhotoManagerTest expects
     * 7001, 1920 and 1080 to reach the photo link.
     */
    static final String TV_TEXT = ClientServiceStub.txt("photoport=7001", "scrnw=1920", "scrnh=1080");

    final List<String> events = new ArrayList<String>();
    /** Pictures the app has cached, and those handed back to it, by file name. */
    final Map<String, byte[]> cache = new HashMap<String, byte[]>();
    final Map<String, byte[]> handedBack = new HashMap<String, byte[]>();
    ServiceAppStub app;
    ClientServiceStub tv;
    Context context;
    DeviceManager dm;

    @Before
    public void openDeviceManager() throws Exception {
        // The build identity must be set before the manager is created; the device name the TV
        // receives in VideoManagerTest follows from these two values.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("MI 2S");
        app = new ServiceAppStub();
        tv = app.client;
        context = app.context(RuntimeEnvironment.getApplication());
        // Added before open() so the TV is already present when discovery starts.
        tv.addTv(TV, ClientServiceStub.TYPE, TV_TEXT);
        dm = new DeviceManager(context, this);
        dm.open();
        // Lets the service binding finish and onOpened fire before any query is made.
        idle();
        // The list is thrown away; the query is made for its effect on the manager, and
        // invalidCastsThrow repeats it after reopening, before it casts.
        dm.queryDevices(new ArrayList<ParcelDeviceData>());
    }

    /** The main looper, then the photo link's, a few rounds: each may hand work to the other. */
    void idle() {
        // Three rounds set how long a chain of hand-offs between the two loopers a test can count
        // on having settled.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(app.photoSend.looper()).idle();
        }
    }

    /**
     * Advances only the main looper's clock and runs the tasks that fall due; the photo link's
     * looper is not touched.
     */
    static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void onOpened() { events.add("opened"); }
    public void onDeviceAdded(ParcelDeviceData device) { events.add("added:" + device.mName); }
    public void onDeviceRemoved(ParcelDeviceData device) { events.add("removed:" + device.mName); }
    public void onBTDeviceAutoConnected(ParcelDeviceData device) { events.add("speaker:" + device.mName); }
    public void onPlayToSuccess() { events.add("playToSuccess"); }
    public void onStopped() { events.add("stopped"); }
    public void onStarted() { events.add("started"); }
    public void onPaused() { events.add("paused"); }
    public void onDurationUpdated(int duration) { events.add("duration:" + duration); }
    public void onVolumeUpdated(float volume) { events.add("volume:" + volume); }
    public void onResolutionChanged(VideoResolution.Resolution resolution) { events.add("resolution:" + resolution); }
    /**
     * Both onError overloads write the same prefix, so the string and int forms differ only in
     * what follows it.
     */
    public void onError(String event) { events.add("error:" + event); }
    public void onDisconnected() { events.add("disconnected"); }
    public void onReleased() { events.add("released"); }
    public void onRequestNextMusic(int fromUser) { events.add("next:" + fromUser); }
    public void onRequestLastMusic(int fromUser) { events.add("last:" + fromUser); }
    public void onConnectResponse(int state) { events.add("connect:" + state); }
    public void onError(int code) { events.add("error:" + code); }
    public void onSlideshowTypeList(ParcelSliderType[] types) { events.add("slideshowTypes:" + types.length); }

    public void onSetImageData(String fileName, byte[] data, int width, int height) {
        // Stored as a copy so that later writes to the passed array cannot change what tests
        // compare.
        handedBack.put(fileName, data.clone());
    }

    /**
     * Returns null for any name not put in cache first; largePicturesGoInBlocks fills the map so
     * that the cached bytes are sent instead of the file's.
     */
    public byte[] onGetImageData(String fileName, int width, int height) {
        return cache.get(fileName);
    }
}
