/*
 * Carries a game's name and icon through a Parcel. The Parcel constructor reads the two strings in
 * the order writeToParcel writes them (name, then icon), so changing either order needs the other
 * changed too.
 */
package com.teltator.cod.home.repo.bean

import android.os.Parcel
import android.os.Parcelable
import tv.athena.util.KotlinParcelable

/**
 * A game shown on the launch screen: its name and icon url.
 */
class GameAssistBean(val name: String?, val icon: String?) : KotlinParcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(icon)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GameAssistBean> {
            override fun createFromParcel(source: Parcel) = GameAssistBean(source)

            override fun newArray(size: Int) = arrayOfNulls<GameAssistBean>(size)
        }
    }
}
