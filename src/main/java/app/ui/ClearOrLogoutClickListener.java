package app.ui;

/**
 * Click handler shared by two entry-screen buttons. The mode given to the constructor picks the
 * action.
 */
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
				int code=com.selriria.parking.VehicleEntryFragment.DEFAULT_CODE;
				fragment.restartCamera();
				fragment.vehicleNoInput.setText("");
				break;
			default:
				com.selriria.parking.VehicleEntryFragment fragment1=activity;
				com.selriria.parking.DatabaseHelper database = com.selriria.parking.DatabaseHelper.getInstance(fragment1.context);
				String tickets = database.getTickets();
				// Logout is refused while any ticket is still stored locally, so offline entries
				// can reach the server first.
				if (tickets.length() > 0) {
					com.selriria.parking.PrintUtils.showToast(fragment1.context, "You can't logout until local data not transfer on server.");
				} else {
					// The dialog's OK button goes with LogoutClickListener and its Close button
					// with the shared entry dismiss listener.
					androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(fragment1.context);
					builder.a.d = "Are you sure?";
					androidx.appcompat.app.AlertController.b_2 params = builder.a;
					params.f = "want to logout from application";
					LogoutClickListener listener = new LogoutClickListener(fragment1);
					params.g = "OK";
					builder.a.h = listener;
					CloseDialogListener dismiss = CloseDialogListener.entryDismiss;
					params.i = "Close";
					builder.a.j = dismiss;
					builder.b();
				}
				break;
		}
	}

	public ClearOrLogoutClickListener(com.selriria.parking.VehicleEntryFragment fragment, int mode) {
		this.mode=mode;
		this.activity =fragment;
	}
}
