package app.overlay;

import br.com.obrevex.copilot.CommunityMonitorService;

/**
 * Publica no serviço, pela thread principal, um estado de espera ou erro do monitor: 3 sem posição
 * aceita recente, 4 base territorial indisponível, 5 permissão de localização retirada.
 */
public final class StatusUpdater implements Runnable {
    public final CommunityMonitorService service;
    public final int kind;

    public StatusUpdater(CommunityMonitorService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                service.publishState("waiting", "Aguardando localização",
                        "Sinal de GPS fraco ou antigo. Sem identificação neste momento.", null, false);
                return;
            case 4:
                service.publishState("error", "Base territorial indisponível",
                        "Não foi possível carregar as áreas neste aparelho.", null, false);
                return;
            default:
                service.publishState("error", "Sem permissão de localização",
                        "Permita a localização para identificar áreas.", null, false);
                return;
        }
    }
}
