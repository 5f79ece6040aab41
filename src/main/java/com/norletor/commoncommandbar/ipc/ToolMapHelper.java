/*
 * Builds a map from ToolID to PenProperties out of the ToolEvent array stored under "tool_events"
 * in a Bundle. The method never returns null: on any failure it logs the error and returns the
 * entries gathered so far.
 */
package com.norletor.commoncommandbar.ipc;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

import java.util.HashMap;
import java.util.Map;

public class ToolMapHelper {

	private static final String TAG = "ToolMapHelper";

	public static Map<ToolID, PenProperties> getToolsMap(Bundle bundle) {
        Map<ToolID,PenProperties> penPropertiesMap = new HashMap<ToolID, PenProperties>();

        // Set before reading so the unparcelled entries can be built as ToolEvent.
        bundle.setClassLoader(ToolEvent.class.getClassLoader());
        try {
            // A missing key gives null, so parcel.length throws and an empty map comes back; an
            // equal ToolID later in the array replaces the earlier entry.
            Parcelable[] parcel = bundle.getParcelableArray("tool_events");
            for (int i = 0; i < parcel.length; i++) {
                ToolEvent toolEvents = (ToolEvent) parcel[i];
                penPropertiesMap.put(toolEvents.getToolID(), toolEvents.getPenProperties());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return penPropertiesMap;
    }
}
