package app.ui;

/**
 * Radio group listener of the entry page (the point) and the printer screen (Bluetooth or USB).
 */
public final class RadioChangeListener implements android.widget.RadioGroup.OnCheckedChangeListener
{
	public final int mode;
	public final java.lang.Object target;

	@Override
	public final void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
		switch(mode) {
			case 0:
				// parking 1, arrival or pick 2, departure or drop 3
				com.selriria.parking.VehicleEntryFragment fragment=(com.selriria.parking.VehicleEntryFragment) target;
				fragment.pointId = checkedId == com.selriria.parking.R.id.radioButtonArrival ? "2" : checkedId == com.selriria.parking.R.id.radioButtonDeparture ? "3" : "1";
				fragment.updateRates();
				break;
			default:
				// The first radio lists Bluetooth printers (1), the second USB (2); onCreate checks
				// the saved "c_type" the same way.
				com.selriria.parking.BTActivity activity=(com.selriria.parking.BTActivity) target;
				activity.mode = group.indexOfChild(group.findViewById(checkedId)) + 1;
				com.selriria.parking.AppState.preferences.edit().putInt("c_type", activity.mode).apply();
				activity.loadDevices();
				break;
		}
	}

	public RadioChangeListener(com.selriria.parking.VehicleEntryFragment fragment) {
		this.mode=0;
		this.target=fragment;
	}

	public RadioChangeListener(com.selriria.parking.BTActivity activity) {
		this.mode=1;
		this.target=activity;
	}
}
