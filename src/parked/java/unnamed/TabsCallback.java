/*
 * Binder interface for sending callback events between processes. A sender gets a TabsCallback
 * from CallbackStub.asInterface: a stub in the same process is returned directly, and otherwise a
 * CallbackProxy writes the interface token and each argument in a fixed order, then transacts with
 * a numeric code. On the receiving side, CallbackStub.onTransact checks the token, reads the
 * arguments back in the same order and calls the matching abstract method, so codes and argument
 * order must agree on both sides. Nullable Parcelables go through ParcelHelper's presence marker.
 * sendMessageBundle, sendBundle and requestBundle wait for a reply, and the other methods are
 * one-way.
 */
package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.RestrictTo;

@RestrictTo
public interface TabsCallback extends IInterface {
    /**
     * replace turns each '$' into '.'. The proxy writes this token, the stub checks it and
     * attachInterface registers under it, so all three must see the same string.
     */
    String DESCRIPTOR = "android$support$customtabs$ICustomTabsCallback".replace('$', '.');

    /**
     * Code 5, two-way: the proxy waits for the receiver, and readException rethrows an exception
     * reported in the reply.
     */
    void sendMessageBundle(String callbackName, Bundle args) throws RemoteException;

    /**
     * Code 4, two-way like sendMessageBundle.
     */
    void sendBundle(Bundle bundle) throws RemoteException;

    /**
     * Code 6, one-way; willChange travels as an int, 1 for true and 0 for false.
     */
    void sendUriResult(int resultCode, Uri uri, boolean willChange, Bundle bundle) throws RemoteException;

    /**
     * Code 8, one-way: width, then height, then the bundle.
     */
    void sendSizedBundle(int widthPx, int heightPx, Bundle extras) throws RemoteException;

    /**
     * Code 10, one-way; the five ints travel in declaration order and the stub reads them by
     * position, so both sides must change together.
     */
    void sendLayoutBounds(int scrollState, int offset, int extent, int viewportSize, int samples, Bundle extras)
            throws RemoteException;

    /**
     * Code 2, one-way: the int, then the bundle.
     */
    void sendCodeBundle(int t, Bundle id) throws RemoteException;

    /**
     * Code 11, one-way.
     */
    void sendFlagBundle(Bundle bundle) throws RemoteException;

    /**
     * Code 7, the only call with a result: it blocks for the reply, and a null result comes back
     * as null through ParcelHelper's 0 marker.
     */
    Bundle requestBundle(String relationshipKey, Bundle requestExtras) throws RemoteException;

    /**
     * Code 12, one-way.
     */
    void sendResetBundle(Bundle extras) throws RemoteException;

    /**
     * Code 3, one-way: the key string, then the bundle.
     */
    void sendNamedBundle(String eventKey, Bundle extras) throws RemoteException;

    /**
     * Code 9, one-way.
     */
    void sendInitBundle(Bundle bundle) throws RemoteException;

    /**
     * Receiving side: a subclass supplies the eleven methods, and onTransact turns incoming
     * parcels into calls on them.
     */
    abstract public class CallbackStub extends Binder implements TabsCallback {

        /**
         * Construct the stub and attach it to the interface.
         */
        public CallbackStub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return the stub
            // itself within one process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast a Binder object into a {@link TabsCallback} interface, generating a
         * proxy if needed.
         *
         * @param binder A Binder object.
         * @return An instance of {@link TabsCallback}.
         */
        public static TabsCallback asInterface(IBinder binder) {
            // A null binder gives null rather than a proxy.
            if (binder == null) {
                return null;
            }

            // Across processes this is null and a proxy is built; within the process it is the
            // stub, so calls skip parceling entirely.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof TabsCallback) {
                return (TabsCallback) iin;
            }

            // A new proxy is made on each call; nothing is cached.
            return new CallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, unlike the proxy, which returns the remote one.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            String name = DESCRIPTOR;
            // Only codes in the call range carry a token, so INTERFACE_TRANSACTION, which lies
            // outside it, is answered without the check; enforceInterface rejects a parcel whose
            // token differs from name.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(name);
            }

