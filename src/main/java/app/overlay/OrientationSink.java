package app.overlay;

/** Recebe cada nova leitura da bússola, depois que o OrientationListener atualizou seus campos. */
public interface OrientationSink {
    void run();
}
