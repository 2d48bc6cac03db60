package com.ZalsaLor.ZombiesWallpaperPro;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int background_names=0x7f040000;
        public static final int background_shapeprefix=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int animation_00=0x7f020000;
        public static final int animation_01=0x7f020001;
        public static final int animation_02=0x7f020002;
        public static final int animation_03=0x7f020003;
        public static final int background_1=0x7f020004;
        public static final int background_2=0x7f020005;
        public static final int background_3=0x7f020006;
        public static final int background_4=0x7f020007;
        public static final int background_5=0x7f020008;
        public static final int background_6=0x7f020009;
        public static final int background_7=0x7f02000a;
        public static final int background_8=0x7f02000b;
        public static final int die=0x7f02000c;
        public static final int glow=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int shadow_00=0x7f02000f;
        public static final int shadow_01=0x7f020010;
        public static final int shadow_02=0x7f020011;
        public static final int shadow_03=0x7f020012;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int wallpaper_description=0x7f050001;
        public static final int settings=0x7f050002;
        public static final int background_settings_title=0x7f050003;
        public static final int background_settings_summary=0x7f050004;
    }
    public static final class xml {
        public static final int settings=0x7f030000;
        public static final int zombies=0x7f030001;
    }
}
