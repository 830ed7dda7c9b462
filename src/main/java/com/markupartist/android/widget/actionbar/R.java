package com.markupartist.android.widget.actionbar;

public final class R {
    public static final class attr {
        public static final int title=0x7f010000;
    }
    public static final class color {
        public static final int actionbar_separator=0x7f050000;
        public static final int actionbar_title=0x7f050001;
        public static final int actionbar_background_start=0x7f050002;
        public static final int actionbar_background_end=0x7f050003;
        public static final int actionbar_background_item_pressed_start=0x7f050004;
        public static final int actionbar_background_item_pressed_end=0x7f050005;
        public static final int actionbar_nav_background=0x7f050006;
    }
    public static final class dimen {
        public static final int actionbar_height=0x7f060000;
        public static final int actionbar_item_height=0x7f060001;
        public static final int actionbar_item_width=0x7f060002;
        public static final int actionbar_nav_height=0x7f060003;
        public static final int actionbar_nav_item_height=0x7f060004;
        public static final int actionbar_nav_item_width=0x7f060005;
        public static final int actionbar_nav_text_height=0x7f060006;
    }
    public static final class drawable {
        public static final int actionbar_back_indicator=0x7f020006;
        public static final int actionbar_background=0x7f020007;
        public static final int actionbar_btn=0x7f020008;
        public static final int actionbar_btn_normal=0x7f020009;
        public static final int actionbar_btn_pressed=0x7f02000a;
        public static final int actionbar_nav_btn=0x7f02000b;
        public static final int ic_ab_back_holo_dark=0x7f02002d;
        public static final int ic_menu_archive=0x7f02002e;
        public static final int ic_menu_home=0x7f02002f;
        public static final int ic_menu_moreoverflow_normal_holo_dark=0x7f020030;
        public static final int ic_menu_refresh=0x7f020031;
        public static final int icon=0x7f020032;
        public static final int shopping_cart=0x7f02004d;
    }
    public static final class id {
    	
        public static final int screen=0x7f0a0026;
        public static final int actionbar_home=0x7f0a0027;
        public static final int actionbar_home_logo=0x7f0a0028;
        public static final int actionbar_home_bg=0x7f0a0029;
        public static final int actionbar_home_btn=0x7f0a002a;
        public static final int actionbar_home_is_back=0x7f0a002b;
        public static final int actionbar_actions=0x7f0a002c;
        public static final int actionbar_progress=0x7f0a002d;
        public static final int actionbar_title=0x7f0a002e;
        public static final int actionbar_item=0x7f0a002f;

        public static final int actionbarnav_home_btn			 			= 0x7f0a0031;
    	public static final int actionbarnav_home_is_back		 			= 0x7f0a0034;
    	public static final int actionbarnav_title							= 0x7f0a0033;
    	public static final int actionbarnav_sep01							= 0x7f0a0030;
    	public static final int actionbarnav_open_item						= 0x7f0a0035;
    	public static final int actionbarnav_sep02							= 0x7f0a0032;
    	public static final int actionbarnav_reload_item					= 0x7f0a0036;
    	public static final int actionbarnav_reload_progressBar				= 0x7f0a0037;
    	public static final int actionbarnav_menu_item						= 0x7f0a0038;
    }
    public static final class layout {
        public static final int actionbar=0x7f030001;
        public static final int actionbar_item=0x7f030002;
    	public static final int actionbarnav								= 0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class style {
        public static final int ActionBar=0x7f080000;
        public static final int ActionBarNav=0x7f080001;
        public static final int ActionBarItem=0x7f080002;
        public static final int ActionBarNavItem=0x7f080003;
        public static final int ActionBarHomeItem=0x7f080004;
        public static final int ActionBarHomeLogo=0x7f080005;
        public static final int ActionBarProgressBar=0x7f080006;
    }
    public static final class styleable {
        public static final int[] ActionBar = {
            0x7f010000
        };
        public static final int ActionBar_title = 0;
    }
}
