/*
 * Rebuilds MediaEntity objects from a Parcel; createFromParcel and newArray forward to the typed
 * readMediaEntity and newMediaEntityArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import valmefen.babystory.entity.MediaEntity;

public class MediaEntityCreator implements Parcelable.Creator{

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readMediaEntity(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newMediaEntityArray(i);
    }

    public MediaEntity readMediaEntity(Parcel source){
        MediaEntity value=new MediaEntity();
        // The read order is id, title, file path, type, thumbnail, url, duration, description. It
        // must match the write order exactly, because a Parcel carries no field names.
        value.id = source.readInt();
        value.title=source.readString();
        value.filePath=source.readString();
        value.type=source.readInt();
        value.thumbnail=source.readString();
        value.url = source.readString();
        value.duration = source.readInt();
        value.description=source.readString();
        return value;
    }

    public MediaEntity[] newMediaEntityArray(int size){
        return new MediaEntity[size];
    }

}
