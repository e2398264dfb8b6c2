/*
 * Stand-in for the platform's hidden interface android.content.pm.IPackageInstallObserver, which
 * Android 15 no longer has: just what ZLDownloadServices uses, so that the app compiles. The
 * silent install that takes it is looked up at run time; where the platform lacks it, the app
 * opens the system installer.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
