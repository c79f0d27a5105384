// Stand-in for CameraX's UseCaseConfigFactory under the name the code calls.
package config;

public interface UseCaseConfigFactory {
}
