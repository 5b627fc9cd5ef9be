package com.zxing.support.library;

public final class R {

    public static final class color {
        public static final int possible_result_points = 0x7f0c0049;
        public static final int result_view = 0x7f0c0056;
        public static final int viewfinder_frame = 0x7f0c0069;
        public static final int viewfinder_laser = 0x7f0c006a;
        public static final int viewfinder_mask = 0x7f0c006b;
    }

    public static final class mipmap {
        public static final int scan_corner_bottom_left = 0x7f030001;
        public static final int scan_corner_bottom_right = 0x7f030002;
        public static final int scan_corner_top_left = 0x7f030003;
        public static final int scan_corner_top_right = 0x7f030004;
        public static final int scan_laser = 0x7f030005;
    }
}
