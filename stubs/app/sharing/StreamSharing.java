// Stand-in for CameraX's StreamSharing use case, as the use-case bookkeeping names it; a plain
// device part.
package app.sharing;

public class StreamSharing extends sharing.StreamSharing {
}
