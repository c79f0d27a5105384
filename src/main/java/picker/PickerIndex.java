package picker;

import choice.ChoiceGroup;

/** Grupo de botões criado pelo mapa de áreas, com a opção inicial. */
public final class PickerIndex extends ChoiceGroup {
    public final int kind;

    public PickerIndex(int kind, int index) {
        this.kind = kind;
        this.index = index;
    }
}
