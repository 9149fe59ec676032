// Stand-in for the device platform's amazon.os.Build, written from the launcher's calls.
package amazon.os;

/** Device build facts, as the platform's android.os.Build gives them. */
public final class Build {
    public static final String MANUFACTURER = android.os.Build.MANUFACTURER;
    public static final String MODEL = android.os.Build.MODEL;

    private Build() {
    }

    public static final class VERSION {
        public static final String RELEASE = android.os.Build.VERSION.RELEASE;
        public static final int SDK_INT = android.os.Build.VERSION.SDK_INT;

        private VERSION() {
        }
    }
}
