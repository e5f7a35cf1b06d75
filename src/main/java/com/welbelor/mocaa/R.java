package com.welbelor.mocaa;

public final class R
{
    public static final class anim
    {
        public static final int
                from_middle = 0x7f040000,
                slid_in = 0x7f040001,
                slid_out = 0x7f040002,
                to_middle = 0x7f040003;
    }

    public static final class dimen
    {
        public static final int
                activity_horizontal_margin = 0x7f080000,
                activity_vertical_margin = 0x7f080001;
    }

    public static final class drawable
    {
        public static final int
                com_welbelor_mocaa_bt_back = 0x7f020034,
                com_welbelor_mocaa_bt_close = 0x7f020035,
                com_welbelor_mocaa_check_no = 0x7f020036,
                com_welbelor_mocaa_check_yes = 0x7f020037,
                com_welbelor_mocaa_ci = 0x7f020038,
                com_welbelor_mocaa_close = 0x7f020039,
                com_welbelor_mocaa_frame_bottom = 0x7f02003a,
                com_welbelor_mocaa_frame_top = 0x7f02003b,
                com_welbelor_mocaa_onoff = 0x7f02003c,
                com_welbelor_mocaa_top = 0x7f02003d;
    }

    public static final class id
    {
        public static final int
                btnBack = 0x7f0a0037,
                btnCloseWindow = 0x7f0a0036,
                btnCloseWindowBottom = 0x7f0a003d,
                btnScrollTop = 0x7f0a003e,
                chkDontOpenNaver = 0x7f0a003b,
                chkDontOpenToday = 0x7f0a0039,
                layoutBottom = 0x7f0a0038,
                layoutTop = 0x7f0a0035,
                proWebLoading = 0x7f0a003f,
                txtDontOpenNaver = 0x7f0a003c,
                txtDontOpenToday = 0x7f0a003a,
                webContentView = 0x7f0a0034;
    }

    public static final class layout
    {
        public static final int
                activity_wzhost = 0x7f030002,
                activity_wzinappbrowser = 0x7f030003,
                activity_wzlogin = 0x7f030004;
    }

    public static final class string
    {
        public static final int
                WZ90001 = 0x7f06000b,
                action_settings = 0x7f060005,
                app_id = 0x7f060006,
                app_name = 0x7f060003,
                com_welbelor_mobileplatform_bottom_close = 0x7f060002,
                com_welbelor_mobileplatform_dontopenagain = 0x7f060001,
                com_welbelor_mobileplatform_dontopentoday = 0x7f060000,
                hello_world = 0x7f060004,
                title_activity_test = 0x7f060007,
                title_activity_wzbanner = 0x7f060008,
                title_activity_wzhost = 0x7f060009,
                title_activity_wzlogin = 0x7f06000a;
    }

    public static final class style
    {
        public static final int
                Theme_Transparent = 0x7f070000;
    }
}
