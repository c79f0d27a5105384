// Stand-in for emoji2's MetadataRepoLoaderCallback under the name the code calls: hears the loaded
// emoji metadata or why loading failed.
package support;

public abstract class MediaStoreHelper {
    public abstract void onLoaded(Object metadata);

    public abstract void onFailed(Throwable error);
}
