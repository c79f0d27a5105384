// Stand-in for CameraX's ExtendableBuilder under the name the code calls: a builder whose options
// can still be changed.
package app.camera3;

import app.tasks.ReadableConfig;

public interface UseCaseProvider {
    ReadableConfig getMutableConfig();
}
