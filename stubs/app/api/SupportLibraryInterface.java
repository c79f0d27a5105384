// Stand-in for Play services' Api.ApiOptions marker under the name the code calls: the options
// object an API client is built with (sign-in options implement it).
package app.api;

public interface SupportLibraryInterface {
}
