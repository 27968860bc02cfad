package com.gartalin.SnapShot;

public final class R {
    public static final class array {
        public static final int delay_select_entries=0x7f060000;
        public static final int delay_select_values=0x7f060001;
        public static final int storage_devices_entries=0x7f060002;
        public static final int storage_devices_values=0x7f060003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int wmt=0x7f020002;
    }
    public static final class id {
        public static final int message=0x7f070000;
    }
    public static final class layout {
        public static final int about_alert=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int about=0x7f05000c;
        public static final int about_content=0x7f05000f;
        public static final int app_name=0x7f050000;
        public static final int capture_guiding=0x7f05000b;
        public static final int delay_prompt=0x7f050002;
        public static final int ok=0x7f05000e;
        public static final int sec_1=0x7f050003;
        public static final int sec_10=0x7f050006;
        public static final int sec_15=0x7f050007;
        public static final int sec_3=0x7f050004;
        public static final int sec_30=0x7f050008;
        public static final int sec_5=0x7f050005;
        public static final int sec_60=0x7f050009;
        public static final int snapshot_setting=0x7f050001;
        public static final int storage_prompt=0x7f05000a;
        public static final int version=0x7f05000d;
    }
    public static final class xml {
        public static final int snapshot_preference=0x7f040000;
    }
}
