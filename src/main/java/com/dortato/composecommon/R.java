package com.dortato.composecommon;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int cc_ic_video_fullscreen = 0x7f080088;
        public static int cc_ic_video_pause = 0x7f080089;
        public static int cc_ic_video_play = 0x7f08008a;
        public static int ic_head_back = 0x7f0800f8;

        private drawable() {
        }
    }

    public static final class layout {
        public static int cc_video_player_view = 0x7f0d0021;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_loading_request = 0x7f0f0019;

        private mipmap() {
        }
    }
}
