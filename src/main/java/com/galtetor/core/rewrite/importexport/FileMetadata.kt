/*
 * Carries a file's name, which may be null, and its creation time in milliseconds across Android
 * process or component boundaries as a Parcelable. Equality and hashing use both fields.
 */
package com.galtetor.core.rewrite.importexport

import android.os.Parcel
import android.os.Parcelable

class FileMetadata(val name: String?, val createdAtMs: Long) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileMetadata) return false

        if (name != other.name) return false
        if (createdAtMs != other.createdAtMs) return false

        return true
    }

    override fun hashCode(): Int {
        // A null name hashes to 0, so two instances with null names and equal times still compare
        // and hash alike.
        var result = name?.hashCode() ?: 0
        result = 31 * result + createdAtMs.hashCode()
        return result
    }

    override fun toString(): String {
        return "FileMetadata(name=$name, createdAtMs=$createdAtMs)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeLong(createdAtMs)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FileMetadata> = object : Parcelable.Creator<FileMetadata> {
            // Reads the fields in the order writeToParcel writes them, a string and then a long.
            // Changing the order on one side only would misread the parcel.
            override fun createFromParcel(parcel: Parcel) = FileMetadata(parcel.readString(), parcel.readLong())

            override fun newArray(size: Int) = arrayOfNulls<FileMetadata>(size)
        }
    }
}
