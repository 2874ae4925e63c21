package com.dravovel.welllid;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static final int black=0x7f050021;
        public static final int purple_200=0x7f0502f6;
        public static final int purple_500=0x7f0502f7;
        public static final int purple_700=0x7f0502f8;
        public static final int red=0x7f0502f9;
        public static final int teal_200=0x7f050306;
        public static final int teal_700=0x7f050307;
        public static final int transparency=0x7f05030a;
        public static final int white=0x7f05030b;
    }
    public static final class drawable {
        private drawable() {}
        public static final int bg=0x7f07007a;
        public static final int ic_launcher_background=0x7f070092;
        public static final int ic_launcher_foreground=0x7f070093;
        public static final int icon=0x7f07009c;
        public static final int warning=0x7f0700e8;
        public static final int well_lid=0x7f0700e9;
    }
    public static final class id {
        private id() {}
        public static final int TextViewWarning=0x7f08000e;
        public static final int aLayout=0x7f08000f;
        public static final int aTextView=0x7f080010;
        public static final int aThresholdButton=0x7f080011;
        public static final int aThresholdEditTextNumber=0x7f080012;
        public static final int accelerationThreshold=0x7f080014;
        public static final int addressQueryButton=0x7f08004e;
        public static final int addressTextView=0x7f08004f;
        public static final int all=0x7f080052;
        public static final int axTextView=0x7f080060;
        public static final int ayTextView=0x7f080061;
        public static final int azTextView=0x7f080062;
        public static final int bg=0x7f080068;
        public static final int button2=0x7f08006f;
        public static final int displayText=0x7f0800ac;
        public static final int editLayout=0x7f0800bb;
        public static final int gLayout=0x7f0800d9;
        public static final int gTextView=0x7f0800da;
        public static final int gThresholdButton=0x7f0800db;
        public static final int gThresholdEditTextNumber=0x7f0800dc;
        public static final int gravityThreshold=0x7f0800e2;
        public static final int gxTextView=0x7f0800e6;
        public static final int gyTextView=0x7f0800e7;
        public static final int gzTextView=0x7f0800e8;
        public static final int headLayout=0x7f0800e9;
        public static final int imageView=0x7f0800f7;
        public static final int imageView2=0x7f0800f8;
        public static final int infoLayout=0x7f0800fd;
        public static final int latitudeTextView=0x7f080105;
        public static final int longitudeTextView=0x7f08010f;
        public static final int mapButton=0x7f080111;
        public static final int spinnerId=0x7f0801b8;
        public static final int wLayout=0x7f08020b;
        public static final int wTextView=0x7f08020c;
        public static final int wThresholdButton=0x7f08020d;
        public static final int wThresholdEditTextNumber=0x7f08020e;
        public static final int warningLayout=0x7f08020f;
        public static final int waterThreshold=0x7f080210;
        public static final int wellLidId=0x7f080211;
        public static final int wxTextView=0x7f080219;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_main=0x7f0b001c;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher=0x7f0d0000;
        public static final int ic_launcher_round=0x7f0d0001;
    }
    public static final class string {
        private string() {}
        public static final int app_name=0x7f0f001c;
        public static final int todo=0x7f0f00a7;
    }
    public static final class style {
        private style() {}
        public static final int Theme_WellLid=0x7f100278;
    }
    public static final class xml {
        private xml() {}
        public static final int backup_rules=0x7f120000;
        public static final int data_extraction_rules=0x7f120001;
    }
}
