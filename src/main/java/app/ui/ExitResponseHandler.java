package app.ui;

import android.view.View;

/**
 * Handles the exit-vehicle reply. When offline, it falls back to vehicle data stored on the
 * clicked view's tag.
 */
public final class ExitResponseHandler implements com.selriria.parking.NetworkTask.ApiCallListener
{
	public final com.selriria.parking.ExitFragment fragment;
	public final View view;
	public final int amount;

	@Override
	public final void onResult(String response,int status) {
		android.view.View view;
		int amountPaid;
		com.selriria.parking.ExitFragment fragment=this.fragment;
		view=this.view;
		amountPaid=this.amount;
		try {
			org.json.JSONObject json_object = new org.json.JSONObject(response);
			if (json_object.has("internet")) {
				// Offline, the exit can only be completed from the tag's vehicle JSON. Without it
				// the user must scan the QR or go online.
				if (view.getTag() != null) {
					org.json.JSONObject json_vehicle = (org.json.JSONObject) view.getTag();
					UserInfo user = com.selriria.parking.ParkingDatabase.getInstance(fragment.context).getLogin();
					// "rate" must hold an AmountHead object, not plain JSON. A failed cast is not
					// caught here.
					com.selriria.parking.ParkingDatabase.ChargeRate head = (com.selriria.parking.ParkingDatabase.ChargeRate) json_vehicle.get("rate");
					java.lang.String token = json_vehicle.getString("token");
					java.lang.String str = "number";
					java.lang.String vehicleNumber = json_vehicle.getString(str);
					str = "type";
					int vehicleType = json_vehicle.getInt(str);
					str = "point";
					int pointId = json_vehicle.getInt(str);
					str = "advance";
					int advance = json_vehicle.getInt(str);
					str = "inTime";
					long in_time = json_vehicle.getLong(str);
					str = "outTime";
					long out_time = json_vehicle.getLong(str);
					// The offline exit is stored locally with the rate head and the typed amount
					// before the slip is shown.
					com.selriria.parking.ParkingDatabase.getInstance(fragment.context).insertExitTicket(token, vehicleNumber, vehicleType, pointId, in_time, advance, out_time, head.head, head.amount, amountPaid);
					java.lang.String header1 = user.exitHeader1;
					java.lang.String footer2 = user.exitHeader2;
					java.lang.String footer3 = user.exitHeader3;
					// Offline the type is numeric and goes through vehicleTypeName and D. The
					// online path shows the server's type string as given.
					str = fragment.getString(com.selriria.parking.AppUtils.vehicleTypeName(vehicleType));
					java.lang.String str2 = "in_time";
					java.lang.String in_time_str = json_vehicle.getString(str2);
					java.lang.String space = "out_time";
					java.lang.String out_time_str = json_vehicle.getString(space);
					space = "time_taken";
					java.lang.String time_taken = json_vehicle.getString(space);
					int amount = amountPaid;
					java.lang.String exitFooter = user.exitFooter;
					java.lang.String feedback = user.feedback;
					// Offline and online slips use modes 4 and 5. KeypadClickListener handles both
					// in its default reset case.
					KeypadClickListener listener = new KeypadClickListener(fragment, 4);
					com.selriria.parking.AppUtils.showPaymentSlip(fragment.context, header1, footer2, footer3, token, vehicleNumber, str, in_time_str, out_time_str, time_taken, amount, head, exitFooter, feedback, listener);
				} else {
					com.selriria.parking.AppUtils.showToast(fragment.context, "Please scan token QR. if QR is not readable please turn on internet.");
					// Returning keeps the token input. It is cleared only after a slip is shown.
					return;
				}
			} else if (json_object.optBoolean("status")) {
				java.lang.String str = "exit_header_line1";
				java.lang.String header1 = json_object.getString(str);
				str = "exit_header_line2";
				java.lang.String header2 = json_object.getString(str);
				str = "exit_header_line3";
				java.lang.String header3 = json_object.getString(str);
				str = "token";
				java.lang.String token = json_object.getString(str);
				str = "vehicle";
				java.lang.String vehicleNumber = json_object.getString(str);
				str = "type";
				java.lang.String vehicleType = json_object.getString(str);
				str = "in_time";
				java.lang.String in_time_str = json_object.getString(str);
				str = "out_time";
				java.lang.String out_time_str = json_object.getString(str);
				str = "time_taken";
				java.lang.String time_taken = json_object.getString(str);
				str = "head";
				java.lang.String head_rate = json_object.getString(str);
				str = "amount";
				int amount = json_object.getInt(str);
				str = "amount_paid";
				// Online, the slip shows the server's amount_paid, not the typed amount. "amount"
				// is the head's rate.
				int amountPaid2 = json_object.getInt(str);
				str = "exit_footer";
				java.lang.String exitFooter = json_object.getString(str);
				str = "feedback";
				java.lang.String feedback = json_object.getString(str);
				// The server's exit headers, footer and feedback are stored so later offline slips
				// use them.
				com.selriria.parking.ParkingDatabase.getInstance(fragment.context).updateExitFooter(header1, header2, header3, exitFooter, feedback);
				KeypadClickListener listener = new KeypadClickListener(fragment, 5);
				com.selriria.parking.AppUtils.showPaymentSlip(fragment.context, header1, header2, header3, token, vehicleNumber, vehicleType, in_time_str, out_time_str, time_taken, amountPaid2, new com.selriria.parking.ParkingDatabase.ChargeRate(amount, head_rate), exitFooter, feedback, listener);
			} else {
				com.selriria.parking.AppUtils.showToast(fragment.context, json_object.optString("message"));
				return;
			}
			fragment.tokenInput.setText("");
		} catch (org.json.JSONException e) {
			// A missing key leaves the token input unchanged.
			com.selriria.parking.AppUtils.showToast(fragment.context, e.getMessage());
		}
	}

	public ExitResponseHandler(com.selriria.parking.ExitFragment fragment, View view, int amount) {
		this.fragment=fragment;
		this.view=view;
		this.amount=amount;
	}

    @Override
    public void onProgress(int count, int total) {
        CallbackDefaults.ignore(this, count, total);
    }
}
