package app.overlay;

public abstract class SirenTiming {
    public static boolean listenerConnected;
    public static boolean accessibilityConnected;

    public static int gain(String soundName) {
        return "soft".equals(soundName) ? 25 : ("pulse".equals(soundName) ? 24 : 28);
    }

    public static int baseDuration(String soundName) {
        return "pulse".equals(soundName) ? 120 : ("soft".equals(soundName) ? 320 : 300);
    }

    public static int duration(String soundName) {
        return "pulse".equals(soundName) ? 350 : baseDuration(soundName) + 60;
    }
}
