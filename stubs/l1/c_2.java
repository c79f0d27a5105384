// Stand-in for datatransport's CCT backend under the shortened name the code calls: it decorates an
// event for sending (here the event as it is).
package l1;

import events.model.EventContext;

public class c_2 implements o1.g_2 {
    public EventContext create(EventContext event) {
        return event;
    }
}
