package listeners;

import br.com.obrevex.copilot.AreasMapActivity;

/** Toque num nível da avaliação de área (tipo 2): guarda o nível escolhido e redesenha os botões. */
public final class ChoiceClickListener implements Runnable {
    public final AreasMapActivity activity;
    public final int[] candidate;
    public final int level;
    public final Runnable refresh;
    public final int kind;

    public ChoiceClickListener(AreasMapActivity activity, int[] candidate, int level, Runnable refresh, int kind) {
        this.activity = activity;
        this.candidate = candidate;
        this.level = level;
        this.refresh = refresh;
        this.kind = kind;
    }

    @Override
    public final void run() {
        candidate[0] = level;
        refresh.run();
    }
}
