/*
 * Callbacks for pen tools: the initial set of tools with their properties, a reset of one tool,
 * and a change to one tool.
 */
package com.norletor.commoncommandbar;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

import java.util.Map;

public interface IPenPickerListener {

    void onToolsInit(Map<ToolID, PenProperties> tools, int penToolId);

    void onToolReset(ToolID toolId);

    void onToolChanged(ToolID toolId, PenProperties properties);
}
