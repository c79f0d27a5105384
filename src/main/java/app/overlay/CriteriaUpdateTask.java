/*
 * Runs after a criteria update finishes and applies its result to the bubble service only while
 * that result is still current. On failure it clears the pending copilot toggle, sets a status,
 * refreshes the panel and shows an error message. On success it enables the copilot, rearms the
 * notification listener and starts waiting for the semaphore.
 */
package app.overlay;

import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.OfferNotificationService;

public final class CriteriaUpdateTask implements Runnable {
    public final String accountHash;
    public final JourneyBubbleService service;
    public final boolean success;
    public final int token;

    public CriteriaUpdateTask(JourneyBubbleService service, int token, String accountHash, boolean success) {
        this.service = service;
        this.token = token;
        this.accountHash = accountHash;
        this.success = success;
    }

    @Override
    public final void run() {
        JourneyBubbleService journeyBubbleService = this.service;
        // The result is dropped when the panel is gone, the service's state version has moved past
        // this token, or a different account is now active.
        if (journeyBubbleService.overlayPanel != null && this.token == journeyBubbleService.stateVersion && this.accountHash.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(journeyBubbleService)))) {
            if (!this.success) {
                journeyBubbleService.overlayPanel.clearPendingAction("copilot_toggle");
                journeyBubbleService.overlayPanel.setStatus("Não foi possível atualizar os critérios do Semáforo.", false);
                journeyBubbleService.refreshPanel();
                journeyBubbleService.overlayPanel.showMessage("Não foi possível atualizar os critérios do Semáforo. Verifique a conexão e tente de novo.", true);
                return;
            }
            CopilotHelper.setCopilotEnabled(journeyBubbleService, true);
            OfferNotificationService.rearmListener(journeyBubbleService);
            // The wait gets a deadline 7000 ms from now, starts at step 0 and carries the same
            // token.
            journeyBubbleService.waitForSemaphore(this.accountHash, System.currentTimeMillis() + 7000, 0, this.token);
        }
    }
}
