package unnamed;

public class Theme {
    public static final int ALIGN_CENTER = 1;
    /**
     * Text on the menu's title bar, amber so that it stands out from the white headings.
     */
    public static final Color TEXT_COLOR = new Color(1f, 0.84f, 0.31f, 1f);
}
