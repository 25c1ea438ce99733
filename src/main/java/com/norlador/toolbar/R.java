package com.norlador.toolbar;

public final class R {

    public static final class layout {
        public static final int pets_widget_2x2 = 0x7f030000;

    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f010000;
        public static final int scholar_owl = 0x7f010021;
        public static final int widget_coin = 0x7f010023;
        public static final int pet_tail_wag_01 = 0x7f010019;
        public static final int pet_tail_wag_02 = 0x7f01001a;
        public static final int pet_tail_wag_03 = 0x7f01001b;
        public static final int pet_tail_wag_04 = 0x7f01001c;
        public static final int pet_blink_01 = 0x7f010006;
        public static final int pet_blink_02 = 0x7f010007;
        public static final int pet_blink_03 = 0x7f010008;
        public static final int pet_blink_04 = 0x7f010009;
        public static final int pet_panting_01 = 0x7f01000b;
        public static final int pet_panting_02 = 0x7f01000c;
        public static final int pet_panting_03 = 0x7f01000d;
        public static final int pet_panting_04 = 0x7f01000e;
        public static final int pet_sleep_01 = 0x7f01000f;
        public static final int pet_sleep_02 = 0x7f010010;
        public static final int pet_sleep_03 = 0x7f010011;
        public static final int pet_sleep_04 = 0x7f010012;
        public static final int pet_tongue_01 = 0x7f01001d;
        public static final int pet_tongue_02 = 0x7f01001e;
        public static final int pet_tongue_03 = 0x7f01001f;
        public static final int pet_tongue_04 = 0x7f010020;
        public static final int pet_anim_tail_wag = 0x7f010004;
        public static final int pet_anim_blink = 0x7f010001;
        public static final int pet_anim_panting = 0x7f010002;
        public static final int pet_anim_sleep = 0x7f010003;
        public static final int pet_anim_tongue = 0x7f010005;
        public static final int pet_doghouse = 0x7f01000a;
        public static final int widget_speech_background = 0x7f010025;
        public static final int widget_coin_background = 0x7f010024;
        public static final int widget_card_background = 0x7f010022;
        public static final int pet_status_background = 0x7f010013;
        public static final int pet_status_overall = 0x7f010018;
        public static final int pet_status_happiness = 0x7f010015;
        public static final int pet_status_health = 0x7f010016;
        public static final int pet_status_hydration = 0x7f010017;
        public static final int pet_status_fullness = 0x7f010014;
    }

    public static final class xml {
        public static final int pets_widget_info = 0x7f060000;
    }

    public static final class id {
        public static final int widget_pet_awake_flipper = 0x7f02000b;
        public static final int widget_pet_sleep_flipper = 0x7f02000d;
        public static final int widget_speech = 0x7f02000e;
        public static final int widget_coin_count = 0x7f020000;
        public static final int widget_pet_button = 0x7f02000c;
        public static final int widget_overall_status = 0x7f020009;
        public static final int widget_overall_value = 0x7f02000a;
        public static final int widget_happiness_action = 0x7f020003;
        public static final int widget_happiness_value = 0x7f020004;
        public static final int widget_health_action = 0x7f020005;
        public static final int widget_health_value = 0x7f020006;
        public static final int widget_hydration_action = 0x7f020007;
        public static final int widget_hydration_value = 0x7f020008;
        public static final int widget_fullness_action = 0x7f020001;
        public static final int widget_fullness_value = 0x7f020002;
    }

    public static final class string {
        public static final int app_name = 0x7f040000;
        public static final int pets_widget_description = 0x7f040001;
    }

    public static final class style {
        public static final int AppTheme = 0x7f050000;
    }
}
