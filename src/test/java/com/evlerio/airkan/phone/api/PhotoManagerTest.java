/*
 * Connects a PhotoManager to the stub TV and checks what reaches the TV: photo bytes by handle,
 * file format codes, the shown handle, slideshow pulls, resends of changed files, large pictures
 * in blocks, and how release, timeouts and TV events end the session. Each test builds its files
 * in a temporary folder. connect() creates the manager, idles so it is ready, connects with a
 * first file and idles again. Handles in these tests count up from 0 in the order files are first
 * shown or listed.
 */
package com.evlerio.airkan.phone.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PhotoManagerTest extends CastTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding by the hash of the name gives each file fixed bytes that depend on its name;
        // TemporaryFolder.newFile fails if the name already exists, so each name is used once per
        // test.
        new Random(name.hashCode()).nextBytes(data);
        File f = folder.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    PhotoManager connect(File first) throws Exception {
        PhotoManager pm = new PhotoManager(context, "gallery", dm, this);
        // Lets the manager finish its setup on the loopers before connect is called.
        idle();
        pm.connect(TV, first.getPath());
        idle();
        return pm;
    }

    @Test
    public void connectShowsTheFirstPhoto() throws Exception {
        File f0 = file("a.jpg", 1000);
        connect(f0);
        // The connect response carries 1, and the TV's slideshow type list has two entries.
        assertEquals(Arrays.asList("opened", "connect:1", "slideshowTypes:2"), events);
        assertEquals("127.0.0.1", app.photoSend.ip);
        // Port, width and height are read from TV_TEXT in the base class: photoport=7001,
        // scrnw=1920, scrnh=1080.
        assertEquals(7001, app.photoSend.port);
        assertEquals(1920, app.photoSend.width);
        assertEquals(1080, app.photoSend.height);
        assertArrayEquals(bytes(f0), tv.photos.get(0));
        // A .jpg file is sent with format 1.
        assertEquals(1, (int) tv.formats.get(0));
        assertEquals(0, tv.shownPhoto);
        // The library hands the sent bytes back to the listener under the file's path.
        assertArrayEquals(bytes(f0), handedBack.get(f0.getPath()));
    }

    @Test
    public void showPhotoSendsItAndItsNeighbours() throws Exception {
        File f0 = file("a.jpg", 100);
        PhotoManager pm = connect(f0);
        File[] more = {file("b.jpg", 200), file("c.jpg", 300), file("d.jpg", 400)};
        ArrayList<String> names = new ArrayList<String>();
        for (File f : more) {
            names.add(f.getPath());
        }
        pm.addList(names);
        // c.jpg is the second added file, so it sits at handle 2 after a.jpg at 0 and b.jpg at 1;
        // its neighbours b.jpg and d.jpg, at 1 and 3, are sent with it.
        assertEquals(0, pm.showPhoto(more[1].getPath(), false));
        idle();
        assertEquals(2, tv.shownPhoto);
        assertArrayEquals(bytes(more[1]), tv.photos.get(2));
        assertArrayEquals(bytes(more[0]), tv.photos.get(1));
        assertArrayEquals(bytes(more[2]), tv.photos.get(3));
        // A path with no file behind it returns -2 rather than throwing.
        assertEquals(-2, pm.showPhoto(new File(folder.getRoot(), "missing.jpg").getPath(), false));
    }

    @Test
    public void formatsFollowTheFileKind() throws Exception {
        PhotoManager pm = connect(file("a.jpg", 100));
        String[] names = {"b.GIF", "c.mp4", "d_sbs.mp4"};
        for (String name : names) {
            pm.showPhoto(file(name, 100).getPath(), false);
            idle();
        }
        // Formats follow the file name, not the bytes: an upper-case .GIF gives 2, .mp4 gives 3
        // and an .mp4 whose name ends in _sbs gives 4; each file lands at the next handle, 1 to 3.
        assertEquals(2, (int) tv.formats.get(1));
        assertEquals(3, (int) tv.formats.get(2));
        assertEquals(4, (int) tv.formats.get(3));
    }

    @Test
    public void slideshowSendsWhatTheTvPulls() throws Exception {
        PhotoManager pm = connect(file("a.jpg", 100));
        File[] more = {file("b.jpg", 300), file("c.jpg", 400)};
        pm.addList(new ArrayList<String>(Arrays.asList(more[0].getPath(), more[1].getPath())));
        // Runs the main looper's tasks that fall due within 200 ms before the slideshow is
        // requested.
        idleFor(200);
        assertEquals(0, pm.showType(true, 1));
        idle();
        assertEquals(1, tv.slideshowType);
        // The TV pulled the two listed files in list order, at handles 1 and 2.
        assertArrayEquals(bytes(more[0]), tv.photos.get(1));
        assertArrayEquals(bytes(more[1]), tv.photos.get(2));

        // a pull after the list was cleaned finds nothing to send
        pm.cleanList();
        assertEquals(0, pm.showType(true, 1));
        idle();
        assertTrue(tv.photos.isEmpty());
    }

    @Test
    public void connectWithoutAShowableFirstFile() throws Exception {
        // a first file of no media kind is not shown, and the connection goes on
        PhotoManager pm = connect(file("notes.txt", 10));
        assertTrue(events.contains("connect:1"));
        // showPhoto refuses a .txt file with -2 as well.
        assertEquals(-2, pm.showPhoto(file("readme.txt", 10).getPath(), false));

        // without a first file, a list added later is shown
        pm = new PhotoManager(context, "gallery", dm, this);
        idle();
        // connect accepts a null first file.
        pm.connect(TV, null);
        idle();
        File f = file("b.jpg", 100);
        pm.addList(new ArrayList<String>(Arrays.asList(f.getPath())));
        assertEquals(0, pm.showPhoto(f.getPath(), false));
        idle();
        assertArrayEquals(bytes(f), tv.photos.get(tv.shownPhoto));
    }

    @Test
    public void changedPhotosAreSentAgainAndCleanEmptiesTheTv() throws Exception {
        File f0 = file("a.jpg", 100);
        PhotoManager pm = connect(f0);
        pm.cleanList();
        // Cleaning the list also removes every photo held by the TV.
        assertTrue(tv.photos.isEmpty());
        pm.showPhoto(f0.getPath(), false);
        idle();
        assertArrayEquals(bytes(f0), tv.photos.get(0));
        // Shown again after the clean, the same file goes back to handle 0.
        assertEquals(0, tv.shownPhoto);

        File f1 = file("b.jpg", 100);
        pm.showPhoto(f1.getPath(), false);
        idle();
        byte[] changed = new byte[150];
        Files.write(f1.toPath(), changed);
        // Passing true forces a resend, so the 150 new bytes replace the old ones at the same
        // handle.
        pm.showPhoto(f1.getPath(), true);
        idle();
        assertArrayEquals(changed, tv.photos.get(1));
        assertEquals(1, tv.shownPhoto);

        // another folder's files stand on the TV under handles from 30000 on
        pm.cleanList();
        File f2 = file("c.jpg", 100);
        pm.addList(new ArrayList<String>(Arrays.asList(f2.getPath())));
        pm.showPhoto(f2.getPath(), false);
        idle();
        Files.write(f2.toPath(), changed);
        // Moving the modification time forward by two seconds makes the file differ from the one
        // sent, so it is sent again even though force is false.
        f2.setLastModified(f2.lastModified() + 2000);
        pm.showPhoto(f2.getPath(), false);
        idle();
        assertArrayEquals(changed, tv.photos.get(30000));
        assertEquals(30000, tv.shownPhoto);
    }

    @Test
    public void largePicturesGoInBlocks() throws Exception {
        // The 600 KB file goes out in blocks, and the bytes handed back must still equal the whole
        // file.
        File big = file("big.jpg", 600 * 1024);
        connect(big);
        assertArrayEquals(bytes(big), handedBack.get(big.getPath()));

        File cached = file("cached.jpg", 10);
        // The 7 extra bytes mean the length is not a whole multiple of any power-of-two block
        // size, so a partial last block must be sent.
        byte[] image = new byte[300 * 1024 + 7];
        new Random(1).nextBytes(image);
        // The cached bytes, not the ten bytes of cached.jpg, must reach the TV.
        cache.put(cached.getPath(), image);
        PhotoManager pm = connect(big);
        pm.showPhoto(cached.getPath(), false);
        idle();
        assertArrayEquals(image, tv.photos.get(1));
        assertEquals(1, tv.shownPhoto);
    }

    @Test
    public void releaseClosesBothLinks() throws Exception {
        PhotoManager pm = connect(file("a.jpg", 100));
        pm.syncRemoteView(10f, 20f, 1080f, 1920f, 800f, 600f, 1.5f);
        // The float view geometry arrives at the TV as integers.
        assertArrayEquals(new int[] {10, 20, 1080, 1920, 800, 600}, tv.viewSize);
        assertEquals(1.5f, tv.viewScale, 0f);
        assertTrue(tv.photoSession);

        // The first Release returns 0 and closes the TV session and the photo sender; a second
        // call returns 1.
        assertEquals(0, pm.Release(false));
        idle();
        assertFalse(tv.photoSession);
        assertFalse(app.photoSend.started);
        assertEquals(1, pm.Release(false));
        // A release the app asked for does not report a connect state of 0 to the listener.
        assertFalse(events.contains("connect:0"));
    }

    @Test
    public void releaseWhileConnectingStopsTheConnectTimer() throws Exception {
        PhotoManager pm = new PhotoManager(context, "gallery", dm, this);
        idle();
        // the connect timer's wait, shortened from 10 s
        Field wait = PhotoManager.class.getDeclaredField("CONNECT_RSP_TIMER");
        wait.setAccessible(true);
        // The wait is set before connect so that the timer connect starts uses 1000 ms.
        wait.setInt(pm, 1000);
        pm.connect(TV, file("a.jpg", 100).getPath());
        // Released at once, before any idle lets the connection complete.
        pm.Release(false);
        // Waits past the shortened 1000 ms in real time, because the test does not idle the
        // loopers here; no error -8 may arrive after the release.
        Thread.sleep(1500);
        assertFalse(events.contains("error:-8"));
    }

    @Test
    public void tvEventsReachTheListener() throws Exception {
        connect(file("a.jpg", 100));
        tv.tvDisconnect();
        idle();
        assertTrue(events.contains("disconnected"));
        // A TV disconnect also stops the photo sender.
        assertFalse(app.photoSend.started);

        connect(file("b.jpg", 100));
        tv.tvRelease();
        idle();
        assertTrue(events.contains("released"));

        connect(file("c.jpg", 100));
        // An error reported from the photo link reaches the listener and ends the TV's photo
        // session.
        app.photoSend.tvError(5);
        idle();
        assertTrue(events.contains("error:5"));
        assertFalse(tv.photoSession);
    }
}
