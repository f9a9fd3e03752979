package androidx.recyclerview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int fastScrollEnabled = 0x7f0401c2;
        public static final int fastScrollHorizontalThumbDrawable = 0x7f0401c3;
        public static final int fastScrollHorizontalTrackDrawable = 0x7f0401c4;
        public static final int fastScrollVerticalThumbDrawable = 0x7f0401c5;
        public static final int fastScrollVerticalTrackDrawable = 0x7f0401c6;
        public static final int layoutManager = 0x7f040259;
        public static final int recyclerViewStyle = 0x7f04036a;
        public static final int reverseLayout = 0x7f040370;
        public static final int spanCount = 0x7f0403a8;
        public static final int stackFromEnd = 0x7f0403ae;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 0x7f0700a1;
        public static final int fastscroll_margin = 0x7f0700a2;
        public static final int fastscroll_minimum_range = 0x7f0700a3;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700b1;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0700b2;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0700b3;

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f09013c;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = {0x10100c4, 0x10100eb, 0x10100f1, 0x7f0401c2, 0x7f0401c3, 0x7f0401c4, 0x7f0401c5, 0x7f0401c6, 0x7f040259, 0x7f040370, 0x7f0403a8, 0x7f0403ae};
        public static final int RecyclerView_android_clipToPadding = 0x01;
        public static final int RecyclerView_android_descendantFocusability = 0x02;
        public static final int RecyclerView_android_orientation = 0x00;
        public static final int RecyclerView_fastScrollEnabled = 0x03;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 0x04;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 0x05;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 0x06;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 0x07;
        public static final int RecyclerView_layoutManager = 0x08;
        public static final int RecyclerView_reverseLayout = 0x09;
        public static final int RecyclerView_spanCount = 0x0a;
        public static final int RecyclerView_stackFromEnd = 0x0b;

        private styleable() {
        }
    }
}
