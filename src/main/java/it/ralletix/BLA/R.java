package it.ralletix.BLA;

public final class R {
	public static final class style {
		public static final int NotificationText=0x7f060000;
		public static final int NotificationTextShadow=0x7f060001;
		public static final int NotificationTitle=0x7f060002;
		public static final int ButtonBackground=0x7f060003;
		public static final int NotificationTextSecondary=0x7f060004;
	}
	public static final class string {
		public static final int app_name=0x7f050000;
		public static final int exit_dialog_no=0x7f050001;
		public static final int exit_dialog_really_quit=0x7f050002;
		public static final int exit_dialog_yes=0x7f050003;
		public static final int viewDescription=0x7f050004;
		public static final int downloading0=0x7f050005;
		public static final int downloading1=0x7f050006;
		public static final int downloading2=0x7f050007;
		public static final int downloading3=0x7f050008;
		public static final int downloading4=0x7f050009;
		public static final int downloading5=0x7f05000a;
		public static final int downloading6=0x7f05000b;
		public static final int downloading7=0x7f05000c;
		public static final int downloading8=0x7f05000d;
		public static final int downloading9=0x7f05000e;
		public static final int installing=0x7f05000f;
		public static final int dlg_network_error_title=0x7f050010;
		public static final int dlg_network_error_retry=0x7f050011;
		public static final int dlg_network_error_close=0x7f050012;
		public static final int dlg_no_storage_title=0x7f050013;
		public static final int dlg_no_storage_close=0x7f050014;
		public static final int dlg_gamedataupdate_available=0x7f050015;
		public static final int dlg_gamedataupdate_to_game=0x7f050016;
		public static final int dlg_gamedataupdate_do_update=0x7f050017;
		public static final int billing_not_supported_title=0x7f050018;
		public static final int billing_not_supported_message=0x7f050019;
		public static final int cannot_connect_title=0x7f05001a;
		public static final int cannot_connect_message=0x7f05001b;
		public static final int restoring_transactions=0x7f05001c;
		public static final int learn_more=0x7f05001d;
		public static final int help_url=0x7f05001e;
		public static final int tapjoy_claim=0x7f05001f;
		public static final int tapjoy_btn_earn=0x7f050020;
		public static final int tapjoy_btn_skip=0x7f050021;
		public static final int tapjoy_description=0x7f050022;
		public static final int kindle_alert=0x7f050023;
		public static final int kindle_alert_ok=0x7f050024;
		public static final int loading=0x7f050025;
		public static final int notification_download_complete=0x7f050026;
		public static final int notification_download_failed=0x7f050027;
		public static final int state_unknown=0x7f050028;
		public static final int state_idle=0x7f050029;
		public static final int state_fetching_url=0x7f05002a;
		public static final int state_connecting=0x7f05002b;
		public static final int state_downloading=0x7f05002c;
		public static final int state_completed=0x7f05002d;
		public static final int state_paused_network_unavailable=0x7f05002e;
		public static final int state_paused_network_setup_failure=0x7f05002f;
		public static final int state_paused_by_request=0x7f050030;
		public static final int state_paused_wifi_unavailable=0x7f050031;
		public static final int state_paused_wifi_disabled=0x7f050032;
		public static final int state_paused_roaming=0x7f050033;
		public static final int state_paused_sdcard_unavailable=0x7f050034;
		public static final int state_failed_unlicensed=0x7f050035;
		public static final int state_failed_fetching_url=0x7f050036;
		public static final int state_failed_sdcard_full=0x7f050037;
		public static final int state_failed_cancelled=0x7f050038;
		public static final int state_failed=0x7f050039;
		public static final int kilobytes_per_second=0x7f05003a;
		public static final int time_remaining=0x7f05003b;
		public static final int time_remaining_notification=0x7f05003c;
	}
	public static final class layout {
		public static final int game=0x7f030000;
		public static final int load=0x7f030001;
		public static final int status_bar_ongoing_event_progress_bar=0x7f030002;
		public static final int tapjoy_featured_app=0x7f030003;
	}
	public static final class id {
		public static final int gamelayout=0x7f070000;
		public static final int progressBar=0x7f070001;
		public static final int status=0x7f070002;
		public static final int percentage=0x7f070003;
		public static final int gear=0x7f070004;
		public static final int notificationLayout=0x7f070005;
		public static final int appIcon=0x7f070006;
		public static final int progress_text=0x7f070007;
		public static final int title=0x7f070008;
		public static final int time_remaining=0x7f070009;
		public static final int progress_bar_frame=0x7f07000a;
		public static final int progress_bar=0x7f07000b;
		public static final int description=0x7f07000c;
		public static final int layout_top=0x7f07000d;
		public static final int layout_medium=0x7f07000e;
		public static final int layout_bottom=0x7f07000f;
		public static final int text_claim=0x7f070010;
		public static final int text_description=0x7f070011;
		public static final int tapjoyView=0x7f070012;
		public static final int button_skip=0x7f070013;
		public static final int button_download=0x7f070014;
	}
	public static final class drawable {
		public static final int download=0x7f020000;
		public static final int download_b=0x7f020001;
		public static final int download_c=0x7f020002;
		public static final int download_d=0x7f020003;
		public static final int icon=0x7f020004;
		public static final int loading=0x7f020005;
		public static final int notify_panel_notification_icon_bg=0x7f020006;
		public static final int splash_loader=0x7f020007;
		public static final int tapjoy_bottom_panel=0x7f020008;
		public static final int tapjoy_button_download=0x7f020009;
		public static final int tapjoy_button_skip=0x7f02000a;
		public static final int tapjoy_middle_panel=0x7f02000b;
		public static final int tapjoy_place_holder=0x7f02000c;
		public static final int tapjoy_top_panel=0x7f02000d;
	}
	public static final class attr {
	}
	public static final class anim {
		public static final int rotation=0x7f040000;
	}
}
