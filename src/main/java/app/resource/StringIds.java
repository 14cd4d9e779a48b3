/*
 * Holds one fixed int identifier per named field. Fields initialized in place are compile-time
 * constants inlined into callers, and the rest are blank finals read from this class after its
 * static block runs. The abc_ values run consecutively from 2131689473 to 2131689499, followed by
 * two more at 2131689585 and 2131689587.
 */
package app.resource;

public final class StringIds {
    public static final int abc_action_bar_home_description = 2131689473;

    /**
     * Blank final, 2131689474, placed between in-place constants at 2131689473 and 2131689475;
     * only those two can be used as case labels.
     */
    public static final int abc_action_bar_up_description;

    public static final int abc_action_menu_overflow_description = 2131689475;

    public static final int abc_action_mode_done = 2131689476;

    public static final int abc_activity_chooser_view_see_all;

    public static final int abc_activitychooserview_choose_application;

    public static final int abc_capital_off = 2131689479;

    public static final int abc_capital_on = 2131689480;

    /**
     * abc_menu_alt_shortcut_label through abc_prepend_shortcut_label take 2131689481 to 2131689490
     * in the static block, ten blank finals in a row.
     */
    public static final int abc_menu_alt_shortcut_label;

    public static final int abc_menu_ctrl_shortcut_label;

    public static final int abc_menu_delete_shortcut_label;

    public static final int abc_menu_enter_shortcut_label;

    public static final int abc_menu_function_shortcut_label;

    public static final int abc_menu_meta_shortcut_label;

    public static final int abc_menu_shift_shortcut_label;

    public static final int abc_menu_space_shortcut_label;

    public static final int abc_menu_sym_shortcut_label;

    public static final int abc_prepend_shortcut_label;

    public static final int abc_search_hint = 2131689491;

    public static final int abc_searchview_description_clear = 2131689492;

    public static final int abc_searchview_description_query = 2131689493;

    public static final int abc_searchview_description_search;

    public static final int abc_searchview_description_submit = 2131689495;

    public static final int abc_searchview_description_voice = 2131689496;

    public static final int abc_shareactionprovider_share_with = 2131689497;

    public static final int abc_shareactionprovider_share_with_application = 2131689498;

    public static final int abc_toolbar_collapse_description = 2131689499;

    public static final int search_menu_title = 2131689585;

    /**
     * 2131689587 is the largest value here; 2131689586, between this and search_menu_title,
     * belongs to no field of this class.
     */
    public static final int status_bar_notification_info_overflow = 2131689587;

    static {
        // Runs at class initialization; each assignment stores a literal and is that field's only
        // write.
        abc_action_bar_up_description = 2131689474;
        abc_activity_chooser_view_see_all = 2131689477;
        abc_activitychooserview_choose_application = 2131689478;
        abc_menu_alt_shortcut_label = 2131689481;
        abc_menu_ctrl_shortcut_label = 2131689482;
        abc_menu_delete_shortcut_label = 2131689483;
        abc_menu_enter_shortcut_label = 2131689484;
        abc_menu_function_shortcut_label = 2131689485;
        abc_menu_meta_shortcut_label = 2131689486;
        abc_menu_shift_shortcut_label = 2131689487;
        abc_menu_space_shortcut_label = 2131689488;
        abc_menu_sym_shortcut_label = 2131689489;
        abc_prepend_shortcut_label = 2131689490;
        abc_searchview_description_search = 2131689494;
    }
}
