/*
 * Prints the entry slip again from a saved park-vehicle reply. The reply fields supply the token,
 * times, header, footer and payment, while the fragment supplies the context, time format and held
 * photo. The number field is cleared only when every field was read.
 */
package app.ui;

/**
 * The Print button of the "already parked" dialog: prints the slip from the saved park-vehicle
 * reply, as EntryResponseHandler does for a new entry.
 */
public final class ConfirmSaveListener implements android.content.DialogInterface.OnClickListener
{
	public final com.selriria.parking.VehicleEntryFragment activity;
	public final String vehicleNumber;
	public final String vehicleType;
	public final String pointId;
	public final org.json.JSONObject json_object;

	@Override
	public final void onClick(android.content.DialogInterface dialog, int which) {
		try {
			int advance_payment = json_object.getInt("advance_payment");
			// Only the exact text "YES" marks a pass; any other value, including "yes", prints as
			// no pass.
			boolean pass = json_object.getString("pass").equals("YES");
			com.selriria.parking.AppUtils.printParkingSlip(activity.context, activity.timeFormat, vehicleNumber, vehicleType, pointId, json_object.getString("token"), json_object.getString("in_time"), json_object.getLong("in_time_millis"), json_object.getString("entry_header_line1"), json_object.getString("entry_footer"), json_object.getString("feedback"), json_object.getString("receipt_by"), advance_payment, pass, activity.photo);
			// This clear is skipped when any field is missing, so the user can retry without
			// typing the number again.
			activity.vehicleNoInput.setText("");
		} catch (org.json.JSONException e) {
			// A missing or mistyped field shows the parser's message as a toast and prints
			// nothing.
			com.selriria.parking.AppUtils.showToast(activity.context, e.getMessage());
		}
	}

	public ConfirmSaveListener(com.selriria.parking.VehicleEntryFragment fragment, String vehicleNumber, String vehicleType, String pointId, org.json.JSONObject json_object) {
		this.activity=fragment;
		this.vehicleNumber=vehicleNumber;
		this.vehicleType=vehicleType;
		this.pointId=pointId;
		this.json_object=json_object;
	}
}
