/*
 * Holds the metadata and location of one playable item, whether it comes from the server's story
 * lists or from the web search parser. It is parcelable, so an item can be passed on in parcels.
 */
package valmefen.babystory.entity;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.MediaEntityCreator;

/**
 * One story (or a web search result). Written to a parcel in the order MediaEntityCreator reads.
 */
public class MediaEntity implements Parcelable {
    public static final Parcelable.Creator CREATOR = new MediaEntityCreator();

    public int id;
    /**
     * Text fields start as empty strings rather than null.
     */
    public String title = "";
    public String format = "";
    public int size;
    public String author = "";
    public String album = "";
    public int duration;
    public String url = "";
    public String filePath = "";
    public int type;
    public String thumbnail = "";
    public String description = "";
    /**
     * The web search's speed, 0 to 9. Stories from the app's server have none (-1).
     */
    public int quality = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id, title, filePath, type, thumbnail, url, duration and description are written, in
        // this order; format, size, author, album and quality are not part of the parcel.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(filePath);
        dest.writeInt(type);
        dest.writeString(thumbnail);
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeString(description);
    }
}
