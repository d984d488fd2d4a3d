package mobi.rentanix.BookmarksWidget;

public final class R {
	public static final class attr {
	}

	public static final class bool {
		public static final int enable_11 = 0x7f050000;
		public static final int enable_7 = 0x7f050001;
	}

	public static final class color {
		public static final int black = 0x7f060008;
		public static final int divider_color = 0x7f060001;
		public static final int history_title_textcolor = 0x7f06000a;
		public static final int item_bk = 0x7f060002;
		public static final int item_pressed = 0x7f060003;
		public static final int list_bk = 0x7f060000;
		public static final int not_install_about_splitter_color = 0x7f06000c;
		public static final int not_install_bg_color = 0x7f06000b;
		public static final int text_color_normal = 0x7f060004;
		public static final int text_color_pressed = 0x7f060005;
		public static final int white = 0x7f060009;
		public static final int window_title_background = 0x7f060006;
		public static final int window_title_text_color = 0x7f060007;
	}

	public static final class drawable {
		public static final int about_splitter = 0x7f020000;
		public static final int bottom_bg = 0x7f020001;
		public static final int bottom_light = 0x7f020002;
		public static final int btn_about_download = 0x7f020003;
		public static final int btn_about_download_normal = 0x7f020004;
		public static final int btn_about_download_pressed = 0x7f020005;
		public static final int btn_back = 0x7f020006;
		public static final int btn_back_normal = 0x7f020007;
		public static final int btn_back_pressed = 0x7f020008;
		public static final int btn_edit = 0x7f020009;
		public static final int btn_edit_normal = 0x7f02000a;
		public static final int btn_edit_pressed = 0x7f02000b;
		public static final int btn_refresh = 0x7f02000c;
		public static final int btn_refresh_normal = 0x7f02000d;
		public static final int btn_refresh_pressed = 0x7f02000e;
		public static final int divider = 0x7f02000f;
		public static final int favicon_bookmark = 0x7f020010;
		public static final int favicon_folder = 0x7f020011;
		public static final int ic_addonbar = 0x7f020012;
		public static final int ic_launcher = 0x7f020013;
		public static final int icon_bg = 0x7f020014;
		public static final int item_bg = 0x7f020015;
		public static final int item_divider = 0x7f020016;
		public static final int text_color = 0x7f020017;
		public static final int title_bookmarks = 0x7f020018;
		public static final int title_folder = 0x7f020019;
		public static final int top_light = 0x7f02001a;
		public static final int top_title_bg = 0x7f02001b;
		public static final int v2_app_web_browser_sm = 0x7f02001c;
		public static final int v2_appwidget_bg = 0x7f02001d;
		public static final int v2_bg = 0x7f02001e;
		public static final int v2_bookmark_path_text_color = 0x7f02001f;
		public static final int v2_bottom_bg = 0x7f020020;
		public static final int v2_browser_thumbnail = 0x7f020021;
		public static final int v2_btn_refresh_normal = 0x7f020022;
		public static final int v2_btn_refresh_pressed = 0x7f020023;
		public static final int v2_button_bk = 0x7f020024;
		public static final int v2_button_bkg = 0x7f020025;
		public static final int v2_button_bkg_clicked = 0x7f020026;
		public static final int v2_button_bkg_selected = 0x7f020027;
		public static final int v2_edit_defult = 0x7f020028;
		public static final int v2_edit_press = 0x7f020029;
		public static final int v2_edite = 0x7f02002a;
		public static final int v2_fav_icn_background = 0x7f02002b;
		public static final int v2_highlight_disabled = 0x7f02002c;
		public static final int v2_highlight_pressed = 0x7f02002d;
		public static final int v2_highlight_selected = 0x7f02002e;
		public static final int v2_ic_menu_bookmarks_normal = 0x7f02002f;
		public static final int v2_list_divider = 0x7f020030;
		public static final int v2_menu_selector = 0x7f020031;
		public static final int v2_next = 0x7f020032;
		public static final int v2_next_defult = 0x7f020033;
		public static final int v2_next_down = 0x7f020034;
		public static final int v2_next_down_defult = 0x7f020035;
		public static final int v2_next_down_press = 0x7f020036;
		public static final int v2_next_press = 0x7f020037;
		public static final int v2_pre_defult = 0x7f020038;
		public static final int v2_pre_press = 0x7f020039;
		public static final int v2_pre_up_defult = 0x7f02003a;
		public static final int v2_pre_up_press = 0x7f02003b;
		public static final int v2_previous = 0x7f02003c;
		public static final int v2_previous_up = 0x7f02003d;
		public static final int v2_refresh = 0x7f02003e;
		public static final int v2_screen_background = 0x7f02003f;
		public static final int v2_sub_app_screenshot1 = 0x7f020040;
		public static final int v2_title_bg = 0x7f020041;
	}

