package com.github.mmin18.flexlayout;

public final class R {

    public static final class attr {

        public static final int layout_bottom = 2130968877;
        public static final int layout_centerX = 2130968878;
        public static final int layout_centerY = 2130968879;
        public static final int layout_height = 2130968925;
        public static final int layout_left = 2130968928;
        public static final int layout_right = 2130968930;
        public static final int layout_top = 2130968933;
        public static final int layout_width = 2130968934;
    }


    public static final class styleable {

        public static final int[] FlexLayout_Layout = new int[]{attr.layout_bottom, attr.layout_centerX, attr.layout_centerY, attr.layout_height, attr.layout_left, attr.layout_right, attr.layout_top, attr.layout_width};
        public static final int FlexLayout_Layout_layout_bottom = 0;
        public static final int FlexLayout_Layout_layout_centerX = 1;
        public static final int FlexLayout_Layout_layout_centerY = 2;
        public static final int FlexLayout_Layout_layout_height = 3;
        public static final int FlexLayout_Layout_layout_left = 4;
        public static final int FlexLayout_Layout_layout_right = 5;
        public static final int FlexLayout_Layout_layout_top = 6;
        public static final int FlexLayout_Layout_layout_width = 7;
    }
}
