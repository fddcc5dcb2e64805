package evderix.finevolumev2;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import evderix.triallicensinggdocs.LicenseServerStub;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric, the app's host here, with the licence-server stand-in started on the loopback and
 * the app pointed at it before GlobalState.onCreate runs the trial check.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            System.setProperty("evderix.licenseserver", LicenseServerStub.start());
        } catch (java.io.IOException e) {
            throw new InitializationError(e);
        }
    }

    /** Set up in test code only: the app and both unlocker packages signed with one key. */
    static void installUnlocker(GlobalState app) {
        Signature[] key = {new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = key;
        for (String unlocker : new String[] {"evderix.finevolumev2.unlocker.pro.key.donate.full", "evderix.finevolume.unlocker"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = unlocker;
            info.signatures = key;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** The paid state behind the trial check: the unlocker installed, then GlobalState started again as a new process would. */
    static void paid(GlobalState app) {
        installUnlocker(app);
        app.onCreate();
    }
}