	public static final class id {
		public static final int bookmark_item = 0x7f080002;
		public static final int buttonChangeOrder = 0x7f080042;
		public static final int buttonNext = 0x7f080043;
		public static final int buttonPre = 0x7f080041;
		public static final int doneButton = 0x7f080001;
		public static final int download_widget = 0x7f080017;
		public static final int favicon1 = 0x7f08001b;
		public static final int favicon2 = 0x7f08001f;
		public static final int favicon3 = 0x7f080024;
		public static final int favicon4 = 0x7f080029;
		public static final int favicon5 = 0x7f08002e;
		public static final int favicon6 = 0x7f080033;
		public static final int favicon7 = 0x7f080038;
		public static final int favicon8 = 0x7f08003d;
		public static final int frameLayout1 = 0x7f080006;
		public static final int frameLayout12 = 0x7f080012;
		public static final int frameLayout2 = 0x7f08000b;
		public static final int frameLayout_bottom_panel = 0x7f080040;
		public static final int icon = 0x7f080000;
		public static final int imageView1 = 0x7f080009;
		public static final int imageView12 = 0x7f080015;
		public static final int imageView2 = 0x7f080010;
		public static final int imageView3 = 0x7f080021;
		public static final int imageView33 = 0x7f080016;
		public static final int imageView4 = 0x7f080026;
		public static final int imageView5 = 0x7f08002b;
		public static final int imageView6 = 0x7f080030;
		public static final int imageView7 = 0x7f080035;
		public static final int imageView8 = 0x7f08003a;
		public static final int imageView_favicon = 0x7f080003;
		public static final int imageView_title = 0x7f080008;
		public static final int item1 = 0x7f080019;
		public static final int item2 = 0x7f08001d;
		public static final int item3 = 0x7f080022;
		public static final int item4 = 0x7f080027;
		public static final int item5 = 0x7f08002c;
		public static final int item6 = 0x7f080031;
		public static final int item7 = 0x7f080036;
		public static final int item8 = 0x7f08003b;
		public static final int item_container = 0x7f080018;
		public static final int layout_tunny_installed = 0x7f080005;
		public static final int layout_tunny_not_installed = 0x7f080011;
		public static final int linearLayout2 = 0x7f08001a;
		public static final int linearLayout3 = 0x7f08001e;
		public static final int linearLayout4 = 0x7f080023;
		public static final int linearLayout5 = 0x7f080028;
		public static final int linearLayout6 = 0x7f08002d;
		public static final int linearLayout7 = 0x7f080032;
		public static final int linearLayout8 = 0x7f080037;
		public static final int linearLayout9 = 0x7f08003c;
		public static final int linearLayout_title = 0x7f080007;
		public static final int linearLayout_title2 = 0x7f080013;
		public static final int listView_bookmarks = 0x7f08000a;
		public static final int no_bookmarks = 0x7f08003f;
		public static final int relativeLayout1 = 0x7f08000c;
		public static final int textView_btn_back = 0x7f08000d;
		public static final int textView_btn_edit = 0x7f08000f;
		public static final int textView_btn_refresh = 0x7f08000e;
		public static final int textView_title = 0x7f080004;
		public static final int textView_title2 = 0x7f080014;
		public static final int title1 = 0x7f08001c;
		public static final int title2 = 0x7f080020;
		public static final int title3 = 0x7f080025;
		public static final int title4 = 0x7f08002a;
		public static final int title5 = 0x7f08002f;
		public static final int title6 = 0x7f080034;
		public static final int title7 = 0x7f080039;
		public static final int title8 = 0x7f08003e;
	}

	public static final class layout {
		public static final int about = 0x7f030000;
		public static final int app_widget_bookmark_item = 0x7f030001;
		public static final int appwidget_bookmarks = 0x7f030002;
		public static final int v2_widget_size42 = 0x7f030003;
	}

	public static final class string {
		public static final int app_name = 0x7f070002;
		public static final int app_name_24 = 0x7f070003;
		public static final int app_name_34 = 0x7f070004;
		public static final int app_name_44 = 0x7f070005;
		public static final int bk_title = 0x7f070006;
		public static final int browser_package_name = 0x7f070007;
		public static final int done = 0x7f07000b;
		public static final int download_button = 0x7f070001;
		public static final int load_thumb_msg = 0x7f07000c;
		public static final int long_description = 0x7f07000a;
		public static final int no_bookmark = 0x7f070008;
		public static final int no_bookmarks = 0x7f07000e;
		public static final int no_dolphin_brower_prompt = 0x7f070000;
		public static final int short_description = 0x7f070009;
		public static final int widget_title = 0x7f07000d;
	}

	public static final class xml {
		public static final int appwidget_info_bookmarks = 0x7f040000;
		public static final int v2_appwidget_info_size34 = 0x7f040001;
		public static final int v2_appwidget_info_size42 = 0x7f040002;
		public static final int v2_appwidget_info_size44 = 0x7f040003;
	}
}
