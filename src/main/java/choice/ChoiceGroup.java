package choice;

/** Opção escolhida num grupo de botões (índice a partir de 0). */
public class ChoiceGroup {
    public int index;
}
