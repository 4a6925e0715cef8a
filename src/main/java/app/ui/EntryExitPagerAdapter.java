/*
 * Builds the dashboard's pager with two pages whose fragments are created once, in the
 * constructor, and kept for the adapter's life.
 */
package app.ui;

/**
 * The dashboard's two pages in fixed order: vehicle entry, then exit.
 */
public class EntryExitPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
{
	public final java.util.List<androidx.fragment.app.Fragment> fragments;
	public final java.util.List<java.lang.String> titles;

	public EntryExitPagerAdapter(androidx.fragment.app.FragmentManager manager) {
		super(manager);
		// fragments and titles are parallel lists: position 0 is Entry and position 1 is Exit. A
		// new page must be added to both lists at the same position, because getPageTitle reads
		// titles by the pager's index.
		fragments=new java.util.ArrayList<>();
		titles=new java.util.ArrayList<>();
		fragments.add(new com.selriria.parking.VehicleEntryFragment());
		titles.add("Entry");
		fragments.add(new com.selriria.parking.ExitFragment());
		titles.add("Exit");
	}

	@Override
	public androidx.fragment.app.Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public java.lang.CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
