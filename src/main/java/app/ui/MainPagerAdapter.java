/*
 * Pager adapter for three fixed pages: entry history, exit history and collection. The first two
 * pages are instances of the same HistoryListFragment class, told apart by a "type" argument of 1
 * or 2. Titles are kept in a parallel list at matching positions, and updateTitles rewrites them
 * with counts.
 */
package app.ui;

import android.os.Bundle;

public class MainPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter
{
	public final android.content.Context context;
	public final java.util.List<androidx.fragment.app.Fragment> fragments;
	public final java.util.List<java.lang.String> titles;

	public MainPagerAdapter(androidx.fragment.app.FragmentActivity activity) {
		super(activity);
		context=activity;
		fragments=new java.util.ArrayList<>();
		titles=new java.util.ArrayList<>();
		titles.add(activity.getString(com.selriria.parking.R.string.entry));
		titles.add(activity.getString(com.selriria.parking.R.string.exit));
		titles.add(activity.getString(com.selriria.parking.R.string.collection));
		int typeEntry=1;
		Bundle entryArgs=new Bundle();
		entryArgs.putInt("type",typeEntry);
		// Fragment instances are created once here, and createFragment returns these same objects
		// rather than new ones.
		androidx.fragment.app.Fragment entryFrag=new com.selriria.parking.HistoryListFragment();
		entryFrag.setArguments(entryArgs);
		fragments.add(entryFrag);
		int typeExit=2;
		Bundle exitArgs=new Bundle();
		exitArgs.putInt("type",typeExit);
		androidx.fragment.app.Fragment exitFrag=new com.selriria.parking.HistoryListFragment();
		exitFrag.setArguments(exitArgs);
		fragments.add(exitFrag);
		androidx.fragment.app.Fragment collectFrag=new com.selriria.parking.CollectionFragment();
		fragments.add(collectFrag);
	}

	/**
	 * Each title becomes its label plus a number on a second line. With entryCount 12 the first
	 * title is the entry label, then "\n12"; a collection of 350 gives the label, then "\n₹350".
	 * The UK locale keeps the digits ASCII.
	 */
	public void updateTitles(int entryCount, int exitCount, int collection) {
		java.lang.String entry = context.getString(com.selriria.parking.R.string.entry);
		java.lang.String format = "%s\n%d";
		java.lang.String entryTitle = java.lang.String.format(java.util.Locale.UK, format, entry, entryCount);
		titles.set(0, entryTitle);
		java.lang.String exit = context.getString(com.selriria.parking.R.string.exit);
		format = "%s\n%d";
		java.lang.String exitTitle = java.lang.String.format(java.util.Locale.UK, format, exit, exitCount);
		titles.set(1, exitTitle);
		java.lang.String collectTitle = context.getString(com.selriria.parking.R.string.collection);
		java.lang.String format2 = "%s\n₹%d";
		java.lang.String collectionTitle = java.lang.String.format(java.util.Locale.UK, format2, collectTitle, collection);
		titles.set(2, collectionTitle);
		// titles is not read anywhere in this class; the notifyDataSetChanged call is the only
		// signal sent after the rewrite.
		notifyDataSetChanged();
	}

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public androidx.fragment.app.Fragment createFragment(int position) {
        return fragments.get(position);
    }
}
