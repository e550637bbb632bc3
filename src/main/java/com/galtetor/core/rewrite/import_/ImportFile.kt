/*
 * Holds a file picked for import with its URI, size and optional metadata, and flattens it into an
 * Android Parcel by hand. writeToParcel and createFromParcel must handle the fields in the same
 * order, or every later read is shifted.
 */
package com.galtetor.core.rewrite.import_

import android.os.Parcel
import android.os.Parcelable

import com.galtetor.core.rewrite.importexport.FileMetadata

data class ImportFile(
    val uri: String,
    val filePath: String?,
    val size: Long,
    val mediaFileId: String? = null,
    val fileMetadata: FileMetadata? = null,
    val mimeType: String? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uri)
        parcel.writeString(filePath)
        parcel.writeLong(size)
        parcel.writeString(mediaFileId)
        // The 0 or 1 marker tells createFromParcel whether FileMetadata data follows, so a null
        // metadata takes only one int.
        if (fileMetadata == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            fileMetadata.writeToParcel(parcel, flags)
        }
        parcel.writeString(mimeType)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ImportFile> {
        /**
         * Because uri is non-null when written, the !! on its read holds for parcels made by
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) = ImportFile(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readInt().let { if (it == 0) null else FileMetadata.CREATOR.createFromParcel(parcel) },
            parcel.readString(),
        )

        override fun newArray(size: Int): Array<ImportFile?> = arrayOfNulls(size)
    }
}
