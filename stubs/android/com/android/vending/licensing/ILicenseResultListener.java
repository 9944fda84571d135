// Stand-in for the Play licensing service's result callback interface (the store app's AIDL on a
// device).
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {
    void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

    abstract class Stub extends Binder implements ILicenseResultListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
