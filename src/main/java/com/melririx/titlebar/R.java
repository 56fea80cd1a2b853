package com.melririx.titlebar;

public final class R {

	private R() {
	}

	public static final class attr {
		public static final int tb_centerText = 0x7f030355;
		public static final int tb_centerTextColor = 0x7f030356;
		public static final int tb_centerTextDrawable = 0x7f030357;
		public static final int tb_centerTextSize = 0x7f030358;
		public static final int tb_has_bottom_line = 0x7f030359;
		public static final int tb_leftText = 0x7f03035a;
		public static final int tb_leftTextColor = 0x7f03035b;
		public static final int tb_leftTextDrawable = 0x7f03035c;
		public static final int tb_leftTextSize = 0x7f03035d;
		public static final int tb_left_drawable_padding = 0x7f03035e;
		public static final int tb_rightText = 0x7f03035f;
		public static final int tb_rightTextColor = 0x7f030360;
		public static final int tb_rightTextDrawable = 0x7f030361;
		public static final int tb_rightTextSize = 0x7f030362;
		public static final int tb_right_drawable_padding = 0x7f030363;

		private attr() {
		}
	}

	public static final class id {
		public static final int bottom_line = 0x7f080089;
		public static final int center_tv = 0x7f0800c6;
		public static final int left_tv = 0x7f08024b;
		public static final int right_tv = 0x7f0802e7;
		public static final int tv_red_dot = 0x7f080440;

		private id() {
		}
	}

	public static final class layout {
		public static final int layout_title_bar = 0x7f0b00e2;

		private layout() {
		}
	}

	public static final class string {
		public static final int app_name = 0x7f0f0031;

		private string() {
		}
	}

	public static final class style {
		public static final int TitleBar_Base = 0x7f1001ad;

		private style() {
		}
	}

	public static final class styleable {
		public static final int[] TitleBar = { 0x7f030355, 0x7f030356, 0x7f030357, 0x7f030358, 0x7f030359, 0x7f03035a,
				0x7f03035b, 0x7f03035c, 0x7f03035d, 0x7f03035e, 0x7f03035f, 0x7f030360, 0x7f030361, 0x7f030362,
				0x7f030363 };
		public static final int TitleBar_tb_centerText = 0;
		public static final int TitleBar_tb_centerTextColor = 1;
		public static final int TitleBar_tb_centerTextDrawable = 2;
		public static final int TitleBar_tb_centerTextSize = 3;
		public static final int TitleBar_tb_has_bottom_line = 4;
		public static final int TitleBar_tb_leftText = 5;
		public static final int TitleBar_tb_leftTextColor = 6;
		public static final int TitleBar_tb_leftTextDrawable = 7;
		public static final int TitleBar_tb_leftTextSize = 8;
		public static final int TitleBar_tb_left_drawable_padding = 9;
		public static final int TitleBar_tb_rightText = 10;
		public static final int TitleBar_tb_rightTextColor = 11;
		public static final int TitleBar_tb_rightTextDrawable = 12;
		public static final int TitleBar_tb_rightTextSize = 13;
		public static final int TitleBar_tb_right_drawable_padding = 14;

		private styleable() {
		}
	}
}
