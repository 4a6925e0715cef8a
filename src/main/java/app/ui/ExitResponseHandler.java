/*
 * Handles the server reply to an exit payment request and shows the payment slip. An offline reply
 * falls back to vehicle details attached to the clicked view as a JSONObject tag. In that case the
 * exit ticket is stored locally with its charge and the paid amount, and the slip is built from
 * the stored login texts. An online success stores the server's exit headers, footer and feedback
 * and shows the slip from the reply. The token field is cleared only after a slip is shown; the
 * untagged offline case and failed replies return early with a toast.
 */
package app.ui;

import android.view.View;

public final class ExitResponseHandler implements com.selriria.parking.NetworkTask.ApiCallListener
{
	public final com.selriria.parking.ExitFragment fragment;
	public final View view;
	public final int amountPaid;

	@Override
	public final void onResult(String response,int status) {
		// The status argument is never consulted; every reply is parsed as JSON.
		try {
			org.json.JSONObject json_object = new org.json.JSONObject(response);
			if (json_object.has("internet")) {
				// The view's tag is the only offline data source. It must be a JSONObject holding
				// the vehicle's token, number, type, point, advance, times and rate.
				if (view.getTag() != null) {
					org.json.JSONObject json_vehicle = (org.json.JSONObject) view.getTag();
					UserInfo user = com.selriria.parking.ParkingDatabase.getInstance(fragment.context).getLogin();
					// "rate" must hold a ChargeRate object, not plain JSON. A failed cast is not
					// caught here.
					com.selriria.parking.ParkingDatabase.ChargeRate head = (com.selriria.parking.ParkingDatabase.ChargeRate) json_vehicle.get("rate");
					java.lang.String token = json_vehicle.getString("token");
					java.lang.String vehicleNumber = json_vehicle.getString("number");
					int vehicleType = json_vehicle.getInt("type");
					int pointId = json_vehicle.getInt("point");
					int advance = json_vehicle.getInt("advance");
					long in_time = json_vehicle.getLong("inTime");
					long out_time = json_vehicle.getLong("outTime");
					// Charge head and amount come from the stored ChargeRate, while amountPaid is
					// the figure entered at the keypad; both are saved.
					com.selriria.parking.ParkingDatabase.getInstance(fragment.context).insertExitTicket(token, vehicleNumber, vehicleType, pointId, in_time, advance, out_time, head.head, head.amount, amountPaid);
					// Offline the type is numeric and goes through vehicleTypeName and getString. The
					// online path shows the server's type string as given.
					java.lang.String typeName = fragment.getString(com.selriria.parking.AppUtils.vehicleTypeName(vehicleType));
					// Modes 4 and 5 both fall to KeypadClickListener's default branch, so the slip
					// button resets the scanner either way.
					KeypadClickListener listener = new KeypadClickListener(fragment, 4);
					com.selriria.parking.AppUtils.showPaymentSlip(fragment.context, user.exitHeader1, user.exitHeader2, user.exitHeader3, token, vehicleNumber, typeName, json_vehicle.getString("in_time"), json_vehicle.getString("out_time"), json_vehicle.getString("time_taken"), amountPaid, head, user.exitFooter, user.feedback, listener);
				} else {
					com.selriria.parking.AppUtils.showToast(fragment.context, "Please scan token QR. if QR is not readable please turn on internet.");
					return;
				}
			} else if (json_object.optBoolean("status")) {
				java.lang.String header1 = json_object.getString("exit_header_line1");
				java.lang.String header2 = json_object.getString("exit_header_line2");
				java.lang.String header3 = json_object.getString("exit_header_line3");
				java.lang.String token = json_object.getString("token");
				java.lang.String vehicleNumber = json_object.getString("vehicle");
				java.lang.String vehicleType = json_object.getString("type");
				java.lang.String in_time_str = json_object.getString("in_time");
				java.lang.String out_time_str = json_object.getString("out_time");
				java.lang.String time_taken = json_object.getString("time_taken");
				java.lang.String head_rate = json_object.getString("head");
				int amount = json_object.getInt("amount");
				int amount_paid = json_object.getInt("amount_paid");
				java.lang.String exitFooter = json_object.getString("exit_footer");
				java.lang.String feedback = json_object.getString("feedback");
				// Only the exit texts are stored here. The online slip shows the server's
				// amount_paid, not the amount entered locally.
				com.selriria.parking.ParkingDatabase.getInstance(fragment.context).updateExitFooter(header1, header2, header3, exitFooter, feedback);
				KeypadClickListener listener = new KeypadClickListener(fragment, 5);
				com.selriria.parking.AppUtils.showPaymentSlip(fragment.context, header1, header2, header3, token, vehicleNumber, vehicleType, in_time_str, out_time_str, time_taken, amount_paid, new com.selriria.parking.ParkingDatabase.ChargeRate(amount, head_rate), exitFooter, feedback, listener);
			} else {
				com.selriria.parking.AppUtils.showToast(fragment.context, json_object.optString("message"));
				return;
			}
			// Reached only after a slip has been shown on either path.
			fragment.tokenInput.setText("");
		} catch (org.json.JSONException e) {
			// A JSON error in either path, including a missing key, shows the exception message
			// and leaves the token field unchanged.
			com.selriria.parking.AppUtils.showToast(fragment.context, e.getMessage());
		}
	}

	public ExitResponseHandler(com.selriria.parking.ExitFragment fragment, View view, int amountPaid) {
		this.fragment=fragment;
		this.view=view;
		this.amountPaid=amountPaid;
	}

    @Override
    public void onProgress(int count, int total) {
        CallbackDefaults.ignore(this, count, total);
    }
}
