package pl.droidsonroids.gif;

public final class R {
    public static final class attr {
        public static final int freezesAnimation = 2130968872;
        public static final int gifSource = 2130968875;
        public static final int isOpaque = 2130968923;
        public static final int loopCount = 2130969032;
    }
    public static final class styleable {
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifTextureView = {2130968875, 2130968923};
        public static final int GifView_gif = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_paused = 3;
        public static final int GifView_loopCount = 2;
        public static final int[] GifView = {2130968872, 2130968874, 2130969032, 2130969152};
    }
}
