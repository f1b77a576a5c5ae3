package com.torbetia.alexandrov.ad;

public final class R {
    private R() {}

    public static final class layout {
        public static int ad_banner                     = 2131558439;

        private layout() {}
    }

    public static final class attr {
        public static int adId                          = 2130968620;

        private attr() {}
    }

    public static final class style {
        public static int AppTheme                      = 2132017197;

        private style() {}
    }

    public static final class string {
        public static int advert_label = 2131951658;

        private string() {}
    }

    public static final class styleable {
        public static int[] AppodealAdBanner            = new int[]{ attr.adId };
        public static int AppodealAdBanner_adId         = 0;
        public static int[] GoogleAdBanner              = new int[]{ attr.adId };
        public static int GoogleAdBanner_adId           = 0;

        private styleable() {}
    }
}
