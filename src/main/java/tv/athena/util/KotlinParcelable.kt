package tv.athena.util

import android.os.Parcel
import android.os.Parcelable

/**
 * Accelerate the implement of [Parcelable] in [Kotlin]
 */
interface KotlinParcelable : Parcelable {
    /**
     * Returns 0, meaning no file descriptors; override if parcel holds one.
     */
    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(dest: Parcel, flags: Int)
}
