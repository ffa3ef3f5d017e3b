/*
 * Walks an app through casting under Robolectric. A ServiceAppStub is given two TVs through addTv,
 * and its context is handed to a DeviceManager. The found devices are listed, then a VideoManager
 * casts a URL to the first one, and the stub's tvReport feeds playback progress back. Robolectric
 * holds main-looper work until idle() runs it, so each call whose events or state the next step
 * relies on is followed by idle(). Output goes through step and nothing is asserted, so the run
 * fails only on an exception.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.video.VideoResolution;
import com.evlerio.airkan.phone.api.DeviceManager;
import com.evlerio.airkan.phone.api.VideoManager;
import com.evlerio.stub.ClientServiceStub;
import com.evlerio.stub.ServiceAppStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library in use, as an app would use it, on the service app stand-in of stubs/ under
 * Robolectric: find the TVs, cast a video URL to the first, follow the playback, pause, stop, close.
 * It prints each step and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CastExample {

    static void step(String text) {
        System.out.println("[example] " + text);
    }

    /**
     * Runs every task queued on Robolectric's paused main looper; without it, posted listener
     * callbacks would not yet have run when the next step prints.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void castAVideo() throws Exception {
        ServiceAppStub serviceApp = new ServiceAppStub();
        // Each TV carries TXT segments built by ClientServiceStub.txt; both share photoport 6089
        // and differ only in screen size, 1920×1080 against 1280×720.
        serviceApp.client.addTv("Living room TV", ClientServiceStub.TYPE, ClientServiceStub.txt("photoport=6089", "scrnw=1920", "scrnh=1080"));
        serviceApp.client.addTv("Bedroom TV", ClientServiceStub.TYPE, ClientServiceStub.txt("photoport=6089", "scrnw=1280", "scrnh=720"));
        Context context = serviceApp.context(RuntimeEnvironment.getApplication());

        DeviceManager devices = new DeviceManager(context, new DeviceManager.OnDeviceChangeListener() {
            public void onOpened() { step("device manager opened"); }
            public void onDeviceAdded(ParcelDeviceData device) { step("TV added: " + device.mName); }
            public void onDeviceRemoved(ParcelDeviceData device) { step("TV removed: " + device.mName); }
            public void onBTDeviceAutoConnected(ParcelDeviceData device) { step("speaker connected: " + device.mName); }
        });
        step("open: " + devices.open());
        // Lets onOpened and any onDeviceAdded callbacks run before queryDevices reads the device
        // list.
        idle();

        List<ParcelDeviceData> found = new ArrayList<ParcelDeviceData>();
        devices.queryDevices(found);
        for (ParcelDeviceData device : found) {
            step("found " + device.mName + " at " + device.ip + " (" + device.mType + ")");
        }

        VideoManager video = new VideoManager("example", devices, new VideoManager.OnVideoEventListener() {
            public void onPlayToSuccess() { step("event: playing on the TV"); }
            public void onStopped() { step("event: stopped"); }
            public void onStarted() { step("event: started"); }
            public void onPaused() { step("event: paused"); }
            public void onDurationUpdated(int duration) { step("event: duration " + duration + " ms"); }
            public void onVolumeUpdated(float volume) { step("event: volume " + volume); }
            public void onResolutionChanged(VideoResolution.Resolution resolution) { step("event: resolution " + resolution); }
            public void onError(String event) { step("event: error " + event); }
            public void onDisconnected() { step("event: disconnected"); }
            public void onReleased() { step("event: released"); }
        });
        // Takes the first found device by name; if no TV was found, get(0) throws
        // IndexOutOfBoundsException and the example stops there.
        String tv = found.get(0).mName;
        step("cast http://media.example/trailer.mp4 to " + tv);
        // The URI and title are set before playTo picks the target TV by name.
        video.setVideoURI("http://media.example/trailer.mp4", "Trailer", 0);
        video.playTo(tv);
        idle();

        step("the TV reports 12 s played of 95 s");
        // The arguments are position, then duration, in milliseconds: 12000 of 95000, matching the
        // printed step. getDuration and getCurrentPosition are read only after idle has run.
        serviceApp.client.tvReport(12000, 95000);
        idle();
        step("duration " + video.getDuration() + " ms, position " + video.getCurrentPosition()
                + " ms, playing " + video.isPlaying());

        step("pause");
        video.pause();
        idle();
        serviceApp.client.tvReport(12500, 95000);
        idle();
        step("stop");
        video.stop();
        idle();
        serviceApp.client.tvReport(12500, 95000);
        idle();
        step("playing " + video.isPlaying());

        step("close");
        // Closes the device manager last, after the video has been stopped.
        devices.close();
    }
}
