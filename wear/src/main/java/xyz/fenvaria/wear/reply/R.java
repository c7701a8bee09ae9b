package xyz.fenvaria.wear.reply;

public final class R {
    public R() {
    }

    public static final class id {
        public static final int hint_text = 2131820613;
        public static final int item_touch_helper_previous_elevation = 2131820544;
        public static final int confirm;
        public static final int recycler_view;
        public static final int scroll_view;
        public static final int text;
        public static final int voice;

        static {
            confirm = 2131820614;
            recycler_view = 2131820612;
            scroll_view = 2131820610;
            text = 2131820607;
            voice = 2131820611;
        }

        public id() {
        }
    }

    public static final class dimen {
        public static final int wearreply_text_height;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427374;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131427375;
        public static final int item_touch_helper_swipe_escape_velocity = 2131427376;

        static {
            wearreply_text_height = 2131427385;
        }

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int wearreply_forward = 2130837554;
        public static final int wearreply_record_audio = 2130837555;
        public static final int wearreply_text = 2130837556;
        public drawable() {
        }
    }

    public static final class layout {
        public static final int wearreply_activity_reply;
        public static final int wearreply_activity_text;
        public static final int wearreply_item_footer;
        public static final int wearreply_item_text;

        static {
            wearreply_activity_reply = 2130968598;
            wearreply_activity_text = 2130968599;
            wearreply_item_footer = 2130968600;
            wearreply_item_text = 2130968601;
        }

        public layout() {
        }
    }

    public static final class string {
        public static final int wearreply_enter_text = 2131362457;
        public static final int wearreply_submit = 2131362458;
        public static final int wearreply_text_input = 2131362459;
        public static final int wearreply_voice_input = 2131362460;
        public string() {
        }
    }

    public static final class array {
        public static final int wearreply_reply_choices;

        static {
            wearreply_reply_choices = 2131689473;
        }

        public array() {
        }
    }

    public static final class attr {
        public static final int layoutManager = 2130772035;
        public static final int reverseLayout = 2130772037;
        public static final int spanCount = 2130772036;
        public static final int stackFromEnd = 2130772038;
        public attr() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = new int[] { 16842948, 16842993, 2130772035, 2130772036, 2130772037, 2130772038 };

        public static final int RecyclerView_android_descendantFocusability = 1;

        public static final int RecyclerView_android_orientation = 0;

        public static final int RecyclerView_layoutManager = 2;

        public static final int RecyclerView_reverseLayout = 4;

        public static final int RecyclerView_spanCount = 3;

        public static final int RecyclerView_stackFromEnd = 5;

        public styleable() {
        }
    }
}
