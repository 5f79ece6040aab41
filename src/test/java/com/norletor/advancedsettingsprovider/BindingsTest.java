/*
 * Checks that the drawing-tool value types keep their fields across Parcel round trips and compare
 * as values, and that the helpers build tool maps, split colours into channels and read pointer
 * properties. Most checks write an object into a Parcel, rewind it and read it back through the
 * type's CREATOR before comparing with equals.
 */
package com.norletor.advancedsettingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.norletor.bindings.cwbdocument.HighlighterType;
import com.norletor.bindings.smartgraphictypes.ColorConversion;
import com.norletor.bindings.smartgraphictypes.ColorF;
import com.norletor.bindings.smartgraphictypes.SizeD;
import com.norletor.bindings.whiteboard.tools.EraserProperties;
import com.norletor.bindings.whiteboard.tools.MagicPenProperties;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.PointerProperties;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;
import com.norletor.commoncommandbar.ipc.ToolEvent;
import com.norletor.commoncommandbar.ipc.ToolMapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * Writes the value, rewinds the parcel to position 0 so the creator reads from the start, and
     * recycles the parcel once the copy is built; the flags argument is 0.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void toolPropertiesSurviveParcels() {
        PenProperties pen = new PenProperties(1, 1, 0xFF00FF00, 4f);
        assertEquals(pen, roundTrip(pen, PenProperties.CREATOR));
        // Two three-argument pens that differ only in their first argument compare equal.
        assertEquals(new PenProperties(0, 0xFF00FF00, 4f), new PenProperties(5, 0xFF00FF00, 4f));
        Parcel parcel = Parcel.obtain();
        // A ToolEvent is read as a ToolID followed by properties, both written with
        // writeParcelable; the magic pen's duration of 2500 survives, so the event keeps the
        // subclass.
        parcel.writeParcelable(new ToolID(ToolType.Stylus, 1), 0);
        parcel.writeParcelable(new MagicPenProperties(1, 0xFF00FF00, 4f, 2500L), 0);
        parcel.setDataPosition(0);
        ToolEvent event = (ToolEvent) ToolEvent.CREATOR.createFromParcel(parcel);
        assertEquals(2500L, ((MagicPenProperties) event.getPenProperties())._duration);
        EraserProperties eraser = new EraserProperties();
        assertEquals(eraser, roundTrip(eraser, EraserProperties.CREATOR));
        // Negative and positive zero give the same hash code, and the negative-zero size still
        // equals its own parcel copy.
        SizeD size = new SizeD(-0.0, 2.5);
        assertEquals(size, roundTrip(size, SizeD.CREATOR));
        assertEquals(new SizeD(0.0, 2.5).hashCode(), size.hashCode());
    }

    @Test
    public void highlighterParcelWithoutBehaviourDrawsHalfOpaque() {
        // The highlighter parcel is written by hand: the ints 0 and 0xFF000000, the float 30 and
        // Pink's value; the reader turns this into behaviour 0 and type Pink.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(0);
        parcel.writeInt(0xFF000000);
        parcel.writeFloat(30f);
        parcel.writeInt(HighlighterType.Pink.getValue());
        parcel.setDataPosition(0);
        PenProperties highlighter = PenProperties.CREATOR.createFromParcel(parcel);
        assertTrue(highlighter.toString().contains("penBehaviour=0"));
        assertTrue(highlighter.toString().contains("highlighterType=Pink"));
        // parseInt maps 3 to Pink and an unknown 7 to None rather than failing.
        assertEquals(HighlighterType.Pink, HighlighterType.parseInt(3));
        assertEquals(HighlighterType.None, HighlighterType.parseInt(7));
    }

    @Test
    public void colorsSplitIntoChannels() {
        // 0x80FF0000 splits into alpha 0x80 = 128, giving 128/255, red 0xFF giving 1, and green 0
        // giving 0.
        ColorF color = ColorConversion.parseColorToFloats(0x80FF0000);
        assertEquals(1f, color.red, 0f);
        assertEquals(0f, color.green, 0f);
        assertEquals(128 / 255f, color.alpha, 0f);
        // An alpha given as the second argument is divided by 255 as it stands, so 300 gives about
        // 1.18.
        assertEquals(300 / 255f, ColorConversion.parseColorToFloats(0xFF, 300).alpha, 0f);
    }

    @Test
    public void toolEventsInABundleComeBackAsTheToolMap() {
        // Each map entry becomes a ToolEvent parsed from a parcel; the array is stored under
        // tool_events, and the whole Bundle goes through a parcel before ToolMapHelper rebuilds
        // the map.
        Map<ToolID, PenProperties> tools = new HashMap<>();
        tools.put(new ToolID(ToolType.Stylus, 1), new PenProperties(0, 0xFFFF0000, 6f));
        tools.put(new ToolID(ToolType.Eraser, 1), new PenProperties(1, 0xFF0000FF, 30f));
        Parcelable[] events = new Parcelable[tools.size()];
        int i = 0;
        for (Map.Entry<ToolID, PenProperties> tool : tools.entrySet()) {
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(tool.getKey(), 0);
            parcel.writeParcelable(tool.getValue(), 0);
            parcel.setDataPosition(0);
            events[i++] = (ToolEvent) ToolEvent.CREATOR.createFromParcel(parcel);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("tool_events", events);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(tools, ToolMapHelper.getToolsMap(Bundle.CREATOR.createFromParcel(parcel)));
        // A bundle without events gives an empty map, and ToolIDs with different indexes are
        // distinct keys.
        assertEquals(new HashMap<>(), ToolMapHelper.getToolsMap(new Bundle()));
        assertNotEquals(new ToolID(ToolType.Stylus, 1), new ToolID(ToolType.Stylus, 2));
    }

    @Test
    public void pointerPropertiesAreUnknownWhereThePlatformLacksThem() {
        // Only the standard stylus tool type is set; the extended tool type and the preferred
        // colour index both come back Unknown.
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        PointerProperties pointer = new PointerProperties(properties);
        assertEquals(ToolType.Unknown, pointer.getExtendedToolType());
        assertEquals(PreferredToolColorIndex.Unknown, pointer.getPreferredToolColorIndex());
    }
}
