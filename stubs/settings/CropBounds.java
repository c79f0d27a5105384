// Stand-in for Play services' DynamiteModule.VersionPolicy.SelectionResult under the name the code
// calls: the versions seen and which one was chosen (-1 local, 0 none, 1 remote).
package settings;

public class CropBounds {
    public int localVersion = 0;
    public int remoteVersion = 0;
    public int selection = 0;
}
