package velnerel.game.PuzzleRoad.Google;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
