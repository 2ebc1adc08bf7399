/*
 * Parcelable record of one download's name, source url, save path, status and byte counts, so a
 * download can be passed between components in parcels.
 */
package valmefen.babystory.entity;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.DownloadCreator;

/**
 * One download of DownloadService. status: 0 queued, 1 downloading, 2 done, 3 cancelled or
 * failed. Written to a parcel in the order DownloadCreator reads.
 */
public class Download implements Parcelable {
    public static final Parcelable.Creator CREATOR = new DownloadCreator();

    public String name;
    public String url;
    public String savePath;
    public int status;
    public int totalSize;
    public int downloadedSize;

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(savePath);
        dest.writeInt(status);
        dest.writeInt(totalSize);
        dest.writeInt(downloadedSize);
    }
}
