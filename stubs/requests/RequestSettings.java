// Stand-in for the map library's per-request settings holder under the name the code calls (a type only).
package requests;

public class RequestSettings {
}
