/*
 * Lists the button ids of the command bar as constant arrays and exposes them as sets for
 * membership checks. Every global button id also appears in the standard list.
 */
package com.norletor.commoncommandbar.buttons;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Ids of the standard and the global Common Command Bar buttons.
 */

public class ButtonValues {

    /**
     * The 22 standard ids, including "button_id_back", which setLockableValue exempts from
     * locking.
     */
    private static final String[] STANDART_BUTTONS = {
            "button_id_back",
            "button_user_panel",
            "button_notifications",
            "button_widget_panel",
            "button_pairing",
            "button_class_panel",
            "button_recents",
            "button_acetate_global",
            "button_settings_global",
            "button_student_panel",
            "button_share_panel",
            "button_pen_tool",
            "button_marquee_tool",
            "button_game_elements",
            "button_activity_restart",
            "button_activity_settings_panel",
            "button_wb_snapshot",
            "button_add_new",
            "button_prev_page",
            "button_page_sorter_panel",
            "button_next_page",
            "button_lobby"
    };

    private static final String[] GLOBAL_BUTTONS = {
            "button_user_panel",
            "button_notifications",
            "button_widget_panel",
            "button_class_panel",
            "button_recents",
            "button_acetate_global",
            "button_settings_global"
    };

    /**
     * A HashSet gives fast lookups but keeps no order, so callers cannot iterate it in the array's
     * order.
     */
    public static final Set<String> standartButtons = new HashSet<>(Arrays.asList(STANDART_BUTTONS));

    /**
     * A LinkedHashSet keeps the array's order of the seven global ids when the set is iterated.
     */
    public static final Set<String> globalButtons = new LinkedHashSet<>(Arrays.asList(GLOBAL_BUTTONS));

}
