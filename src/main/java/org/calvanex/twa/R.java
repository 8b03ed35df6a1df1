package org.calvanex.twa;

public final class R {

	private R() {}

	public static final class drawable {
		public static int ic_launcher_background = 0x7f0700a7;
		public static int ic_launcher_foreground = 0x7f0700a8;

		private drawable() {}
	}

	public static final class layout {
		public static int activity_main = 0x7f0b001c;

		private layout() {}
	}

	public static final class mipmap {
		public static int ic_launcher = 0x7f0d0000;

		private mipmap() {}
	}

	public static final class color {
		public static int black = 0x7f050021;
		public static int purple_200 = 0x7f050303;
		public static int purple_500 = 0x7f050304;
		public static int purple_700 =  0x7f050305;
		public static int teal_200 = 0x7f050312;
		public static int teal_700 = 0x7f050313;
		public static int white = 0x7f05031e;

		private color() {}
	}


	public static final class id {
		public static int web_view = 0x7f08020c;
		private id() {}
	}

	public static final class style {
		public static int Theme_Calvanex = 0x7f110232;

		private style() {}
	}


	public static final class string {
		public static int app_name = 0x7f10001c;
		public static int default_web_client_id = 0x7f100046;
		public static int exit_message = 0x7f100052;
		public static int gcm_defaultSenderId = 0x7f100057;
		public static int google_api_key = 0x7f100058;
		public static int google_app_id = 0x7f100059;
		public static int google_crash_reporting_api_key = 0x7f10005a;
		public static int google_storage_bucket = 0x7f10005b;
		public static int project_id = 0x7f1000fe;
		public static int app_update_action_text = 0x7f10001d;

		private string() {}
	}

	public static final class xml {
		public static int backup_rules = 0x7f130000;
		public static int data_extraction_rules = 0x7f130001;
		public static int network_security_config = 0x7f130003;

		private xml() {}
	}
}
