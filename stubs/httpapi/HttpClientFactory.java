// Stand-in for MapLibre's HttpRequest factory contract (the source of the map's HTTP client) under the name
// the code calls; the code implements it without members.
package httpapi;

public interface HttpClientFactory {
}
