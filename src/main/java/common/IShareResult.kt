package common

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException

/**
 * AIDL-style interface through which the share dialog tells its opener which product a share went to.
 * The opener passes a Stub as the "callback" binder of the dialog's arguments.
 */
interface IShareResult : IInterface {

    @Throws(RemoteException::class)
    fun onShareSuccess(product: String)

    abstract class Stub : Binder(), IShareResult {

        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code == TRANSACTION_onShareSuccess) {
                data.enforceInterface(DESCRIPTOR)
                onShareSuccess(data.readString() ?: "")
                reply?.writeNoException()
                return true
            }
            return super.onTransact(code, data, reply, flags)
        }

        private class Proxy(private val remote: IBinder) : IShareResult {

            override fun asBinder(): IBinder = remote

            override fun onShareSuccess(product: String) {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeString(product)
                    remote.transact(TRANSACTION_onShareSuccess, data, reply, 0)
                    reply.readException()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }

        companion object {
            private const val DESCRIPTOR = "common.IShareResult"
            private const val TRANSACTION_onShareSuccess = IBinder.FIRST_CALL_TRANSACTION

            /**
             * The local Stub itself when the binder lives in this process, a Proxy otherwise, null for no binder.
             */
            fun asInterface(obj: IBinder?): IShareResult? {
                if (obj == null) {
                    return null
                }
                val local = obj.queryLocalInterface(DESCRIPTOR)
                return local as? IShareResult ?: Proxy(obj)
            }
        }
    }
}
