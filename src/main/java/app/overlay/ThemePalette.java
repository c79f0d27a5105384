package app.overlay;

/**
 * Colours picked by the dark flag once in the constructor; warningColor equals hintColor in both
 * modes.
 */
public final class ThemePalette {
    public final boolean dark;
    public final int backgroundColor;
    public final int textColor;
    public final int cardColor;
    public final int accentColor;
    public final int highlightColor;
    public final int borderColor;
    public final int dividerColor;
    public final int iconColor;
    public final int hintColor;
    public final int scrimColor;
    public final int shadowColor;
    public final int overlayColor;
    public final int warningColor;

    public ThemePalette(boolean dark) {
        this.dark = dark;
        backgroundColor = dark ? 0xFFEDF1F5 : 0xFF050505;
        textColor = dark ? 0xFF0B0B0B : 0xFFFFFFFF;
        cardColor = dark ? 0xFFF5F7FA : 0xFF111111;
        accentColor = dark ? 0xFFE56600 : 0xFFFF7800;
        highlightColor = dark ? 0xFFC75300 : 0xFFFF9A24;
        borderColor = dark ? 0xFF17212B : 0xFFF7F7F5;
        dividerColor = dark ? 0xFF536171 : 0xFFB8B2AC;
        iconColor = dark ? 0xFF292929 : 0xFFD6DEE7;
        hintColor = dark ? 0xFFB9C5D2 : 0xFF414141;
        scrimColor = dark ? 0xFF16854A : 0xFF36D47D;
        shadowColor = dark ? 0xFFC72E48 : 0xFFFF3657;
        overlayColor = dark ? 0xFF245EC8 : 0xFF60A5FA;
        warningColor = dark ? 0xFFB9C5D2 : 0xFF414141;
    }
}
