package unnamed;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public final class FragmentHolder {
	public Object tag;
	public ArrayMapCompat<String,Object> params;
	public ArrayList<Fragment> fragments;
	public ArrayMapCompat<String,FragmentInfo> listeners;
	public Object target;
}
