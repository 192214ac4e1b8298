/*
 * Gives each named resource a fixed int identifier that callers pass wherever a resource id is
 * expected. The class has no methods and only static final fields, so all use is by direct field
 * reference.
 */
package app.media.connection;

/**
 * 字符串资源ID
 */
public final class ResourceIds {
    /**
     * Every field here is a compile-time constant, so javac copies its value into each class that
     * reads it; after a value changes, every caller must be recompiled or it keeps the old number.
     */
    public static final int app_name = 2131623969;
    public static final int back = 2131623970;
    public static final int choice_player_app = 2131623984;
    public static final int connection_error = 2131624005;
    public static final int connection_error_play_track = 2131624006;
    /**
     * This entry sits among the app-specific names but its value is lower than app_name's; the
     * fields are not kept in numeric order, so nothing should rely on declaration order.
     */
    public static final int action_not_supported = 2131623963;
    public static final int last_played = 2131624025;
    public static final int menu = 2131624028;
    public static final int queue = 2131624056;
    public static final int search_menu_title = 2131624066;
    public static final int status_bar_notification_info_overflow = 2131624072;
    public static final int player_not_found = 2131624048;
    public static final int is_only_active_session = 2131624024;
    /**
     * The abc_ entries from here through abc_toolbar_collapse_description take consecutive values,
     * each one greater than the line above, from 2131623936 to 2131623962.
     */
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_menu_alt_shortcut_label = 2131623944;
    public static final int abc_menu_ctrl_shortcut_label = 2131623945;
    public static final int abc_menu_delete_shortcut_label = 2131623946;
    public static final int abc_menu_enter_shortcut_label = 2131623947;
    public static final int abc_menu_function_shortcut_label = 2131623948;
    public static final int abc_menu_meta_shortcut_label = 2131623949;
    public static final int abc_menu_shift_shortcut_label = 2131623950;
    public static final int abc_menu_space_shortcut_label = 2131623951;
    public static final int abc_menu_sym_shortcut_label = 2131623952;
    public static final int abc_prepend_shortcut_label = 2131623953;
    public static final int abc_search_hint = 2131623954;
    public static final int abc_searchview_description_clear = 2131623955;
    public static final int abc_searchview_description_query = 2131623956;
    public static final int abc_searchview_description_search = 2131623957;
    public static final int abc_searchview_description_submit = 2131623958;
    public static final int abc_searchview_description_voice = 2131623959;
    public static final int abc_shareactionprovider_share_with = 2131623960;
    public static final int abc_shareactionprovider_share_with_application = 2131623961;
    public static final int abc_toolbar_collapse_description = 2131623962;
    /**
     * The common_ entries through common_signin_button_text_long are likewise consecutive, from
     * 2131623987 to 2131624004.
     */
    public static final int common_google_play_services_enable_button = 2131623987;
    public static final int common_google_play_services_enable_text = 2131623988;
    public static final int common_google_play_services_enable_title = 2131623989;
    public static final int common_google_play_services_install_button = 2131623990;
    public static final int common_google_play_services_install_text = 2131623991;
    public static final int common_google_play_services_install_title = 2131623992;
    public static final int common_google_play_services_notification_channel_name = 2131623993;
    public static final int common_google_play_services_notification_ticker = 2131623994;
    public static final int common_google_play_services_unknown_issue = 2131623995;
    public static final int common_google_play_services_unsupported_text = 2131623996;
    public static final int common_google_play_services_update_button = 2131623997;
    public static final int common_google_play_services_update_text = 2131623998;
    public static final int common_google_play_services_update_title = 2131623999;
    public static final int common_google_play_services_updating_text = 2131624000;
    public static final int common_google_play_services_wear_update_text = 2131624001;
    public static final int common_open_on_phone = 2131624002;
    public static final int common_signin_button_text = 2131624003;
    public static final int common_signin_button_text_long = 2131624004;
    /**
     * No two fields in this class share a value, so any of them can serve as a distinct case label
     * in a switch; a new entry that reused a value would break such a switch at compile time.
     */
    public static final int fcm_fallback_notification_channel_label = 2131624014;
}
