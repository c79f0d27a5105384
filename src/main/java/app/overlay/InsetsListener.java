package app.overlay;

import android.view.View;
import android.view.WindowInsets;

/**
 * Mantém o conteúdo fora das barras do sistema: 0 na tela do mapa de áreas, 1 no player de
 * gravações; em ambos as barras viram padding da raiz.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final int kind;

    public InsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
