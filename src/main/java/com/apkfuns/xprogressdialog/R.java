package com.apkfuns.xprogressdialog;

public final class R {

    public static final class attr {
        public static final int heartColor = 2130772166;
    }

    public static final class dimen {
        public static final int padding_dialog_bg = 2131296429;
        public static final int spot_progress_margin = 2131296437;
        public static final int spot_progress_spot_size = 2131296438;
        public static final int spot_progress_width = 2131296439;
    }

    public static final class drawable {
        public static final int bg_dialog = 2130837592;
        public static final int spot = 2130837806;
    }

    public static final class id {
        public static final int message = 2131624421;
        public static final int progress = 2131624420;
    }

    public static final class layout {
        public static final int view_xprogressdialog_circle_progress = 2130968753;
        public static final int view_xprogressdialog_heart_progress = 2130968754;
        public static final int view_xprogressdialog_spot = 2130968755;
    }

    public static final class style {
        public static final int dialog_msg_text = 2131362152;
    }

    public static final class styleable {
        public static final int[] HeartProgressView = {R.attr.heartColor};
        public static final int HeartProgressView_heartColor = 0;
    }
}
