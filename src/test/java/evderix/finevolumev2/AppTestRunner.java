package evderix.finevolumev2;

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
}
