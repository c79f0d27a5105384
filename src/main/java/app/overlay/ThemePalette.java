package app.overlay;

/**
 * Colours picked by the light flag once in the constructor; warningColor equals hintColor in both
 * modes.
 */
public final class ThemePalette {
    public final boolean light;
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

    public ThemePalette(boolean light) {
        this.light = light;
        backgroundColor = light ? 0xFFEDF1F5 : 0xFF050505;
        textColor = light ? 0xFF0B0B0B : 0xFFFFFFFF;
        cardColor = light ? 0xFFF5F7FA : 0xFF111111;
        accentColor = light ? 0xFFE56600 : 0xFFFF7800;
        highlightColor = light ? 0xFFC75300 : 0xFFFF9A24;
        borderColor = light ? 0xFF17212B : 0xFFF7F7F5;
        dividerColor = light ? 0xFF536171 : 0xFFB8B2AC;
        iconColor = light ? 0xFF292929 : 0xFFD6DEE7;
        hintColor = light ? 0xFFB9C5D2 : 0xFF414141;
        scrimColor = light ? 0xFF16854A : 0xFF36D47D;
        shadowColor = light ? 0xFFC72E48 : 0xFFFF3657;
        overlayColor = light ? 0xFF245EC8 : 0xFF60A5FA;
        warningColor = light ? 0xFFB9C5D2 : 0xFF414141;
    }
}
