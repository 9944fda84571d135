// Stand-in for the Play licensing service (a sign-in-like service, not rebuilt here): it always
// refuses, answering NOT_LICENSED with nothing signed.
package host;

import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

public class LicensingService extends ILicensingService.Stub {
    private static final int NOT_LICENSED = 0x1;

    @Override
    public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
            throws RemoteException {
        listener.verifyLicense(NOT_LICENSED, null, null);
    }
}
