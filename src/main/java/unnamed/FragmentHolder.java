/*
 * Plain holder with no behavior: a tag, named parameters, a fragment list, FragmentInfo entries by
 * key, and a target.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.util.ArrayMap;

import java.util.ArrayList;

public final class FragmentHolder {
	public Object tag;
	public ArrayMap<String,Object> params;
	public ArrayList<Fragment> fragments;
	public ArrayMap<String,FragmentInfo> listeners;
	public Object target;
}
