package com.quanotra.valen.MagicLightningsDemo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int ico=0x7f020001;
        public static final int star=0x7f020002;
        public static final int thumb=0x7f020003;
    }
    public static final class id {
        public static final int ad=0x7f070000;
    }
    public static final class layout {
        public static final int ad_layout=0x7f030000;
        public static final int config=0x7f030001;
    }
    public static final class string {
        public static final int AnimationSpeed=0x7f050011;
        public static final int AnimationSpeedSummary=0x7f05001a;
        public static final int BackgroundGroup=0x7f050003;
        public static final int BackgroundVisible=0x7f05001c;
        public static final int LightningsAmp=0x7f050010;
        public static final int LightningsAmpSummary=0x7f050019;
        public static final int LightningsDetalization=0x7f05000f;
        public static final int LightningsDetalizationSummary=0x7f05001b;
        public static final int LightningsGroup=0x7f050007;
        public static final int LightningsStrikeType=0x7f050008;
        public static final int LightningsStrikeTypeSummary=0x7f050017;
        public static final int LightningsWidth=0x7f050009;
        public static final int LightningsWidthSummary=0x7f050018;
        public static final int LightsColor=0x7f05000b;
        public static final int LightsColorSummary=0x7f050015;
        public static final int LightsGroup=0x7f050005;
        public static final int LightsPulsation=0x7f050021;
        public static final int LightsShine=0x7f050020;
        public static final int LightsSize=0x7f05000c;
        public static final int LightsSizeSummary=0x7f050016;
        public static final int LightsSpeed=0x7f050012;
        public static final int LightsSpeedSummary=0x7f050013;
        public static final int Number=0x7f050006;
        public static final int NumberSummary=0x7f050014;
        public static final int PulseOfLove=0x7f05001e;
        public static final int PulseOfLoveSummary=0x7f05001f;
        public static final int RecomendedGroup=0x7f05001d;
        public static final int Settings=0x7f050000;
        public static final int Size=0x7f05000a;
        public static final int Title=0x7f050001;
        public static final int TotalSpeed=0x7f05000d;
        public static final int TouchSensitivity=0x7f050004;
        public static final int TouchVibration=0x7f05000e;
        public static final int Visible=0x7f050002;
    }
    public static final class xml {
        public static final int magiclightnings=0x7f040000;
        public static final int settings=0x7f040001;
    }
    public static final class array {
        public static final int LightningsStrikeTypes=0x7f060002;
        public static final int WidthStrings=0x7f060000;
        public static final int LightningsAmps=0x7f060004;
        public static final int LightsNumbers=0x7f06000b;
        public static final int LightningsStrikeTypesValues=0x7f060006;
        public static final int LightningsWidths=0x7f060003;
        public static final int LightningsAmpsValues=0x7f06000f;
        public static final int LightsColors=0x7f060007;
        public static final int LightningsDetalizations=0x7f06000d;
        public static final int LightsColorsValues=0x7f06000a;
        public static final int TotalSpeedValues=0x7f06000c;
        public static final int LightningsDetalizationsValues=0x7f06000e;
        public static final int LightsSizesValues=0x7f060008;
        public static final int SpeedsValues=0x7f060011;
        public static final int LightsSizes=0x7f060009;
        public static final int Speeds=0x7f060010;
        public static final int Widths=0x7f060001;
        public static final int LightningsWidthsValues=0x7f060005;
    }
}
