/*
 * Tells the notification service that a tone generator has finished by calling onToneFinished with
 * it. Both mode branches do the same thing, so the mode does not change behaviour. The service and
 * generator are fixed at construction, so the same generator is handed back whenever the task
 * runs.
 */
package app.overlay;

import android.media.ToneGenerator;

import br.com.obrevex.copilot.OfferNotificationService;

public final class TonePlayTask implements Runnable
{
    public final int mode;
    public final OfferNotificationService service;
    public final ToneGenerator generator;

    public TonePlayTask(OfferNotificationService service, ToneGenerator generator, int mode)
    {
        this.mode = mode;
        this.service = service;
        this.generator = generator;
    }

    @Override
    public final void run()
    {
        ToneGenerator generator = this.generator;
        OfferNotificationService service = this.service;
        switch (this.mode)
        {
            case 0:
            {
                int version = OfferNotificationService.stateVersion;
                service.onToneFinished(generator);
                return;
            }
            default:
            {
                int version = OfferNotificationService.stateVersion;
                service.onToneFinished(generator);
                return;
            }
        }
    }
}
