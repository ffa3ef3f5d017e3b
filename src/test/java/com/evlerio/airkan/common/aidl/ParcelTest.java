/*
 * Round-trips each Parcelable of the library through an android.os.Parcel and checks that every
 * field comes back, along with the JSON form of ParcelVideoInfo. roundTrip is the shared path: it
 * writes, rewinds and reads with the type's CREATOR, failing if any bytes are left unread.
 * ParcelDeviceData.parcelVersion is static state that some tests change, so restoreParcelVersion
 * sets it back to 1 after each test.
 */
package com.evlerio.airkan.common.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlerio.airkan.common.aidl.photo.ParcelOfferData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoInfo;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelReverseRequest;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;
import com.evlerio.airkan.common.video.VideoResolution;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * setDataPosition(0) is needed because writing leaves the position at the end. The dataAvail
     * check catches a reader that consumes fewer values than the writer wrote, and the finally
     * block recycles the parcel even when an assertion fails.
     */
    static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            T read = creator.createFromParcel(parcel);
            assertEquals("all bytes read", 0, parcel.dataAvail());
            return read;
        } finally {
            parcel.recycle();
        }
    }

    @After
    public void restoreParcelVersion() {
        // Runs after every test, so a -1 or 0 left by deviceDataDetectsTheParcelFormat cannot
        // change how later tests read devices; 1 is the value a parcel with a platform ID leaves
        // behind.
        ParcelDeviceData.parcelVersion = 1;
    }

    @Test
    public void deviceAndServiceParcelsRoundTrip() {
        // The constructor arguments are name, type, IP, TXT text and platform ID, in that order.
        ParcelDeviceData device = roundTrip(new ParcelDeviceData("TV", "_airkan._tcp.local.", "127.0.0.1", "x", 5),
                ParcelDeviceData.CREATOR);
        assertEquals("TV", device.mName);
        assertEquals("_airkan._tcp.local.", device.mType);
        assertEquals("127.0.0.1", device.ip);
        assertEquals("x", device.extraText);
        assertEquals(5, device.platformID);

        ParcelService service = new ParcelService();
        service.name = "TV";
        service.type = "_rc._tcp.local.";
        service.port = 6091;
        service.ip = new String[] {"127.0.0.2", "127.0.0.1"};
        service.extraText = "t";
        service.action = "a";
        ParcelService readService = roundTrip(service, ParcelService.CREATOR);
        assertEquals("TV", readService.name);
        assertEquals("_rc._tcp.local.", readService.type);
        assertEquals(6091, readService.port);
        assertArrayEquals(service.ip, readService.ip);
        assertEquals("127.0.0.1", readService.getIP());
        assertEquals("t", readService.extraText);
        assertEquals("a", readService.action);

        ParcelConnectedAppInfo app = new ParcelConnectedAppInfo();
        app.AppName = "player";
        app.mCurrentServiceType = 2;
        ParcelConnectedAppInfo readApp = roundTrip(app, ParcelConnectedAppInfo.CREATOR);
        assertEquals("player", readApp.AppName);
        assertEquals(2, readApp.mCurrentServiceType);
    }

    @Test
    public void deviceDataDetectsTheParcelFormat() {
        // Writes by hand the format without a platform ID: four strings for name, type, IP and a
        // null TXT text.
        Parcel old = Parcel.obtain();
        for (String s : new String[] {"TV", "_airkan._tcp.local.", "127.0.0.1", null}) {
            old.writeString(s);
        }
        old.setDataPosition(0);
        // A value of -1 leaves the format undecided, so the reader must detect it. After this
        // parcel the static field settles on 0, and platformID is 0.
        ParcelDeviceData.parcelVersion = -1;
        ParcelDeviceData withoutId = ParcelDeviceData.CREATOR.createFromParcel(old);
        assertEquals(0, ParcelDeviceData.parcelVersion);
        assertEquals(0, withoutId.platformID);
        assertNull(withoutId.extraText);
        old.recycle();

        // Set back to -1 once more, a parcel from writeToParcel is detected as version 1 and keeps
        // platform ID 9.
        ParcelDeviceData.parcelVersion = -1;
        assertEquals(9, roundTrip(new ParcelDeviceData("TV", "t", "ip", "x", 9), ParcelDeviceData.CREATOR).platformID);
        assertEquals(1, ParcelDeviceData.parcelVersion);
    }

    @Test
    public void videoParcelsRoundTrip() {
        ParcelVideoBasicInfo basic = new ParcelVideoBasicInfo();
        basic.playlength = 100;
        basic.position = 5;
        basic.title = "title";
        basic.url = "http://h/v";
        // An empty header must stay empty and not turn into null.
        basic.header = "";
        basic.deviceName = "phone";
        ParcelVideoBasicInfo readBasic = roundTrip(basic, ParcelVideoBasicInfo.CREATOR);
        assertEquals(100, readBasic.playlength);
        assertEquals(5, readBasic.position);
        assertEquals("title", readBasic.title);
        assertEquals("http://h/v", readBasic.url);
        assertEquals("", readBasic.header);
        assertEquals("phone", readBasic.deviceName);

        ParcelVideoURL url = new ParcelVideoURL();
        url.resolution = 3;
        url.url = "u";
        url.header = "h";
        url.title = "t";
        url.index = 2;
        // Negative values such as state -1 must survive the trip.
        url.state = -1;
        ParcelVideoURL readUrl = roundTrip(url, ParcelVideoURL.CREATOR);
        assertEquals(3, readUrl.resolution);
        assertEquals("u", readUrl.url);
        assertEquals("h", readUrl.header);
        assertEquals("t", readUrl.title);
        assertEquals(2, readUrl.index);
        assertEquals(-1, readUrl.state);

        ParcelEvlerioVideoInfo info = new ParcelEvlerioVideoInfo();
        // 1L << 40 is 1099511627776, beyond the int range, so a mediaID written or read as an int
        // would fail this check.
        info.mediaID = 1L << 40;
        info.ci = 3;
        info.preferSource = 2;
        ParcelEvlerioVideoInfo readInfo = roundTrip(info, ParcelEvlerioVideoInfo.CREATOR);
        assertEquals(1L << 40, readInfo.mediaID);
        assertEquals(3, readInfo.ci);
        assertEquals(2, readInfo.preferSource);

        ParcelQueryData query = new ParcelQueryData();
        query.querylen = 1;
        query.queryvolume = 1;
        query.playlength = 1000;
        query.position = 10;
        query.title = "t";
        query.playing = true;
        query.resolution = 2;
        query.playsource = 4;
        query.mediaid = 77;
        query.ci = 6;
        query.volume = 50;
        ParcelQueryData readQuery = roundTrip(query, ParcelQueryData.CREATOR);
        // Fields left unset come back at their defaults: querypos 0, url null and pausing false.
        assertEquals(1, readQuery.querylen);
        assertEquals(0, readQuery.querypos);
        assertEquals(1, readQuery.queryvolume);
        assertEquals(1000, readQuery.playlength);
        assertEquals(10, readQuery.position);
        assertEquals("t", readQuery.title);
        assertNull(readQuery.url);
        assertTrue(readQuery.playing);
        assertFalse(readQuery.pausing);
        assertEquals(2, readQuery.resolution);
        assertEquals(4, readQuery.playsource);
        assertEquals(77, readQuery.mediaid);
        assertEquals(6, readQuery.ci);
        assertEquals(50, readQuery.volume);

        ParcelReverseRequest reverse = new ParcelReverseRequest();
        reverse.musicControl = 5;
        assertEquals(5, roundTrip(reverse, ParcelReverseRequest.CREATOR).musicControl);
    }

    @Test
    public void photoParcelsRoundTrip() {
        ParcelOfferData offer = new ParcelOfferData();
        offer.dataip = "127.0.0.1";
        offer.tcpport = 6089;
        offer.screenWidth = 1920;
        offer.screenHeight = 1080;
        offer.mDeviceName = "TV";
        ParcelOfferData readOffer = roundTrip(offer, ParcelOfferData.CREATOR);
        assertEquals("127.0.0.1", readOffer.dataip);
        assertEquals(6089, readOffer.tcpport);
        assertEquals(1920, readOffer.screenWidth);
        assertEquals(1080, readOffer.screenHeight);
        assertEquals("TV", readOffer.mDeviceName);

        ParcelPhotoInfo photo = new ParcelPhotoInfo();
        photo.handle = 30001;
        photo.title = "album";
        ParcelPhotoInfo readPhoto = roundTrip(photo, ParcelPhotoInfo.CREATOR);
        assertEquals(30001, readPhoto.handle);
        assertEquals("album", readPhoto.title);

        ParcelPhotoQueryData query = new ParcelPhotoQueryData();
        query.queryshow = 1;
        query.checkavailability = 1;
        query.checkinghandle = 3;
        query.showinghandle = 4;
        query.status = 2;
        query.queryslidertype = 1;
        query.slidertypecount = 2;
        ParcelPhotoQueryData readQuery = roundTrip(query, ParcelPhotoQueryData.CREATOR);
        assertEquals(1, readQuery.queryshow);
        assertEquals(1, readQuery.checkavailability);
        assertEquals(3, readQuery.checkinghandle);
        assertEquals(4, readQuery.showinghandle);
        assertEquals(2, readQuery.status);
        assertEquals(1, readQuery.queryslidertype);
        assertEquals(2, readQuery.slidertypecount);

        ParcelSliderType slider = new ParcelSliderType();
        // A negative slider handle, -2, must round-trip unchanged.
        slider.handle = -2;
        slider.title = "fade";
        ParcelSliderType readSlider = roundTrip(slider, ParcelSliderType.CREATOR);
        assertEquals(-2, readSlider.handle);
        assertEquals("fade", readSlider.title);
    }

    @Test
    public void videoInfoRoundTripsThroughParcelAndJson() throws Exception {
        ParcelVideoInfo info = new ParcelVideoInfo();
        info.setTitle("movie");
        info.setPosition(42);
        info.setUrl("http://h/m.mp4");
        // Parameters go in as a JSON string and come back as a JSONObject through
        // getJSONParameters.
        info.setParameters("{\"type\":\"movie\"}");
        info.setResolution(VideoResolution.Resolution.HIGH_DEFINITION);
        info.setDeviceName("phone");
        info.setMediaID(88);
        info.setCi(2);
        info.setPreferSource(300);

        ParcelVideoInfo read = roundTrip(info, ParcelVideoInfo.CREATOR);
        assertEquals("movie", read.getTitle());
        assertEquals(42, read.getPosition());
        assertEquals("http://h/m.mp4", read.getUrl());
        assertEquals("movie", read.getJSONParameters().getString("type"));
        assertEquals(VideoResolution.Resolution.HIGH_DEFINITION, read.getResolution());
        assertEquals("phone", read.getDeviceName());
        assertEquals(88, read.getMediaID());
        assertEquals(2, read.getCi());
        // A preferSource of 300 is expected back as 44, which is 300 − 256, both through the
        // parcel and through JSON.
        assertEquals(44, read.getPreferSource());
        // No URI type was set, yet the copy read back reports URITYPE_DKID.
        assertEquals(ParcelVideoInfo.URIType.URITYPE_DKID, read.getURIType());

        // toJSONString stores the URI type's ordinal under urlType and the ci value under
        // currentEpisode.
        JSONObject json = new JSONObject(info.toJSONString());
        assertEquals(ParcelVideoInfo.URIType.URITYPE_DKID.ordinal(), json.getInt("urlType"));
        assertEquals(2, json.getInt("currentEpisode"));
        // The JSON constructor rebuilds the same fields; resolution and parameters are not checked
        // on this path.
        ParcelVideoInfo fromJson = new ParcelVideoInfo(json.toString());
        assertEquals("movie", fromJson.getTitle());
        assertEquals(42, fromJson.getPosition());
        assertEquals("http://h/m.mp4", fromJson.getUrl());
        assertEquals("phone", fromJson.getDeviceName());
        assertEquals(88, fromJson.getMediaID());
        assertEquals(2, fromJson.getCi());
        assertEquals(44, fromJson.getPreferSource());
        assertEquals(ParcelVideoInfo.URIType.URITYPE_DKID, fromJson.getURIType());
    }

    @Test
    public void videoInfoFromBadJsonIsEmpty() {
        // A string that is not JSON still yields an object: url and title null, mediaID 0 and type
        // URITYPE_UNKNOWN.
        ParcelVideoInfo bad = new ParcelVideoInfo("not json");
        assertNull(bad.getUrl());
        assertNull(bad.getTitle());
        assertEquals(0, bad.getMediaID());
        assertEquals(ParcelVideoInfo.URIType.URITYPE_UNKNOWN, bad.getURIType());

        // JSON holding only a url and an urlType of 9 keeps the url.
        ParcelVideoInfo partial = new ParcelVideoInfo("{\"url\":\"http://h/v\",\"urlType\":9}");
        assertEquals("http://h/v", partial.getUrl());
        // an out-of-range type falls back to UNKNOWN, which is then derived from the url
        assertEquals(ParcelVideoInfo.URIType.URITYPE_URL, partial.getURIType());
    }
}
