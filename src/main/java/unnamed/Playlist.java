/*
 * Ordered list of MediaEntity items with a cursor for playback; position starts at -1. next and
 * previous move the cursor and honor the shuffle and loop flags. getPosition and getCurrent
 * normalize it: an empty list reports -1 and null, and an unset cursor on a non-empty list becomes
 * 0.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import valmefen.babystory.entity.MediaEntity;

public class Playlist implements Serializable{
    private List<MediaEntity> items;
    private boolean loop = false;
    private boolean shuffle = false;
    private int position = -1;

    public Playlist(){
        items = new ArrayList<>();
    }

    public Playlist(List<MediaEntity> entityList) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        for (MediaEntity item : entityList) {
            items.add(item);
        }
    }

    public void setPosition(int position){
        if(this.isEmpty())return;
        // A position out of range is ignored rather than clamped, so the old cursor stays.
        if(position<0 || position>=items.size()) return;
        this.position=position;
    }

    public void addItem(MediaEntity item){
        items.add(item);
    }

    public void setShuffle(boolean enabled) {
        this.shuffle = enabled;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public boolean isEmpty(){
        return items.size()==0;
    }

    public void next(){
        if(isEmpty()) return;
        if(isShuffle()){
            Random random=new Random();
            // Draws until the index differs from the current one; with 3 items at position 1, a
            // draw of 1 is rejected and another draw follows.
            while (true) {
                int index=random.nextInt(size());
                // a single item can only be followed by itself
                if(index!=position || size()==1) {
                    position=index;
                    break;
                }
            }
        } else {
            position++;
            if(isLoop()){
                // With loop on and 4 items, moving on from index 3 gives 4 % 4 = 0, back to the
                // start.
                position = position % items.size();
            }
        }
    }

    public void previous(){
        if(isEmpty()) return;
        position--;
        // previous wraps whatever the loop flag is: from 0 it moves to the last index.
        if(position<0){
            position = items.size()-1;
        }
    }

    public int getPosition(){
        if(isEmpty()) {
            position=-1;
        }
        if(position==-1 && !isEmpty()){
            position=0;
        }
        return position;
    }

    public MediaEntity getCurrent(){
        return isEmpty()? null: items.get(getPosition());
    }

    public List<MediaEntity> getItems(){
        return this.items;
    }


    public int size(){
        return items==null?0:items.size();
    }

}
