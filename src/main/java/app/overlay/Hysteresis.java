package app.overlay;

/**
 * Estado de histerese do monitor de áreas. O serviço só o cria; nenhum arquivo lê membros dele.
 */
public final class Hysteresis {
}
