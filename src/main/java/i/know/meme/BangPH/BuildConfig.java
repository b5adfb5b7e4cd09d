package i.know.meme.BangPH;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
