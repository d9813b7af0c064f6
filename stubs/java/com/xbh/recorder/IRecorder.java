// Stand-in for com.xbh.recorder.IRecorder (AIDL of the vendor's screen recorder service,
// not served): AIDL-style interface with only the members this project calls.
// In-process binders only: asInterface has no Parcel proxy for a remote binder.
package com.xbh.recorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRecorder extends IInterface {
    void startRecording() throws RemoteException;

    void stopRecording() throws RemoteException;

    boolean isRecording() throws RemoteException;

    void saveFile(String path) throws RemoteException;

    abstract class Stub extends Binder implements IRecorder {
        private static final String DESCRIPTOR = "com.xbh.recorder.IRecorder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRecorder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRecorder) {
                return (IRecorder) iin;
            }
            // A binder from another process throws here, where AIDL-generated code would return a
            // proxy.
            throw new UnsupportedOperationException("no cross-process proxy for " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
