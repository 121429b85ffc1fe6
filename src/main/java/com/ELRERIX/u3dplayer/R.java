package com.ELRERIX.u3dplayer;

public final class R {
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int black_overlay=0x7f040000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int contanct=0x7f020002;
        public static final int del=0x7f020003;
        public static final int eject=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int pause=0x7f020007;
        public static final int play=0x7f020008;
        public static final int ret=0x7f020009;
        public static final int sign=0x7f02000a;
        public static final int sound_line=0x7f02000b;
        public static final int sound_line1=0x7f02000c;
        public static final int sounddisable=0x7f02000d;
        public static final int soundenable=0x7f02000e;
        public static final int stepbackward=0x7f02000f;
        public static final int stepforward=0x7f020010;
    }
    public static final class id {
        public static final int AdsFile=0x7f090005;
        public static final int DONE=0x7f090002;
        public static final int Record=0x7f090003;
        public static final int about=0x7f090017;
        public static final int action=0x7f090009;
        public static final int action_settings=0x7f09001a;
        public static final int back=0x7f09000a;
        public static final int button1=0x7f090011;
        public static final int button2=0x7f090012;
        public static final int button3=0x7f090013;
        public static final int button4=0x7f090014;
        public static final int button5=0x7f090015;
        public static final int cancel=0x7f090000;
        public static final int duration=0x7f090010;
        public static final int frame=0x7f090004;
        public static final int has_played=0x7f09000e;
        public static final int list=0x7f090016;
        public static final int marqueeInfo=0x7f090008;
        public static final int seekbar=0x7f09000f;
        public static final int surfaceview=0x7f090001;
        public static final int text=0x7f090018;
        public static final int title=0x7f09000b;
        public static final int videoPlayerView=0x7f090007;
        public static final int video_view=0x7f09000d;
        public static final int view=0x7f090006;
        public static final int vv=0x7f090019;
        public static final int webView=0x7f09000c;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int activity_camera_window=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_media_selecter=0x7f030003;
        public static final int activity_player=0x7f030004;
        public static final int activity_test=0x7f030005;
        public static final int activity_web_window=0x7f030006;
        public static final int controler=0x7f030007;
        public static final int dialog=0x7f030008;
        public static final int extral=0x7f030009;
        public static final int list=0x7f03000a;
        public static final int main=0x7f03000b;
    }
    public static final class menu {
        public static final int camera_window=0x7f080000;
        public static final int main=0x7f080001;
        public static final int media_selecter=0x7f080002;
        public static final int player=0x7f080003;
        public static final int test=0x7f080004;
        public static final int web_window=0x7f080005;
    }
    public static final class string {
        public static final int action=0x7f060009;
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int back=0x7f06000a;
        public static final int dummy_button=0x7f060006;
        public static final int dummy_content=0x7f060007;
        public static final int hello_world=0x7f060002;
        public static final int title_activity_camera_window=0x7f060008;
        public static final int title_activity_media_selecter=0x7f06000b;
        public static final int title_activity_player=0x7f060004;
        public static final int title_activity_test=0x7f060003;
        public static final int title_activity_web_window=0x7f060005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int ButtonBar=0x7f070003;
        public static final int ButtonBarButton=0x7f070004;
        public static final int DialogWindow=0x7f070005;
        public static final int FullscreenActionBarStyle=0x7f070006;
        public static final int FullscreenTheme=0x7f070002;
    }
    public static final class styleable {
        /** Attributes that can be used with a ButtonBarContainerTheme.
        */
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        /** Offset of buttonBarButtonStyle in the ButtonBarContainerTheme array.
        */
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        /** Offset of buttonBarStyle in the ButtonBarContainerTheme array.
        */
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    };
}
