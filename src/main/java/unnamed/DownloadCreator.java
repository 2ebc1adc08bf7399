/*
 * Rebuilds Download objects from a Parcel for Android's Parcelable machinery; the generic
 * createFromParcel and newArray forward to the typed helpers below.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import valmefen.babystory.entity.Download;

public class DownloadCreator implements Parcelable.Creator{
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readDownload(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newDownloadArray(i);
    }

    public Download readDownload(Parcel source){
        Download value=new Download();
        // Three strings are read, then status, total size and downloaded size as ints. The writer
        // must use the same order, since a Parcel carries no field names.
        value.name = source.readString();
        value.url = source.readString();
        value.savePath = source.readString();
        value.status = source.readInt();
        value.totalSize=source.readInt();
        value.downloadedSize=source.readInt();
        return value;
    }

    public Download[] newDownloadArray(int size){
        return new Download[size];
    }

}
