package com.obbetia.commen.ui;

public final class R {
	public static final class anim {
		public static final int notify_in=0x7f040000;
		public static final int notify_out=0x7f040001;
	}
	public static final class attr {
		public static final int border_color=0x7f010001;
		public static final int border_overlay=0x7f010002;
		public static final int border_width=0x7f010000;
		public static final int radiu=0x7f010003;
	}
	public static final class color {
		public static final int button_fucosed_color=0x7f080001;
		public static final int button_unfucosed_color=0x7f080002;
		public static final int red_color=0x7f080003;
		public static final int text_read_color=0x7f080005;
		public static final int text_unread_color=0x7f080004;
		public static final int title_white_color=0x7f080000;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f050000;
		public static final int activity_vertical_margin=0x7f050001;
		public static final int ten_dp=0x7f050002;
	}
	public static final class drawable {
		public static final int bg=0x7f020000;
		public static final int button_bg_selector=0x7f020001;
		public static final int button_text_color_selector=0x7f020002;
		public static final int cloud_left_bottom=0x7f020003;
		public static final int cloud_right=0x7f020004;
		public static final int cloud_top_right=0x7f020005;
		public static final int ghost_icon=0x7f020006;
		public static final int ic_launcher=0x7f020007;
		public static final int msg_button_unfucosed_bg=0x7f020008;
		public static final int msg_default_icon=0x7f020009;
		public static final int msg_item=0x7f02000a;
		public static final int msg_unread_icon=0x7f02000b;
		public static final int round_corner_msgbtn_shape=0x7f02000c;
		public static final int round_corner_msgitem_delbtn_shape=0x7f02000d;
		public static final int round_corner_msgitem_shape=0x7f02000e;
		public static final int setting_bg_bottom_mask=0x7f02000f;
		public static final int setting_bg_top_mask=0x7f020010;
		public static final int superman=0x7f020011;
		public static final int ui_msg_box_bg=0x7f020012;
		public static final int ui_sdk_app_bg=0x7f020013;
		public static final int ui_sdk_app_new_bg=0x7f020014;
		public static final int ui_sdk_arrow_left=0x7f020015;
		public static final int ui_sdk_arrow_right=0x7f020016;
		public static final int ui_sdk_btn_focuse=0x7f020017;
		public static final int ui_sdk_btn_focuse_no_bg=0x7f020018;
		public static final int ui_sdk_btn_unfocuse=0x7f020019;
		public static final int ui_sdk_dialog_bg=0x7f02001a;
		public static final int ui_sdk_ellipse_item_focus=0x7f02001b;
		public static final int ui_sdk_ellipse_item_focus_no_bg=0x7f02001c;
		public static final int ui_sdk_loading_bg=0x7f02001d;
		public static final int ui_sdk_menu_bg=0x7f02001e;
		public static final int ui_sdk_menu_title_line=0x7f02001f;
		public static final int ui_sdk_minitoast_bg=0x7f020020;
		public static final int ui_sdk_second_focus=0x7f020021;
		public static final int ui_sdk_second_unfocus=0x7f020022;
		public static final int week_indication=0x7f020023;
		public static final int week_indication_no_item_bagound=0x7f020024;
	}
	public static final class id {
		public static final int action_settings=0x7f0a0000;
	}
	public static final class layout {
		public static final int activity_main=0x7f030000;
	}
	public static final class menu {
		public static final int main=0x7f090000;
	}
	public static final class string {
		public static final int action_settings=0x7f060005;
		public static final int activity_title_str=0x7f060006;
		public static final int app_name=0x7f060003;
		public static final int days_ago=0x7f06000d;
		public static final int delete_msg_btn=0x7f060011;
		public static final int dialog_btn_1=0x7f060001;
		public static final int dialog_btn_2=0x7f060002;
		public static final int hello_world=0x7f060004;
		public static final int hours_ago=0x7f06000b;
		public static final int in_minutes=0x7f060009;
		public static final int long_time_ago=0x7f06000e;
		public static final int menu_title=0x7f060000;
		public static final int minutes_age=0x7f06000a;
		public static final int no_msg_str=0x7f060010;
		public static final int set_all_read=0x7f060008;
		public static final int this_year=0x7f06000f;
		public static final int unread_num_str=0x7f060007;
		public static final int yesterday=0x7f06000c;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f070005;
		public static final int AppTheme=0x7f070006;
		public static final int LgxAppBaseTheme=0x7f070000;
		public static final int LgxAppTheme=0x7f070001;
		public static final int Lgxdialog=0x7f070002;
		public static final int Lgxdialog_tran=0x7f070003;
		public static final int Lgxdialog_untran=0x7f070004;
		public static final int Theme_Message=0x7f070007;
		public static final int Theme_NoTitle=0x7f070009;
		public static final int notify=0x7f070008;
	}
	public static final class styleable {
		public static final int[] CircleImageView={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
		};
		public static final int CircleImageView_border_color=1;
		public static final int CircleImageView_border_overlay=2;
		public static final int CircleImageView_border_width=0;
		public static final int CircleImageView_radiu=3;
	}
}
