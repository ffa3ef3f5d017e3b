/*
 * Casts video to the stub TV through VideoManager and checks what the TV receives: URL casts,
 * local files served through the stub HTTP service, casts by media id and by sp parameters, the
 * controls, and the reports and events the TV sends back. castUrl casts a fixed URL at position
 * 1000 and idles, so most tests start from a playing cast. Timing checks use idleFor to advance
 * the main looper's clock, and Thread.sleep for the seek hold.
 */
package com.evlerio.airkan.phone.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.video.VideoResolution;
import com.evlerio.stub.HttpServiceStub;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoManagerTest extends CastTestBase {
    /**
     * The base of the URLs the TV gets for local files: the stub HTTP service on the loopback
     * address, with the file path appended to it.
     */
    static final String LOCAL_URL = "http://127.0.0.1:" + HttpServiceStub.PORT;

    VideoManager castUrl() throws Exception {
        VideoManager vm = new VideoManager("player", dm, this);
        vm.setVideoURI("http://media.test/v.mp4", "Movie", 1000);
        vm.playTo(TV);
        idle();
        return vm;
    }

    @Test
    public void castsAUrlToTheTv() throws Exception {
        VideoManager vm = castUrl();
        assertEquals(Arrays.asList("opened", "playToSuccess"), events);
        assertEquals("Movie", tv.basicInfo.title);
        assertEquals("http://media.test/v.mp4", tv.basicInfo.url);
        assertEquals(1000, tv.basicInfo.position);
        // The device name follows from the build manufacturer and model set in the base class.
        assertEquals("小米手机2", tv.basicInfo.deviceName);
        assertEquals("player", tv.tvs.appName);
        assertTrue(tv.playing);
        assertTrue(vm.isPlaying());
    }

    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.VideoColumns.DATA});
            if (!uri.getPath().startsWith("/deleted")) {
                cursor.addRow(new Object[] {"/sdcard/Movies/provided.mp4"});
            }
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void localFilesGoOutThroughTheHttpService() throws Exception {
        VideoManager vm = new VideoManager("player", dm, this);
        vm.setVideoURI("/sdcard/Movies/local.mp4", "Local", 0);
        // Setting a local path starts the HTTP service before any cast is made.
        assertTrue(app.http.running);
        vm.playTo(TV);
        idle();
        // The path is appended to LOCAL_URL as it is, so /sdcard/Movies/local.mp4 becomes
        // LOCAL_URL followed by that path.
        assertEquals(LOCAL_URL + "/sdcard/Movies/local.mp4", tv.basicInfo.url);

        vm.setVideoURI(context, Uri.parse("file:///sdcard/Movies/file.mp4"), "File", 0);
        vm.playTo(TV);
        idle();
        assertEquals(LOCAL_URL + "/sdcard/Movies/file.mp4", tv.basicInfo.url);

        Robolectric.setupContentProvider(MediaProvider.class, "media.test");
        vm.setVideoURI(context, Uri.parse("content://media.test/video/7"), "Content", 0);
        vm.playTo(TV);
        idle();
        assertEquals(LOCAL_URL + "/sdcard/Movies/provided.mp4", tv.basicInfo.url);
        try {
            // An empty cursor makes setVideoURI throw.
            vm.setVideoURI(context, Uri.parse("content://media.test/deleted/8"), "Gone", 0);
            fail("no such media");
        } catch (AirkanException expected) {
        }
    }

    @Test
    public void invalidCastsThrow() throws Exception {
        VideoManager vm = new VideoManager("player", dm, this);
        // Each pair is a title followed by a URL: a null title, a null URL and a non-HTTP scheme
        // must each throw.
        String[][] bad = {{null, "http://media.test/v.mp4"}, {"Title", null}, {"Title", "ftp://media.test/v.mp4"}};
        for (String[] args : bad) {
            try {
                vm.setVideoURI(args[1], args[0], 0);
                fail(Arrays.toString(args));
            } catch (AirkanException expected) {
            }
        }
        try {
            // Every set above failed, so there is no video to cast.
            vm.playTo(TV);
            fail("no video data");
        } catch (AirkanException expected) {
        }
        vm.setVideoURI("http://media.test/v.mp4", "Movie", 0);
        // A device of another service type is found, but it cannot take a video cast.
        tv.addTv("Remote", "_rc._tcp.local.", null);
        idle();
        for (String device : new String[] {"Nowhere", "Remote"}) {
            try {
                vm.playTo(device);
                fail(device);
            } catch (AirkanException expected) {
            }
        }

        // a cast refused before the service is bound goes through in full once it is
        dm.close();
        vm = new VideoManager("player", dm, this);
        vm.setVideoURI("http://media.test/v.mp4", "Movie", 0);
        try {
            vm.playTo(TV);
            fail("not bound");
        } catch (AirkanException expected) {
        }
        dm.open();
        idle();
        dm.queryDevices(new ArrayList<ParcelDeviceData>());
        vm.playTo(TV);
        idle();
        assertTrue(events.contains("playToSuccess"));
    }

    @Test
    public void castsByMediaId() throws Exception {
        VideoManager vm = new VideoManager("player", dm, this);
        // The six-argument form carries media id 123456789, ci 4, preferred source 2 and a URL,
        // and the TV gets all of them.
        vm.setVideoURI("Episode", 30, 123456789L, 4, 2, "http://media.test/e.mp4");
        vm.playTo(TV);
        idle();
        assertEquals(123456789L, tv.videoInfo.mediaID);
        assertEquals(4, tv.videoInfo.ci);
        assertEquals(2, tv.videoInfo.preferSource);
        assertEquals("Episode", tv.basicInfo.title);
        assertEquals("http://media.test/e.mp4", tv.basicInfo.url);
        assertTrue(events.contains("playToSuccess"));

        // The five-argument form with a null URL sends an empty URL and preferred source 0.
        vm.setVideoURI("Episode", 0, 5L, 1, (String) null);
        vm.playTo(TV);
        idle();
        assertEquals("", tv.basicInfo.url);
        assertEquals(0, tv.videoInfo.preferSource);
    }

    @Test
    public void castsSpParameters() throws Exception {
        VideoManager vm = new VideoManager("player", dm, this);
        try {
            // Any sp name other than the accepted one is refused.
            vm.setSpName("other");
            fail();
        } catch (AirkanException expected) {
        }
        vm.setSpName("qiyi");
        vm.setVideoURI("Show", 10, new JSONObject("{\"vid\":\"a1\"}"));
        vm.playTo(TV);
        idle();
        // The TV receives one JSON object that merges spname, title and position with the given
        // keys, such as vid.
        JSONObject sent = new JSONObject(tv.spParameters);
        assertEquals("qiyi", sent.getString("spname"));
        assertEquals("Show", sent.getString("title"));
        assertEquals(10, sent.getInt("position"));
        assertEquals("a1", sent.getString("vid"));
        // No resolution key is sent unless one is passed.
        assertFalse(sent.has("resolution"));
        assertTrue(events.contains("playToSuccess"));

        vm.setVideoURI("Show", 0, VideoResolution.Resolution.HIGH_DEFINITION, new JSONObject());
        vm.playTo(TV);
        idle();
        // The resolution is sent by its enum name.
        assertEquals("HIGH_DEFINITION", new JSONObject(tv.spParameters).getString("resolution"));
    }

    @Test
    public void controlsReachTheTv() throws Exception {
        VideoManager vm = castUrl();
        vm.pause();
        idle();
        assertTrue(tv.pausing);
        assertFalse(vm.isPlaying());
        vm.start();
        idle();
        assertFalse(tv.pausing);
        assertTrue(vm.isPlaying());
        vm.setResolution(VideoResolution.Resolution.HIGH_DEFINITION);
        vm.setVolume(0.5f);
        idle();
        // HIGH_DEFINITION goes to the TV as 2, and the volume is scaled to the TV's range: 0.5
        // becomes 48, and tvReportsReachTheListenerAndGetters reads 96 back as 1.0.
        assertEquals(2, tv.resolution);
        assertEquals(48, tv.volume);
        // getVolume returns the value that was set, not the scaled one.
        assertEquals(0.5f, vm.getVolume(), 0.001f);
        try {
            // A volume above 1 throws IllegalArgumentException.
            vm.setVolume(1.5f);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        vm.stop();
        idle();
        assertFalse(tv.playing);
        assertFalse(vm.isPlaying());
    }

    @Test
    public void pauseWhileConnectingWaitsForTheConnection() throws Exception {
        VideoManager vm = new VideoManager("player", dm, this);
        vm.setVideoURI("http://media.test/v.mp4", "Movie", 0);
        vm.playTo(TV);
        // pause() is called while the connection started by playTo is still pending.
        vm.pause();
        idle();
        // idle() runs only what is due now, so the pause is still held back.
        assertFalse(tv.pausing);
        idleFor(1000);
        // Advancing the clock by one second lets the held pause reach the TV.
        assertTrue(tv.pausing);
    }

    @Test
    public void tvReportsReachTheListenerAndGetters() throws Exception {
        VideoManager vm = castUrl();
        // Duration is -1 until the TV reports one.
        assertEquals(-1, vm.getDuration());
        tv.tvReport(5000, 60000);
        idle();
        assertEquals(60000, vm.getDuration());
        assertEquals(5000, vm.getCurrentPosition());
        assertTrue(events.contains("duration:60000"));

        tv.pausing = true;
        tv.tvReport(6000, 60000);
        idle();
        assertFalse(vm.isPlaying());
        tv.pausing = false;
        tv.tvReport(7000, 60000);
        idle();
        assertTrue(vm.isPlaying());
        tv.playing = false;
        tv.tvReport(8000, 60000);
        idle();
        // Each change in the TV's state between reports yields one listener event: pausing gives
        // paused, clearing it gives started and not playing gives stopped, while the unchanged
        // 60000 produced only one duration event.
        assertEquals(Arrays.asList("opened", "playToSuccess", "duration:60000", "paused", "started", "stopped"), events);
        assertFalse(vm.isPlaying());

        // the repeated initial query reads the TV's own volume and resolution
        tv.volume = 96;
        tv.resolution = 3;
        // Five seconds of clock let the repeated initial query run and read back the TV's values:
        // 96 reports volume 1.0 and 3 reports SUPER_HIGH_DEFINITION.
        idleFor(5000);
        assertTrue(events.contains("volume:1.0"));
        assertTrue(events.contains("resolution:" + VideoResolution.Resolution.SUPER_HIGH_DEFINITION));
    }

    @Test
    public void seekIsClampedAndHoldsItsPositionForThreeSeconds() throws Exception {
        VideoManager vm = castUrl();
        tv.tvReport(5000, 60000);
        idle();
        vm.seekTo(90000);
        idle();
        // A seek past the end is clamped to 60000, the duration last reported.
        assertEquals(60000, tv.position);
        vm.seekTo(-5);
        idle();
        // A negative seek is clamped to 0.
        assertEquals(0, tv.position);
        vm.seekTo(20000);
        tv.tvReport(6000, 60000);
        idle();
        // Within the hold, the seek target is returned and the report of 6000 is ignored.
        assertEquals(20000, vm.getCurrentPosition());
        // The hold is measured in real time here, so the test sleeps past the three seconds.
        Thread.sleep(3200);
        tv.tvReport(21000, 60000);
        idle();
        assertEquals(21000, vm.getCurrentPosition());
    }

    @Test
    public void takeBackReleasesTheTv() throws Exception {
        VideoManager vm = castUrl();
        tv.tvReport(5000, 60000);
        idle();
        vm.takeBack();
        idle();
        assertFalse(tv.playing);
        assertFalse(vm.isPlaying());
        // Taking back stops the TV and resets the duration to -1, but the last reported position
        // is kept.
        assertEquals(-1, vm.getDuration());
        assertEquals(5000, vm.getCurrentPosition());
    }

    @Test
    public void tvEventsReachTheListener() throws Exception {
        VideoManager vm = castUrl();
        tv.tvCongestion();
        tv.tvInform("disk full");
        idle();
        // Congestion closes one HTTP session, and the message the TV informs reaches onError with
        // the prefix RemoteError:.
        assertEquals(1, app.http.closedSessions);
        assertTrue(events.contains("error:RemoteError: disk full"));

        // Restarted so that the check after the disconnect shows that the disconnect stops the
        // HTTP server.
        app.http.startHttpd();
        tv.tvDisconnect();
        idle();
        assertTrue(events.contains("disconnected"));
        assertFalse(app.http.running);

        tv.tvRelease();
        idle();
        assertTrue(events.contains("released"));
        // A TV release resets the duration, as takeBack does.
        assertEquals(-1, vm.getDuration());
    }

    @Test
    public void failedConnectionsReachTheListener() throws Exception {
        VideoManager vm = new VideoManager("player", dm, this);
        vm.setVideoURI("http://media.test/v.mp4", "Movie", 0);
        // An unreachable TV yields a local connection error through onError, not an exception.
        tv.tvs.reachable = false;
        vm.playTo(TV);
        idle();
        assertTrue(events.contains("error:LocalError: Connection Error"));

        tv.tvs.reachable = true;
        tv.removeTv(TV);
        vm.playTo(TV);
        idle();
        // With the TV gone, the cast fails with a return code in the message, and no basic info
        // reaches the TV.
        assertTrue(events.contains("error:LocalError: Can not connect to TV. Ret: -4"));
        assertNull(tv.basicInfo);
    }
}
