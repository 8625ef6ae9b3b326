/*
 * Holds fixed int constants, one per view name, with no methods and no instances. Values are
 * compile-time constants copied into code that uses them, so that code must be rebuilt if a value
 * changes.
 */
package app.util;

public final class ViewIds {
	/**
	 * The name matches android.widget.RelativeLayout but is only an int field, used as
	 * ViewIds.RelativeLayout.
	 */
	public static final int RelativeLayout = 2131230724;
	public static final int RelativeLayout1 = 2131230725;

	/**
	 * Values rise by one in order, but not every step is present. 2131230726 and 2131230727 are
	 * skipped just before this constant.
	 */
	public static final int action0 = 2131230728;
	public static final int action_bar = 2131230729;
	public static final int action_bar_activity_content = 2131230730;
	public static final int action_bar_container = 2131230731;
	public static final int action_bar_root = 2131230732;
	public static final int action_bar_spinner = 2131230733;
	public static final int action_bar_subtitle = 2131230734;
	public static final int action_bar_title = 2131230735;
	public static final int action_container = 2131230736;
	public static final int action_context_bar = 2131230737;
	public static final int action_divider = 2131230738;
	public static final int action_image = 2131230739;
	public static final int action_layout = 2131230740;
	public static final int action_menu_divider = 2131230741;
	public static final int action_menu_presenter = 2131230742;
	public static final int action_mode_bar = 2131230743;
	public static final int action_mode_bar_stub = 2131230744;
	public static final int action_mode_close_button = 2131230745;
	public static final int action_text = 2131230746;
	public static final int actions = 2131230747;
	public static final int activity_chooser_view_content = 2131230748;
	public static final int add = 2131230749;
	public static final int alertTitle = 2131230750;
	/**
	 * 2131230751 to 2131230754 are skipped here, and 2131230756 just after.
	 */
	public static final int async = 2131230755;
	public static final int blocking = 2131230757;
	public static final int bt_agree = 2131230759;
	public static final int bt_disagree = 2131230760;
	public static final int btn_left = 2131230761;
	public static final int btn_right = 2131230762;
	public static final int buttonPanel = 2131230763;
	public static final int cancel_action = 2131230764;
	public static final int checkbox = 2131230765;
	public static final int chronometer = 2131230766;
	public static final int contentPanel = 2131230768;
	public static final int custom = 2131230769;
	public static final int customPanel = 2131230770;
	public static final int day = 2131230771;
	public static final int decor_content_parent = 2131230772;
	public static final int default_activity_button = 2131230773;
	public static final int description = 2131230774;
	public static final int displayedtext = 2131230776;
	public static final int divider = 2131230777;
	public static final int drawview = 2131230778;
	public static final int edit_query = 2131230779;
	public static final int end_padder = 2131230781;
	public static final int expand_activities_button = 2131230782;
	public static final int expanded_menu = 2131230783;
	public static final int forever = 2131230784;
	public static final int frameId = 2131230785;
	public static final int headline = 2131230786;
	public static final int home = 2131230787;
	public static final int icon = 2131230789;
	public static final int icon1 = 2131230790;
	public static final int icon_group = 2131230792;
	public static final int image = 2131230796;
	public static final int imageView = 2131230797;
	public static final int imageView1 = 2131230798;
	public static final int info = 2131230799;
	public static final int italic = 2131230801;
	public static final int item = 2131230802;
	public static final int iv_list_item_icon = 2131230803;
	public static final int layout = 2131230804;
	public static final int line1 = 2131230805;
	public static final int line3 = 2131230806;
	public static final int linearlayout = 2131230807;
	/**
	 * LayoutIds also has a field named list, with a different value, so uses must say which class
	 * they mean.
	 */
	public static final int list = 2131230808;
	public static final int listMode = 2131230809;
	public static final int list_item = 2131230810;
	public static final int media_actions = 2131230811;
	public static final int message = 2131230812;
	public static final int month = 2131230814;
	public static final int multiply = 2131230815;
	public static final int name = 2131230817;
	public static final int none = 2131230820;
	public static final int normal = 2131230821;
	public static final int notification_background = 2131230822;
	public static final int notification_main_column = 2131230823;
	public static final int notification_main_column_container = 2131230824;
	public static final int parentPanel = 2131230827;
	public static final int progress_circular = 2131230828;
	public static final int progress_horizontal = 2131230829;
	public static final int radio = 2131230830;
	public static final int right_icon = 2131230832;
	public static final int right_side = 2131230833;
	public static final int screen = 2131230834;
	public static final int scrollIndicatorDown = 2131230835;
	public static final int scrollIndicatorUp = 2131230836;
	public static final int scrollView = 2131230837;
	public static final int search_badge = 2131230838;
	public static final int search_bar = 2131230839;
	public static final int search_button = 2131230840;
	public static final int search_close_btn = 2131230841;
	public static final int search_edit_frame = 2131230842;
	public static final int search_go_btn = 2131230843;
	public static final int search_mag_icon = 2131230844;
	public static final int search_plate = 2131230845;
	public static final int search_src_text = 2131230846;
	public static final int search_voice_btn = 2131230847;
	public static final int select_dialog_listview = 2131230848;
	public static final int shortcut = 2131230849;
	public static final int spacer = 2131230853;
	public static final int split_action_bar = 2131230854;
	public static final int src_atop = 2131230855;
	public static final int src_in = 2131230856;
	public static final int src_over = 2131230857;
	public static final int status_bar_latest_event_content = 2131230858;
	public static final int submenuarrow = 2131230859;
	public static final int submit_area = 2131230860;
	public static final int tabMode = 2131230861;
	public static final int text = 2131230862;
	public static final int text2 = 2131230863;
	public static final int textSpacerNoButtons = 2131230864;
	public static final int textSpacerNoTitle = 2131230865;
	public static final int textView1 = 2131230866;
	public static final int time = 2131230867;
	public static final int title = 2131230868;
	public static final int titleDividerNoCustom = 2131230869;
	public static final int title_template = 2131230870;
	public static final int topPanel = 2131230872;
	public static final int tv_app_name = 2131230873;
	public static final int tv_cg_act_name = 2131230874;
	public static final int tv_cg_app_name = 2131230875;
	public static final int tv_cg_app_version = 2131230876;
	public static final int tv_list_item_description = 2131230877;
	public static final int tv_list_item_description2 = 2131230878;
	public static final int tv_list_item_title = 2131230879;
	public static final int tv_privatepolicy = 2131230880;
	public static final int uniform = 2131230881;
	public static final int up = 2131230882;
	/**
	 * 2131230883 and 2131230884 are skipped here, and 2131230887 a little further on.
	 */
	public static final int webview = 2131230885;
	public static final int welcomeinfo = 2131230886;
	public static final int wrap_content = 2131230888;
	public static final int year = 2131230889;
}
