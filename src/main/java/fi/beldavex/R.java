package fi.beldavex;

public final class R {
	private R() {}

	public static final class drawable{
		public static int ic_launcher = 2130968586;
		public static int header_summer_school = 2130968579;
		public static int header_praying = 2130968576;
		public static int notes_den_blomstertid_nu_kommer = 2130968587;
		public static int header_student_cap = 2130968578;
		public static int beldavex_icon = 2130968601;
		public static int header_praying_caps = 2130968577;

		private drawable() {}
	}
	public static final class color{
		public static int ic_launcher_background = 2130837508;

		private color() {}
	}
	public static final class string{
		public static int app_name = 2131296257;

		private string() {}
	}
	public static final class style{
		public static int AppTheme = 2131361792;

		private style() {}
	}
	public static final class raw{
		public static int songs = 2131230720;

		private raw() {}
	}
}
