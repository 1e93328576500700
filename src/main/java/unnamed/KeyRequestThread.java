/*
 * Runs on a background thread so the caller is not blocked by network I/O. It sends the app key,
 * app name, package and developer name as URL-encoded query parameters to a key server, reads the
 * whole reply, and records in the owning activity whether the key was accepted. Every path
 * dismisses dialog 10, but only an accepted key saves the time of the check.
 */
package unnamed;

import com.beltanex.wikitudepremium.WikitudeUtil;
import com.beltanex.wikitudepremium.openar.ViewOpenARActivity;

import java.net.URL;
import java.net.URLEncoder;

/**
 * The Class KeyRequestThread.
 */
public final class KeyRequestThread extends Thread {

    final ViewOpenARActivity activity;

    /** The key. */
    private final String appKey;

    /** The app name. */
    private final String appName;

    /** The app package. */
    private final String appPackage;

    /** The dev name. */
    private final String devName;

    /**
     * The Constructor.
     * 
     * @param owner
     *            the activity
     * @param appKey
     *            the key
     * @param appName
     *            the app name
     * @param appPackage
     *            the app package
     * @param devName
     *            the dev name
     */
    public KeyRequestThread(final ViewOpenARActivity owner, final String appKey, final String appName, final String appPackage, final String devName) {
        activity = owner;
        this.appKey = appKey;
        this.appName = appName;
        this.appPackage = appPackage;
        this.devName = devName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {

        // Any failure lands in the catch: an unreachable server, a read error, or a null parameter
        // that makes URLEncoder throw. The catch dismisses the dialog and sets result 2 without
        // saving the check time.
        try {

            // ask the key server whether the key is valid
            String keyCheckResult = WikitudeUtil.readAllText((new URL(System.getProperty("key.server", "https://keyserver.example/appServer/KeyServlet") + "?appKey=" + URLEncoder.encode(appKey) + "&appName="
                    + URLEncoder.encode(appName) + "&appPackage=" + URLEncoder.encode(appPackage) + "&devName=" + URLEncoder.encode(devName))).openStream());
            // A null reply is left as it is and then fails the "true" test below, so it counts as
            // invalid.
            if (keyCheckResult != null) {
                keyCheckResult = keyCheckResult.trim();
            }

            // Only the exact lowercase reply "true", after trimming, counts as valid (result 1);
            // "TRUE" or any extra text gives 2.
            if ("true".equals(keyCheckResult)) {
                // valid key
                ViewOpenARActivity.setKeyCheckResult(activity, 1);
                // save time of last check
                ViewOpenARActivity.saveLastCheck(activity);
            } else {
                // invalid key
                ViewOpenARActivity.setKeyCheckResult(activity, 2);
            }

            // remove dialog
            activity.dismissDialog(10);

        }

        catch (final Exception ex) {
            // remove progress dialog
            activity.dismissDialog(10);
            // and treat the key as invalid
            ViewOpenARActivity.setKeyCheckResult(activity, 2);
        }

    }

}
