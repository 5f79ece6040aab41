/*
 * Carries one tool's ID and pen properties between processes as a Parcelable, and ToolMapHelper
 * unpacks a set of them into a map. The Parcel constructor and writeToParcel must read and write
 * the fields in the same order.
 */
package com.norletor.commoncommandbar.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

public class ToolEvent implements Parcelable {

	private ToolID toolID;
	private PenProperties penProperties;

	public static final Creator CREATOR = new Creator() {
		public ToolEvent createFromParcel(Parcel in) {
			return new ToolEvent(in);
		}

		public ToolEvent[] newArray(int size) {
			return new ToolEvent[size];
		}
	};

	public ToolEvent(Parcel in) {
		// Read order mirrors writeToParcel: toolID first, then penProperties, each loaded with its
		// own class loader.
		this.toolID = in.readParcelable(ToolID.class.getClassLoader());
		this.penProperties = in.readParcelable(PenProperties.class.getClassLoader());
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(toolID, 0);
		out.writeParcelable(penProperties, 0);
	}

	public ToolID getToolID() {
		return toolID;
	}

	public PenProperties getPenProperties() {
		return penProperties;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "ToolEvent{" +
				"toolID=" + toolID +
				", penProperties=" + penProperties +
				'}';
	}
}
