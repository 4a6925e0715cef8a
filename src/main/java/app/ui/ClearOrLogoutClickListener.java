/*
 * Click handler for the entry screen whose action is fixed by the mode given at construction. One
 * mode refreshes the fragment and empties the vehicle number. Every other mode checks the local
 * ticket store before logging out: logout is offered only when no tickets remain stored, and only
 * through a confirmation dialog whose OK button runs LogoutClickListener.
 */
package app.ui;

public final class ClearOrLogoutClickListener implements android.view.View.OnClickListener
{
	public final int mode;
	public final com.selriria.parking.VehicleEntryFragment activity;

	// mode 0 clears the vehicle number, any other mode asks to log out
	@Override
	public final void onClick(android.view.View view) {
		switch(mode) {
			case 0:
				com.selriria.parking.VehicleEntryFragment fragment=activity;
				// onResume is called directly, before the field is cleared, so the field ends up
				// empty whatever onResume sets.
				fragment.onResume();
				fragment.vehicleNoInput.setText("");
				break;
			default:
				com.selriria.parking.VehicleEntryFragment fragment1=activity;
				com.selriria.parking.ParkingDatabase database = com.selriria.parking.ParkingDatabase.getInstance(fragment1.context);
				org.json.JSONArray tickets = database.getTickets();
				// Any locally stored ticket blocks logout with a toast; an empty array goes on to
				// the confirmation dialog.
				if (tickets.length() > 0) {
					com.selriria.parking.AppUtils.showToast(fragment1.context, "You can't logout until local data not transfer on server.");
				} else {
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment1.context);
					builder.setTitle("Are you sure?");
					builder.setMessage("want to logout from application");
					LogoutClickListener listener = new LogoutClickListener(fragment1);
					builder.setPositiveButton("OK", listener);
					// Close uses a shared dismiss listener instance rather than a new one.
					DismissClickListener dismiss = DismissClickListener.entryDismiss;
					builder.setNegativeButton("Close", dismiss);
					builder.show();
				}
				break;
		}
	}

	public ClearOrLogoutClickListener(com.selriria.parking.VehicleEntryFragment fragment, int mode) {
		this.mode=mode;
		this.activity =fragment;
	}
}
