/*
 * Handles the home button in one of two ways. With navigateHome it switches the panel to the home
 * screen locally with the finance menu open. Otherwise it passes navigate_home to the panel's
 * action handler.
 */
package app.overlay;

import android.view.View;

public final class HomeClickListener implements View.OnClickListener {
    public final JourneyPanelView host;
    public final boolean navigateHome;

    public HomeClickListener(JourneyPanelView host, boolean navigateHome) {
        this.host = host; this.navigateHome = navigateHome;
    }

    @Override
    public final void onClick(View v) {
        JourneyPanelView j = host;
        if (navigateHome) {
            j.currentScreen = "home";
            j.financeMenuOpen = true;
            j.showHome();
        } else j.handleAction("navigate_home", null);
    }
}
