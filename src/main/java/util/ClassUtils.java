package util;

public final class ClassUtils {
    private ClassUtils() {
    }

    /**
     * Whether the named class can be loaded, that is, whether it is on the class path.
     */
    public static boolean isClassAvailable(String className) {
        try {
            // Passing false for initialize loads the class without running its static
            // initializers.
            Class.forName(className, false, ClassUtils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Compares dot-separated versions part by part as numbers; a missing part counts as 0.
     */
    public static boolean isVersionAtLeast(String version, String minimum) {
        String[] parts = version.split("\\.");
        String[] minimumParts = minimum.split("\\.");
        for (int i = 0; i < Math.max(parts.length, minimumParts.length); i++) {
            // A missing part counts as 0: "11.12" against "11.12.2" compares 0 with 2 and gives
            // false. A part that is not an integer makes parseInt throw NumberFormatException.
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int minimumPart = i < minimumParts.length ? Integer.parseInt(minimumParts[i]) : 0;
            if (part != minimumPart) {
                return part > minimumPart;
            }
        }
        // All parts are equal, so equal versions pass.
        return true;
    }
}
