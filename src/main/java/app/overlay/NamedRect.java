package app.overlay;

import android.graphics.Rect;

/**
 * Retângulo identificado por nome; o retângulo recebido é copiado.
 */
public final class NamedRect {
    /**
     * The name is stored as given; null is not rejected.
     */
    public final String name;
    public final Rect rect;

    public NamedRect(String name, Rect rect) {
        this.name = name;
        this.rect = new Rect(rect);
    }
}
