package cz.elnerio.carhud;

public final class R {
    public static final class array {
        public static final int unit_names=0x7f050000;
        public static final int unit_toast=0x7f050001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060000;
    }
    public static final class drawable {
        public static final int colorpicker=0x7f020000;
        public static final int gps=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int ruler=0x7f020003;
        public static final int sizepicker=0x7f020004;
    }
    public static final class id {
        public static final int cancel=0x7f090002;
        public static final int change_color=0x7f090006;
        public static final int change_size=0x7f090007;
        public static final int change_units=0x7f090005;
        public static final int mirrorDisplay=0x7f090004;
        public static final int ok=0x7f090001;
        public static final int sizePicker=0x7f090000;
        public static final int speedDisplay=0x7f090003;
    }
    public static final class layout {
        public static final int fontsize=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class menu {
        public static final int options=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int cancel=0x7f040008;
        public static final int color=0x7f040002;
        public static final int mirror=0x7f040004;
        public static final int no_gps_toast=0x7f040009;
        public static final int ok=0x7f040007;
        public static final int pickcolor=0x7f040006;
        public static final int selectfontsize=0x7f040005;
        public static final int size=0x7f040003;
        public static final int units=0x7f040001;
    }
    public static final class style {
        public static final int CarHudActionBar=0x7f070001;
        public static final int CarHudTheme=0x7f070000;
    }
}
