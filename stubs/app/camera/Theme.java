// Stand-in for the library value ResultConsumer's last kind receives, under the name the code calls
// (the code only checks its type).
package app.camera;

public interface Theme {
}
