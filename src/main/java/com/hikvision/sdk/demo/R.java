package com.hikvision.sdk.demo;

public final class R {

    public static final class array {
        public static final int camera_select_items = 2131230720;
    }

    public static final class color {
        public static final int app_gray = 2131296258;
        public static final int app_gray_gap = 2131296259;
        public static final int blue = 2131296263;
        public static final int colorAccent = 2131296268;
        public static final int colorPrimary = 2131296269;
        public static final int colorPrimaryDark = 2131296270;
        public static final int gray_txt = 2131296281;
        public static final int white = 2131296293;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361792;
        public static final int activity_vertical_margin = 2131361793;
        public static final int big = 2131361797;
        public static final int btn_height_50 = 2131361798;
        public static final int small = 2131361809;
    }

    public static final class drawable {
        public static final int app_icon = 2130837510;
        public static final int ic_launcher = 2130837657;
        public static final int playbackslider = 2130837726;
        public static final int playbackslider_sel = 2130837727;
        public static final int remote_seekbar_style = 2130837745;
        public static final int remote_seekbar_thumb = 2130837746;
    }

    public static final class id {
        public static final int liveAudioBtn = 2131427350;
        public static final int liveRecordBtn = 2131427349;
        public static final int live_btn_groups = 2131427346;
        public static final int live_capture = 2131427348;
        public static final int live_progress_bar = 2131427341;
        public static final int live_stop = 2131427347;
        public static final int main_hing_Radio = 2131427343;
        public static final int main_login_btn = 2131427361;
        public static final int main_logout_btn = 2131427362;
        public static final int main_psd = 2131427360;
        public static final int main_standard_Radio = 2131427344;
        public static final int main_url = 2131427358;
        public static final int main_user_name = 2131427359;
        public static final int playBackCapture = 2131427720;
        public static final int playBackControlLayout = 2131427712;
        public static final int playBackPause = 2131427718;
        public static final int playBackProgressBar = 2131427714;
        public static final int playBackRadio = 2131427722;
        public static final int playBackRecord = 2131427721;
        public static final int playBackStart = 2131427717;
        public static final int playBackStop = 2131427719;
        public static final int playBackSurfaceViewLayout = 2131427711;
        public static final int playbackSurfaceView = 2131427713;
        public static final int progress_seekbar = 2131427715;
        public static final int ptz_start = 2131427356;
        public static final int radioGroup = 2131427342;
        public static final int radioGroup_ptz = 2131427351;
        public static final int rb_down = 2131427353;
        public static final int rb_left = 2131427354;
        public static final int rb_right = 2131427355;
        public static final int rb_up = 2131427352;
        public static final int rg_storage_type = 2131427716;
        public static final int sub_Radio = 2131427345;
        public static final int surfaceView = 2131427340;
        public static final int zoom = 2131427357;
    }

    public static final class layout {
        public static final int ac_live = 2130903040;
        public static final int ac_main = 2130903041;
        public static final int ac_resource_list = 2130903042;
        public static final int play_back = 2130903155;
    }

    public static final class raw {
        public static final int ivms8700 = 2131034113;
        public static final int paizhao = 2131034115;
    }

    public static final class string {
        public static final int app_name = 2131099757;
        public static final int empty = 2131099762;
        public static final int empty_tip = 2131099763;
        public static final int get_root_control_center_error = 2131099764;
        public static final int get_sub_resource_list_error = 2131099765;
        public static final int have_not_login = 2131099766;
        public static final int live_capture = 2131099768;
        public static final int live_start_play = 2131099769;
        public static final int live_stop_play = 2131099770;
        public static final int live_stop_success = 2131099771;
        public static final int loading_camera_info = 2131099772;
        public static final int loading_camera_info_failure = 2131099773;
        public static final int loading_device_info = 2131099774;
        public static final int loading_device_info_failure = 2131099775;
        public static final int loading_failed = 2131099776;
        public static final int loading_play_url = 2131099777;
        public static final int loading_play_url_failure = 2131099778;
        public static final int loading_success = 2131099780;
        public static final int login_failed = 2131099781;
        public static final int login_success = 2131099783;
        public static final int logout_failed = 2131099784;
        public static final int logout_success = 2131099786;
        public static final int no_permission = 2131099792;
        public static final int play_display_success = 2131099793;
        public static final int rtsp_fail = 2131099797;
        public static final int rtsp_success = 2131099798;
        public static final int start_open_failed = 2131099850;
        public static final int loading_process_tip = 2131099779;
        public static final int login_process_tip = 2131099782;
        public static final int logout_process_tip = 2131099785;
        public static final int main_login = 2131099787;
        public static final int main_logout = 2131099788;
        public static final int main_psd_hint = 2131099789;
        public static final int main_url_hint = 2131099790;
        public static final int main_user_name_hint = 2131099791;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165196;
    }
}
