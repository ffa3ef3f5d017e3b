/*
 * Casts songs to the stub TV and checks the metadata header sent with them, the track requests the
 * TV can make, and that those requests are passed on only during a music cast. castSong builds a
 * fresh MusicManager, casts a fixed URL and idles, so the TV has received the cast when it
 * returns.
 */
package com.evlerio.airkan.phone.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlerio.airkan.common.Constant;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class MusicManagerTest extends CastTestBase {

    MusicManager castSong(String artist, String album) throws Exception {
        MusicManager mm = new MusicManager("player", dm, this);
        mm.setMusicURI("http://media.test/s.mp3", "Song", 0, artist, album);
        mm.playTo(TV);
        idle();
        return mm;
    }

    @Test
    public void castsMusicWithItsMetadata() throws Exception {
        MusicManager mm = castSong("Artist", "Album");
        assertEquals(Constant.SERVICE_TYPE_MUSIC, tv.serviceType);
        assertEquals("Song", tv.basicInfo.title);
        JSONObject header = new JSONObject(tv.basicInfo.header);
        assertEquals("Artist", header.getString("artist"));
        assertEquals("Album", header.getString("album"));
        assertTrue(events.contains("playToSuccess"));
        assertTrue(mm.isPlaying());

        mm.setMusicURI("http://media.test/t.mp3", "Plain", 0);
        mm.playTo(TV);
        idle();
        // The overload without artist and album sends an empty header.
        assertEquals("", tv.basicInfo.header);
        castSong(null, "Only");
        // A null artist is left out of the JSON rather than sent as null.
        assertEquals("{\"album\":\"Only\"}", tv.basicInfo.header);
    }

    @Test
    public void tvRequestsNextAndPreviousTracks() throws Exception {
        castSong(null, null);
        events.clear();
        // Seven codes are sent but only six events are expected, so one of the codes reaches the
        // listener as nothing.
        for (byte code = 0; code <= 6; code++) {
            tv.tvMusicRequest(code);
        }
        idle();
        assertEquals(Arrays.asList("next:1", "last:1", "next:0", "next:1", "last:0", "last:1"), events);
    }

    @Test
    public void videoManagerIgnoresTrackRequests() throws Exception {
        VideoManager vm = new VideoManager("player", dm, this);
        vm.setVideoURI("http://media.test/v.mp4", "Movie", 0);
        vm.playTo(TV);
        idle();
        events.clear();
        tv.tvMusicRequest(Constant.MUSIC_REVERSE_NEXT);
        idle();
        assertTrue(events.isEmpty());
    }
}
