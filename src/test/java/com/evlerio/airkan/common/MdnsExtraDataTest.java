/*
 * Checks MdnsExtraData.parse on TXT payloads built by ClientServiceStub.txt: which keys fill which
 * getters, what parse(null) resets, and which inputs make parse return false.
 */
package com.evlerio.airkan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlerio.stub.ClientServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MdnsExtraDataTest {
    /**
     * Builds a payload of length-prefixed key=value segments; badPayloadsFail writes one by hand
     * as (char) 20 + "scrnw=1", whose 7 characters fall short of the stated 20.
     */
    static String txt(String... segments) {
        return ClientServiceStub.txt(segments);
    }

    @Test
    public void parseReadsEveryKey() {
        MdnsExtraData extra = new MdnsExtraData();
        // Key names match regardless of case (SCRNW), and an unknown key such as newkey is skipped
        // without failing the parse. music_version 1.0 and sensor 3 also switch on both isSupport
        // flags.
        assertTrue(extra.parse(txt("photoport=7001", "SCRNW=1920", "scrnh=1080", "protver=16777472",
                "prottext=v1.1", "platform_id=12", "server_address=tv.local", "music_version=1.0",
                "mac=aa:bb", "sensor=3", "newkey=x")));
        assertEquals(7001, extra.getPhotoSendPort());
        assertEquals(1920, extra.getRemoteScreenWidth());
        assertEquals(1080, extra.getRemoteScreenHeight());
        assertEquals(16777472, extra.getRemoteProtVersion().getVersion());
        assertEquals("v1.1", extra.getRemoteProtVersion().getText());
        assertEquals(12, extra.getPlatformID());
        assertEquals("tv.local", extra.getServerAddress());
        assertEquals("1.0", extra.getMusicServiceVersion());
        assertTrue(extra.isSupportMusicService());
        assertEquals("aa:bb", extra.getBoxMac());
        assertEquals(3, extra.getSensorInjectVersion());
        assertTrue(extra.isSupportSensorInject());
    }

    @Test
    public void emptyPayloadKeepsDefaults() {
        MdnsExtraData extra = new MdnsExtraData();
        assertTrue(extra.parse(txt("photoport=7001", "music_version=1.0")));
        // A null payload returns true and puts every value back to its default, undoing the
        // photoport and music_version read just before: port Constant.PHOTO_TCP_PORT, screen
        // 1280×720, no protocol or music version.
        assertTrue(extra.parse(null));
        assertEquals(Constant.PHOTO_TCP_PORT, extra.getPhotoSendPort());
        assertEquals(1280, extra.getRemoteScreenWidth());
        assertEquals(720, extra.getRemoteScreenHeight());
        assertNull(extra.getRemoteProtVersion());
        assertEquals(0, extra.getPlatformID());
        assertNull(extra.getMusicServiceVersion());
        assertFalse(extra.isSupportMusicService());
        assertEquals(0, extra.getSensorInjectVersion());
        assertFalse(extra.isSupportSensorInject());
        // An empty string is accepted as well.
        assertTrue(extra.parse(""));
    }

    @Test
    public void badPayloadsFail() {
        MdnsExtraData extra = new MdnsExtraData();
        // a bad number fails, keeping what was read before it
        assertFalse(extra.parse(txt("scrnw=800", "photoport=abc")));
        assertEquals(800, extra.getRemoteScreenWidth());
        // prottext is only valid after protver
        assertFalse(extra.parse(txt("prottext=v1")));
        // a segment without a value, or with two '='
        assertFalse(extra.parse(txt("scrnw=")));
        assertFalse(extra.parse(txt("a=b=c")));
        // a length that runs past the end
        assertFalse(extra.parse((char) 20 + "scrnw=1"));
    }

    @Test
    public void musicVersionMustMatchExactly() {
        MdnsExtraData extra = new MdnsExtraData();
        // A music_version of 1.00 parses, yet music counts as supported only for the exact text
        // 1.0.
        assertTrue(extra.parse(txt("music_version=1.00")));
        assertFalse(extra.isSupportMusicService());
    }
}
