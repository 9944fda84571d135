/*
 * Binds to the Play licensing service as soon as it is constructed, asks it once for this
 * package's licence with a random nonce, and checks the answer's response code and RSA signature.
 * The bind call, the service connection and the result listener send each failure they detect to
 * refuse. refuse posts to the main thread so that a callback on a binder thread can still show the
 * dialog. destroy unbinds the connection and sets the shared mDestroyed flag, so a refusal that
 * arrives late shows no dialog on an activity that has gone away.
 */
package tv.alnovia.smarttv.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.util.SimpleLogger;

/**
 * Checks the app's licence with the Play licensing service. Only a licensed answer whose signature
 * verifies with the app's public key passes; any other answer, or no service, tells the user that
 * this copy is not licensed and closes the activity when they confirm.
 */
public class SimpleLicenseChecker {
    private static final SimpleLogger sLogger = new SimpleLogger(SimpleLicenseChecker.class.getSimpleName());
    private static final String SERVICE_ACTION = "com.android.vending.licensing.ILicensingService";
    private static final String SERVICE_PACKAGE = "com.android.vending";
    /**
     * This is the only response code that is accepted; any other value goes to refuse, even when
     * its signature verifies.
     */
    private static final int LICENSED = 0x0;

    private final Activity mActivity;
    /**
     * Uses the main looper because verifyLicense runs on a binder thread, and an AlertDialog must
     * be built on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The random nonce sent with the one request this checker makes.
     */
    private final long mNonce = new SecureRandom().nextLong();
    /**
     * Set by destroy and read inside the posted runnable, so a refusal queued before destroy is
     * dropped.
     */
    private boolean mDestroyed;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface wraps the binder in a proxy; a null result is treated as no service.
            ILicensingService service = ILicensingService.Stub.asInterface(binder);
            if (service == null) {
                refuse();
                return;
            }
            try {
                // The answer does not come back as a return value; it arrives later through
                // mResultListener.verifyLicense.
                service.checkLicense(mNonce, mActivity.getPackageName(), mResultListener);
            } catch (RemoteException e) {
                sLogger.e("Cannot check licence", e);
                refuse();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final ILicenseResultListener mResultListener = new ILicenseResultListener.Stub() {
        @Override
        public void verifyLicense(int responseCode, String signedData, String signature) {
            sLogger.i("Licence response code " + responseCode);
            // The check short-circuits: the signature is checked only when the code is LICENSED,
            // and a licensed code with a bad signature is still refused. An answer that passes
            // does nothing more.
            if (responseCode != LICENSED || !verify(signedData, signature)) {
                refuse();
            }
        }
    };

    public SimpleLicenseChecker(Activity activity) {
        mActivity = activity;
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // destroy unbinds through the same application context, so bind and unbind stay paired.
        // When bindService returns false, no service answers this action in that package, and the
        // user is refused at once.
        if (!mActivity.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            refuse();
        }
    }

    /**
     * The signed data must verify with the public key the app is published with.
     */
    private boolean verify(String signedData, String signature) {
        try {
            // Any failure in Base64 decoding, in building the key or in checking the signature
            // falls into the catch below and counts as not verified.
            byte[] key = Base64.decode(mActivity.getString(R.string.license_public_key), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // signedData is verified as its UTF-8 bytes. If signedData or signature is null, an
            // exception is thrown and caught, so the result is false and the user is refused.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            sLogger.e("Licence signature does not verify", e);
            return false;
        }
    }

    private void refuse() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is skipped once destroy has run or the activity is already closing.
                if (mDestroyed || mActivity.isFinishing()) {
                    return;
                }
                // The dialog cannot be cancelled, so neither back nor a touch outside dismisses
                // it; the only way out is OK, which finishes the activity.
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.license_refused)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.finish();
                            }
                        })
                        .show();
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        try {
            // unbindService throws IllegalArgumentException when the connection is not registered,
            // for example on a second destroy; that case is only logged.
            mActivity.getApplicationContext().unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            sLogger.i("Licence service was not bound");
        }
    }
}
