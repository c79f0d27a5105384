package choice;

/** Toque numa opção de um grupo (tipo 1): marca a opção e redesenha o grupo. */
public final class ChoiceListener implements Runnable {
    public final ChoiceGroup group;
    public final int option;
    public final Runnable update;
    public final int kind;

    public ChoiceListener(ChoiceGroup group, int option, Runnable update, int kind) {
        this.group = group;
        this.option = option;
        this.update = update;
        this.kind = kind;
    }

    @Override
    public final void run() {
        group.index = option;
        update.run();
    }
}
