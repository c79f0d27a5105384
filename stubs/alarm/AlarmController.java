// Stand-in for the controller an androidx background task is started with, under the name the code
// calls (the code only hands it round).
package alarm;

public class AlarmController {
}
