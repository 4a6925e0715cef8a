/*
 * Handles the reply to a vehicle details lookup on the exit screen. details holds the locally
 * known vehicle JSON or is null. Offline, a non-null details is passed to calculateExit; a null
 * one makes the user scan the QR and restarts the scanner. An online success marks details as
 * confirmed online, when it is present, and passes the server's fields with a ChargeRate to
 * showDetails. Failed and malformed replies restart the scanner with the fragment as its result
 * handler.
 */
package app.ui;

import com.selriria.parking.ExitFragment;

import org.json.JSONObject;

public final class VehicleResponseHandler implements com.selriria.parking.NetworkTask.ApiCallListener
{
	public final ExitFragment fragment;
	public final org.json.JSONObject details;

	@Override
	public final void onResult(String response,int status) {
		try {
			org.json.JSONObject json_object = new org.json.JSONObject(response);
			// status is never checked; the "internet" key alone marks an offline reply.
			if (json_object.has("internet")) {
				if (details == null) {
					com.selriria.parking.AppUtils.showToast(fragment.context, "Please scan token QR. You are offline.\nIf QR is not readable please turn on internet");
					fragment.scanner.setResultHandler(fragment);
					fragment.scanner.startCamera();
				} else {
					fragment.calculateExit(details);
				}
			} else {
				// getBoolean throws when status is missing or not boolean, which lands in the
				// catch and restarts the scanner.
				if (json_object.getBoolean("status")) {
					if (details != null) {
						// The flag is written into the caller's own object, so anyone else holding
						// that object sees it too.
						details.put("detail-online", true);
					}
					java.lang.String token = json_object.getString("token");
					java.lang.String vehicleNumber = json_object.getString("number");
					java.lang.String vehicleType = json_object.getString("type");
					java.lang.String in_time_str = json_object.getString("in_time");
					java.lang.String out_time_str = json_object.getString("out_time");
					java.lang.String time_taken = json_object.getString("time_taken");
					java.lang.String head_rate = json_object.getString("head");
					int amount = json_object.getInt("amount");
					// details may be null here and is passed on unchanged.
					fragment.showDetails(details, token, vehicleNumber, vehicleType, in_time_str, out_time_str, time_taken, new com.selriria.parking.ParkingDatabase.ChargeRate(amount, head_rate), json_object.getLong("out_time_millis"), json_object.getInt("advance_payment"));
				} else {
					com.selriria.parking.AppUtils.showToast(fragment.context, json_object.getString("message"));
					fragment.scanner.setResultHandler(fragment);
					fragment.scanner.startCamera();
				}
				// Local tickets are cleared whenever an online reply, successful or not, sets
				// delete to true.
				if (json_object.has("delete")) {
					boolean delete = json_object.getBoolean("delete");
					if (delete) {
						com.selriria.parking.ParkingDatabase database = com.selriria.parking.ParkingDatabase.getInstance(fragment.getContext());
						database.deleteTickets();
					}
				}
			}
		} catch (org.json.JSONException e) {
			com.selriria.parking.AppUtils.showToast(fragment.context, e.getMessage());
			fragment.scanner.setResultHandler(fragment);
			fragment.scanner.startCamera();
		}
	}

	public VehicleResponseHandler(ExitFragment fragment, JSONObject details) {
		this.fragment=fragment;
		this.details=details;
	}

    @Override
    public void onProgress(int count, int total) {
        CallbackDefaults.ignore(this, count, total);
    }
}
