/*
 * Runnable that performs one of three deferred actions on the map activity, chosen by action and
 * using value as its parameter: a message that the areas could not be drawn, a pause of community
 * alerts for value minutes, or scheduling the simulation start.
 */
package app.overlay;

import br.com.obrevex.copilot.AreasMapActivity;
import br.com.obrevex.copilot.CommunityMonitorService;

public final class AreasMapTask2 implements Runnable {
 public final int action;
 public final AreasMapActivity activity;
 public final int value;
 public AreasMapTask2(AreasMapActivity activity, int value, int action) { this.action = action; this.activity = activity; this.value = value; }
 @Override
 public final void run() {
  switch (action) {
  case 0: {
  AreasMapActivity s = activity;
  int generation = value;
  // The generation check drops the message if destroyGeneration has changed since this task was
  // created.
  if (s.isAlive() && generation == s.destroyGeneration) {
   s.showMessage("Não foi possível desenhar as áreas. Tente aproximar o mapa.");
  }
  break;
  }
  case 1: {
  AreasMapActivity activity = this.activity;
  String message;
  if (!CommunityMonitorService.isMonitoringFor(activity)) {
   message = "O acompanhamento está desligado.";
  } else {
   CommunityMonitorService.pause(value);
   activity.dismissDialog();
   message = "Alertas pausados por " + value + " minutos.";
  }
  activity.showToast(message);
  break;
  }
  default:
  // Any action other than 0 or 1 reaches this branch, and the start is scheduled one step later:
  // value 2 schedules 3.
  activity.scheduleSimulationStart(value + 1);
  break;
  }
 }
}
