/*
 * Supplies a two-page ViewPager with fragments and tab titles. Position 0 gets a PolicyListTabAll
 * page and position 1 a PolicyListTabUnpaid page; the page count and titles come from the title
 * array. instantiateItem and destroyItem keep a position-keyed map of weak references to attached
 * fragments. getItemPosition reports every page as gone, so each notifyDataSetChanged drops and
 * rebuilds all pages.
 */
package com.galtatro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/*
 * List Tab View Page Adaptor
 */
class ListTabViewPageAdaptor extends FragmentStatePagerAdapter {
    /**
     * The embedded newline puts a line break inside the second title.
     */
    private final String[] title = {"ALL", "UNPAID\n (Next 30 Days)"};
    private final SparseArray<WeakReference<Fragment>> instantiatedFragments = new SparseArray<>();

    public ListTabViewPageAdaptor(final FragmentManager fm) {
        super(fm);
    }
 
    /**
     * Returns the tab's shared fragment instance; any position other than 0 or 1 returns null.
     */
    @Override
    public Fragment getItem(final int position) {
    	switch (position) {
    	case 0:
    		return new PolicyListTabAll().newInstance();
    	case 1:
    		return new PolicyListTabUnpaid().newInstance();
    	default:
    		break;
    	}
    	return null;
    }
 
    @Override
    public int getCount() {
        return title.length;
    }
    
    @Override 
    public Object instantiateItem(final ViewGroup container, final int position) { 
        final Fragment fragment = (Fragment) super.instantiateItem(container, position); 
        instantiatedFragments.put(position, new WeakReference<Fragment>(fragment)); 
        return fragment; 
    } 
    
    @Override 
    public void destroyItem(final ViewGroup container, final int position, final Object object) { 
        // Removed before super.destroyItem so the map lists only fragments still attached.
        instantiatedFragments.remove(position); 
        super.destroyItem(container, position, object); 
    } 
    
    @Override
    public CharSequence getPageTitle(final int position) {
        // Positions outside 0 and 1 throw ArrayIndexOutOfBoundsException.
        return title[position];
    }
    
    @Override
    public int getItemPosition(final Object object) {
        return POSITION_NONE;
    }

}