            switch (code) {
                case INTERFACE_TRANSACTION:
                {
                    // Replies to a descriptor query with the token string.
                    reply.writeString(name);
                    return true;
                }
                case 2:
                {
                    // Reads mirror the proxy's writes exactly: an int, then a marked Bundle; any
                    // other order would misalign every later value.
                    int arg0 = data.readInt();
                    Bundle arg1 = (Bundle) ParcelHelper.readValue(data, Bundle.CREATOR);
                    this.sendCodeBundle(arg0, arg1);
                    break;
                }
                case 5:
                {
                    String arg0 = data.readString();
                    Bundle arg1 = (Bundle) ParcelHelper.readValue(data, Bundle.CREATOR);
                    this.sendMessageBundle(arg0, arg1);
                    // Only codes 5, 4 and 7 write this header, matching the proxy methods that
                    // call readException; one-way codes leave reply untouched.
                    reply.writeNoException();
                    break;
                }
                case 8:
                {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    Bundle arg2 = (Bundle) ParcelHelper.readValue(data, Bundle.CREATOR);
                    this.sendSizedBundle(arg0, arg1, arg2);
                    break;
                }
                case 9:
                {
                    Bundle arg0 = (Bundle) ParcelHelper.readValue(data, Bundle.CREATOR);
                    this.sendInitBundle(arg0);
                    break;
                }
                case 10:
                {
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    int arg2 = data.readInt();
                    int arg3 = data.readInt();
                    int arg4 = data.readInt();
                    Bundle arg5 = (Bundle) ParcelHelper.readValue(data, Bundle.CREATOR);
                    this.sendLayoutBounds(arg0, arg1, arg2, arg3, arg4, arg5);
                    break;
                }
                case 11:
                {
                    Bundle arg0 = (Bundle) ParcelHelper.readValue(data, Bundle.CREATOR);
                    this.sendFlagBundle(arg0);
                    break;
                }
                case 12:
                {
                    Bundle arg0 = (Bundle) ParcelHelper.readValue(data, Bundle.CREATOR);
                    this.sendResetBundle(arg0);
                    break;
                }
                case 7:
                {
                    String arg0 = data.readString();
                    Bundle arg1 = (Bundle) ParcelHelper.readValue(data, Bundle.CREATOR);
                    // The no-exception header is written before the result, the order in which the
                    // proxy reads them.
                    Bundle result = this.requestBundle(arg0, arg1);
                    reply.writeNoException();
                    // Passes flags 1 to the result's writeToParcel, whereas proxies pass 0 for
                    // arguments.
                    ParcelHelper.writeValue(reply, result, 1);
                    break;
                }
                case 3:
                {
                    String arg0 = data.readString();
                    Bundle arg1 = (Bundle) ParcelHelper.readValue(data, Bundle.CREATOR);
                    this.sendNamedBundle(arg0, arg1);
                    break;
                }
                case 4:
                {
                    Bundle arg0 = (Bundle) ParcelHelper.readValue(data, Bundle.CREATOR);
                    this.sendBundle(arg0);
                    reply.writeNoException();
                    break;
                }
                case 6:
                {
                    int arg0 = data.readInt();
                    Uri arg1 = (Uri) ParcelHelper.readValue(data, Uri.CREATOR);
                    // Any non-zero int reads as true.
                    boolean arg2 = (0 != data.readInt());
                    Bundle arg3 = (Bundle) ParcelHelper.readValue(data, Bundle.CREATOR);
                    this.sendUriResult(arg0, arg1, arg2, arg3);
                    break;
                }
                default:
                    // Codes missing from this switch go to Binder's own handling, and its result
                    // is returned unchanged.
                    return super.onTransact(code, data, reply, flags);
            }
            // Every handled case breaks to here and reports the transaction as handled.
            return true;
        }

        /**
         * Sending side for a remote binder: each method obtains parcels, writes the token and
         * arguments, transacts and recycles in finally.
         */
        public static class CallbackProxy implements TabsCallback {
            public IBinder mRemote;

            /**
             * The binder is kept as given; asInterface builds a proxy only for a non-null one.
             */
            public CallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendCodeBundle(int t, Bundle id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(t);
                    ParcelHelper.writeValue(_data, id, 0);
                    // FLAG_ONEWAY with a null reply returns without waiting, so the caller learns
                    // nothing of exceptions in the receiver.
                    mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled parcel even when transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void sendMessageBundle(String callbackName, Bundle args)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callbackName);
                    ParcelHelper.writeValue(_data, args, 0);
                    // Flags 0 make this call block until the receiver's onTransact returns.
                    mRemote.transact(5, _data, _reply, 0);
                    // Reads the header the stub wrote with writeNoException, and throws if an
                    // exception was recorded there instead.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendSizedBundle(int widthPx, int heightPx, Bundle extras)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(widthPx);
                    _data.writeInt(heightPx);
                    ParcelHelper.writeValue(_data, extras, 0);
                    mRemote.transact(8, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendBundle(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeValue(_data, bundle, 0);
                    mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendLayoutBounds(
                    int scrollState,
                    int offset,
                    int extent,
                    int viewportSize,
                    int samples,
                    Bundle extras)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(scrollState);
                    _data.writeInt(offset);
                    _data.writeInt(extent);
                    _data.writeInt(viewportSize);
                    _data.writeInt(samples);
                    ParcelHelper.writeValue(_data, extras, 0);
                    mRemote.transact(
                            10,
                            _data,
                            null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendFlagBundle(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeValue(_data, bundle, 0);
                    mRemote.transact(11, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public Bundle requestBundle(String relationshipKey, Bundle requestExtras)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(relationshipKey);
                    ParcelHelper.writeValue(_data, requestExtras, 0);
                    mRemote.transact(7, _data, _reply, 0);
                    // The exception check must come before the result is read, because the header
                    // precedes the result in the reply.
                    _reply.readException();
                    // A 0 marker gives null; otherwise Bundle.CREATOR rebuilds the result before
                    // the reply parcel is recycled.
                    _result = (Bundle) ParcelHelper.readValue(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void sendResetBundle(Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeValue(_data, extras, 0);
                    mRemote.transact(12, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendNamedBundle(String eventKey, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventKey);
                    ParcelHelper.writeValue(_data, extras, 0);
                    mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendUriResult(
                    int resultCode, Uri uri, boolean willChange, Bundle bundle)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(resultCode);
                    ParcelHelper.writeValue(_data, uri, 0);
                    // Written as 1 or 0 to match the stub's non-zero test.
                    _data.writeInt((willChange) ? 1 : 0);
                    ParcelHelper.writeValue(_data, bundle, 0);
                    mRemote.transact(
                            6,
                            _data,
                            null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendInitBundle(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeValue(_data, bundle, 0);
                    mRemote.transact(9, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Encodes nullable Parcelables as an int marker followed by the object's own data; as a class
     * nested in an interface, it is implicitly public and static.
     */
    class ParcelHelper {
        public static Object readValue(Parcel in, Parcelable.Creator creator) {
            // The raw creator leaves the cast to the caller, and the creator must match what was
            // written, or the reads that follow misalign.
            return readParcelable(in, creator);
        }

        public static void writeValue(Parcel out, Parcelable value, int flags) {
            writeParcelable(out, value, flags);
        }

        public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            // Example: a null Bundle was written as a single 0, so this returns null without
            // calling the creator; any non-zero marker means an object follows.
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            } else {
                return null;
            }
        }

        public static <T extends Parcelable> void writeParcelable(Parcel out, T value, int flags) {
            if (value != null) {
                // The 1 must precede the object's data, because readParcelable checks the marker
                // first.
                out.writeInt(1);
                value.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }
    }
}
