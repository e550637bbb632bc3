/*
 * Holds the signup choices gathered during onboarding and flattens them into a Parcel so they can
 * pass between Android components. writeToParcel and createFromParcel must write and read the
 * fields in exactly the same order. Each nullable enum or Boolean is preceded by a presence int (0
 * for null, 1 otherwise), while the String fields are written directly because Parcel stores null
 * strings itself.
 */
package com.galtetor.app.rewrite.redesign.onboarding

import android.os.Parcel
import android.os.Parcelable
import unnamed.AccountStatus
import unnamed.AppTheme
import unnamed.LockType

data class PvSignupDetails(var presetEmail: String? = null,
                               var pinEntry: String? = null,
                               var pinType: LockType? = null,
                               var theme: AppTheme? = null,
                               var enableCalculator: Boolean? = null,
                               var isLoggedIn: Boolean? = null,
                               var accountStatus: AccountStatus? = null,
                               var lockStyle: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(presetEmail)
        dest.writeString(pinEntry)

        // Enums are stored by name, so reading a name that no longer exists in LockType, AppTheme
        // or AccountStatus makes valueOf throw IllegalArgumentException.
        if (pinType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(pinType!!.name)
        }

        if (theme == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(theme!!.name)
        }

        if (enableCalculator == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The Boolean becomes a second int, so a present true writes 1 then 1, and a present
            // false writes 1 then 0.
            dest.writeInt(if (enableCalculator!!) 1 else 0)
        }

        if (isLoggedIn == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isLoggedIn!!) 1 else 0)
        }

        if (accountStatus == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(accountStatus!!.name)
        }

        dest.writeString(lockStyle)
    }

    companion object CREATOR : Parcelable.Creator<PvSignupDetails> {
        /**
         * Each presence int is read before its value, and a 0 skips the value read, which matches
         * the single int written for null.
         */
        override fun createFromParcel(parcel: Parcel) = PvSignupDetails(
                presetEmail = parcel.readString(),
                pinEntry = parcel.readString(),
                pinType = if (parcel.readInt() == 0) null else LockType.valueOf(parcel.readString()),
                theme = if (parcel.readInt() == 0) null else AppTheme.valueOf(parcel.readString()),
                enableCalculator = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                isLoggedIn = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                accountStatus = if (parcel.readInt() == 0) null else AccountStatus.valueOf(parcel.readString()),
                lockStyle  = parcel.readString()
                )

        override fun newArray(size: Int): Array<PvSignupDetails?> = arrayOfNulls(size)
    }
}
