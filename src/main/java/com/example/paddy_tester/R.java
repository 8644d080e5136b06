package com.example.paddy_tester;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f040000;
        public static final int activity_vertical_margin = 0x7f040001;
    }

    public static final class drawable {
        public static final int button_blue = 0x7f020000;
        public static final int button_green = 0x7f020001;
        public static final int exit_button_round = 0x7f020002;
        public static final int ic_launcher = 0x7f020003;
    }

    public static final class id {
        public static final int Android_Version_Label = 0x7f080013;
        public static final int Android_Version_Value_View = 0x7f080015;
        public static final int Base_Kiosk_Layout = 0x7f080000;
        public static final int Base_Menu_Layout = 0x7f08000c;
        public static final int Exit_Button = 0x7f080007;
        public static final int Grey_Surface = 0x7f08000b;
        public static final int Logo_Img = 0x7f080001;
        public static final int Other_Data_Label = 0x7f080011;
        public static final int Other_Data_Value_View = 0x7f080012;
        public static final int Pin_Button = 0x7f080005;
        public static final int Pin_Exit_Button = 0x7f08000a;
        public static final int Pin_Label = 0x7f080003;
        public static final int Pin_Text = 0x7f080004;
        public static final int Register_Button = 0x7f080006;
        public static final int Return_To_Kiosk_button = 0x7f080014;
        public static final int Total_Exit_Button = 0x7f080017;
        public static final int UniqueID_Label = 0x7f08000d;
        public static final int UniqueID_Value = 0x7f08000e;
        public static final int Version_Label = 0x7f08000f;
        public static final int Version_Number_View = 0x7f080010;
        public static final int WebView_Main = 0x7f080009;
        public static final int Wifi_Setting_Button = 0x7f080016;
        public static final int action_settings = 0x7f080018;
        public static final int progressBar1 = 0x7f080008;
        public static final int textView1 = 0x7f080002;
    }

    public static final class layout {
        public static final int activity_paddy = 0x7f030000;
        public static final int managment_menu = 0x7f030001;
    }

    public static final class menu {
        public static final int paddy_ = 0x7f070000;
    }

    public static final class string {
        public static final int Android_Version_Label = 0x7f060000;
        public static final int Clear_Btn = 0x7f060001;
        public static final int Done_Btn = 0x7f060002;
        public static final int Exit_Button_Text = 0x7f060003;
        public static final int ImageView_Desc = 0x7f060004;
        public static final int Other_Data_Label_Text = 0x7f060005;
        public static final int Pin_Button = 0x7f060006;
        public static final int Pin_Exit_Button = 0x7f060007;
        public static final int Pin_Label = 0x7f060008;
        public static final int Register_Button = 0x7f060009;
        public static final int TextView1_Text = 0x7f06000a;
        public static final int UniqueID_Text = 0x7f06000b;
        public static final int Version_Label_Text = 0x7f06000c;
        public static final int Version_Number = 0x7f06000d;
        public static final int action_settings = 0x7f06000e;
        public static final int app_name = 0x7f06000f;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f050000;

        public static final int AppTheme = 0x7f050001;
    }
}
