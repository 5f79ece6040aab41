/*
 * Exercises the client libraries that other apps link against: serial hashing and analytics
 * events, the update channel, region mapping and the region system manager's system-app check.
 * Each test builds a Board first, since the region manager needs the system flag and the providers
 * it registers.
 */
package com.norletor.advancedsettingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;
import android.os.SMARTBuild;
import android.os.SystemProperties;
import android.provider.Settings;

import com.norletor.commonframework.ModelType;
import com.norletor.kappiq.analytics.MixPanelWrapper;
import com.norletor.kappiq.utils.KappUtils;
import com.norletor.lib.Updater.Channel;
import com.norletor.lib.Updater.UpdateSettings;
import com.norletor.smartregionapi.IPC.RegionRequestHandler;
import com.norletor.smartregionapi.IRegionRequestListener.RegionResponse;
import com.norletor.smartregionapi.SMARTRegionSystemManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientLibrariesTest {
    private Board board;

    @Before
    public void setUp() {
        SMARTBuild.MODEL = ModelType.Unknown;
        board = new Board();
    }

    @Test
    public void serialIsHashedAndEventsGoToAnalytics() throws Exception {
        // Different serials give different fixed hashes of 64 hex digits.
        ShadowBuild.setSerial("A1B2");
        assertEquals("b7e9e16ed1eaacb04679c1173b0982f87ab5dc3f05c87ce1aacfdf3443955830",
                KappUtils.getHashedSerialNumber());
        ShadowBuild.setSerial("SN2");
        assertEquals("09df9c6ecc87b58372099c0b9b6587c40261a2dac888983b67dfaa729ecf5000",
                KappUtils.getHashedSerialNumber());
        // Common data is initialised before tracking; a track call with a null context logs
        // nothing, so only the Opened event reaches the EventManager log, with the board model and
        // the event time added to its properties.
        MixPanelWrapper.initializeCommonData(board.app);
        MixPanelWrapper.track(null, "Dropped", new JSONObject());
        MixPanelWrapper.track(board.app, "Opened", new JSONObject().put("Source", "bar"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EventManager");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.startsWith("trackEvent Opened {"));
        assertTrue(logs.get(0).msg.contains("\"Board model\":\"Unknown\""));
        assertTrue(logs.get(0).msg.contains("\"UTC Event Time\":"));
    }

    @Test
    public void systemChannelComesFromTheUpdater() {
        // Channel 1 reads as BETA and an unknown 7 falls back to STABLE, while fromInteger maps 2
        // to ALPHA and an unknown -1 to UNKNOWN.
        SystemProperties.set("persist.smart.update_channel", "1");
        assertEquals(Channel.BETA, UpdateSettings.getSystemChannel(board.app));
        SystemProperties.set("persist.smart.update_channel", "7");
        assertEquals(Channel.STABLE, UpdateSettings.getSystemChannel(board.app));
        assertEquals(Channel.ALPHA, Channel.fromInteger(2));
        assertEquals(Channel.UNKNOWN, Channel.fromInteger(-1));
    }

    @Test
    public void regionMappingAnswersAndReachesTheListener() {
        List<RegionResponse> heard = new ArrayList<>();
        // A resolvable subdomain returns SUCCESS at once, and with no listener set yet nothing is
        // recorded. A subdomain with spaces returns FAILED and, after a millisecond of the looper,
        // the listener hears FAILED exactly once.
        SMARTRegionSystemManager manager = new SMARTRegionSystemManager(board.app);
        Settings.Global.putString(board.resolver, "Set webservice subdomain", "eu");
        assertEquals(RegionResponse.SUCCESS, manager.requestRegionMapping());
        manager.setRequestListener(heard::add);
        Settings.Global.putString(board.resolver, "Set webservice subdomain", "no such host");
        assertEquals(RegionResponse.FAILED, manager.requestRegionMapping());
        Board.idle(Duration.ofMillis(1));
        assertEquals(List.of(RegionResponse.FAILED), heard);
    }

    @Test
    public void regionHandlerDropsUnknownReplies() {
        List<RegionResponse> heard = new ArrayList<>();
        // The same reply is handled twice: a result of MAYBE, which is no RegionResponse name, is
        // dropped, and after the result is changed to SUCCESS the listener gets it once.
        RegionRequestHandler handler = new RegionRequestHandler();
        handler.setRequestListener(heard::add);
        Bundle data = new Bundle();
        data.putString("METHOD", "METHOD_FETCH_MAPPING");
        data.putString("REQUEST_RESULT", "MAYBE");
        Message reply = Message.obtain();
        reply.setData(data);
        handler.handleMessage(reply);
        data.putString("REQUEST_RESULT", "SUCCESS");
        handler.handleMessage(reply);
        assertEquals(List.of(RegionResponse.SUCCESS), heard);
    }

    @Test
    public void onlySystemAppsMayUseTheRegionSystemApi() {
        // Clearing every application flag removes the system flag, so the constructor throws
        // SecurityException and fail is never reached.
        shadowOf(board.app.getPackageManager()).getInternalMutablePackageInfo(
                board.app.getPackageName()).applicationInfo.flags = 0;
        try {
            new SMARTRegionSystemManager(board.app);
            fail();
        } catch (SecurityException expected) {
            // refused: the app is not a system app
        }
    }
}
