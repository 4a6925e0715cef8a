/*
 * Turns the server's reply to an entry request into a printed slip and local database updates. A
 * reply that carries an "internet" key is treated as offline: a token is built locally, the slip
 * is printed, the ticket is stored and the login counter is advanced. An online success refreshes
 * the stored login settings, then either prints at once or asks for confirmation before
 * ConfirmSaveListener prints; in both cases it starts the photo upload. A true "delete" flag in an
 * online reply clears the local ticket store.
 */
package app.ui;

/**
 * Handles the server reply to a vehicle entry. It keeps the request's number, type, point, advance
 * and photo token, so an entry that fails to go online can still be printed and stored locally.
 */
public final class EntryResponseHandler implements com.selriria.parking.NetworkTask.ApiCallListener
{
	public final com.selriria.parking.VehicleEntryFragment activity;
	public final String vehicleNumber;
	public final String vehicleType;
	public final String pointId;
	public final int advance;
	public final String[] tokens;

	@Override
	public final void onResult(String response,int status) {
		// Replies with any status other than 1 are ignored entirely.
		if (status == 1) {
			try {
				org.json.JSONObject json_object = new org.json.JSONObject(response);
				if (json_object.has("internet")) {
					//online failed
					com.selriria.parking.ParkingDatabase database = com.selriria.parking.ParkingDatabase.getInstance(activity.context);
					UserInfo user = database.getLogin();
					// The counter is read from the stored login and incremented. With lastId 41
					// the new counter is 42, which is written back below, so the next offline
					// entry gets 43.
					int last_token = user.lastId + 1;
					// The token is date, user id and counter. For example, user id 3 and counter 42
					// give "<date>-3P42". The fixed locale keeps the digits independent of the
					// device language.
					java.lang.String token = java.lang.String.format(java.util.Locale.UK, "%s-%dP%d", activity.dateFormat.format(new java.util.Date(System.currentTimeMillis())), user.userId, last_token);
					long millis = System.currentTimeMillis();
					// Offline slips pass null for the in-time text, use the current millis and
					// take header, footer, feedback and receipt name from the stored login; they
					// never mark a pass.
					com.selriria.parking.AppUtils.printParkingSlip(activity.context, activity.timeFormat, vehicleNumber, vehicleType, pointId, token, null, millis, user.header1, user.entryFooter, user.feedback, user.realName, advance, false, activity.photo);
					// vehicleType and pointId must be numeric strings. parseInt throws
					// NumberFormatException otherwise, and the JSONException catch below does not
					// handle it.
					database.insertEntryTicket(token, vehicleNumber, java.lang.Integer.parseInt(vehicleType), java.lang.Integer.parseInt(pointId), millis, advance, tokens[0]);
					// With a null selection the update applies to every row of the login table.
					android.content.ContentValues values = new android.content.ContentValues();
					values.put("last_id", last_token);
					database.database.update("login", values, null, null);
					// The number field is cleared only after the ticket has been stored.
					activity.vehicleNoInput.setText("");
				} else {
					// optBoolean yields false when status is missing or not a boolean, which leads
					// to the message toast.
					if (json_object.optBoolean("status")) {
						com.selriria.parking.ParkingDatabase database = com.selriria.parking.ParkingDatabase.getInstance(activity.context);
						java.lang.String header = json_object.getString("entry_header_line1");
						java.lang.String footer = json_object.getString("entry_footer");
						java.lang.String feedback = json_object.getString("feedback");
						int last_id = json_object.getInt("last_id");
						java.lang.String receipt_by = json_object.getString("receipt_by");
						int take_photo = json_object.getInt("take_photo");
						int print_photo = json_object.getInt("print_photo");
						// The server's header, footer, feedback, counter, receipt name and photo
						// flags overwrite the stored login. The fragment reloads userInfo, so
						// later offline entries continue from the server's last_id.
						database.updateLoginInfo(header, footer, feedback, last_id, receipt_by, take_photo, print_photo);
						activity.userInfo = com.selriria.parking.ParkingDatabase.getInstance(activity.context).getLogin();
						boolean new_entry = json_object.getInt("new_entry") == 1;
						if (new_entry) {
							//printing-new
							int advance_payment = json_object.getInt("advance_payment");
							boolean pass = json_object.getString("pass").equals("YES");
							com.selriria.parking.AppUtils.printParkingSlip(activity.context, activity.timeFormat, vehicleNumber, vehicleType, pointId, json_object.getString("token"), json_object.getString("in_time"), json_object.getLong("in_time_millis"), json_object.getString("entry_header_line1"), json_object.getString("entry_footer"), json_object.getString("feedback"), json_object.getString("receipt_by"), advance_payment, pass, activity.photo);
							activity.vehicleNoInput.setText("");
						} else {
							//confirm-printing
							androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity.context);
							builder.setTitle(json_object.getString("entry_title"));
							builder.setMessage(json_object.getString("entry_msg"));
							// The full reply goes to ConfirmSaveListener together with the
							// request's number, type and point.
							ConfirmSaveListener printer = new ConfirmSaveListener(activity, vehicleNumber, vehicleType, pointId, json_object);
							builder.setPositiveButton(com.selriria.parking.R.string.print, printer);
							DismissClickListener dismiss = DismissClickListener.entryDismiss;
							builder.setNegativeButton(com.selriria.parking.R.string.cancel, dismiss);
							builder.show();
						}
						// AlertDialog show does not block, so the upload starts before any
						// confirmation dialog is answered.
						activity.uploadPhoto();
					} else {
						com.selriria.parking.AppUtils.showToast(activity.context, json_object.optString("message"));
					}
					// The delete flag is checked on failed online replies too, but never on the
					// offline path.
					if (json_object.has("delete")) {
						boolean delete = json_object.getBoolean("delete");
						if (delete) {
							com.selriria.parking.ParkingDatabase database = com.selriria.parking.ParkingDatabase.getInstance(activity.getContext());
							database.deleteTickets();
						}
					}
				}
			} catch (org.json.JSONException e) {
				com.selriria.parking.AppUtils.showToast(activity.context, e.getMessage());
				// A malformed reply toasts the parser message and has the database delete the
				// image stored under this request's photo token, when one was set.
				if (tokens[0] != null) {
					com.selriria.parking.ParkingDatabase database = com.selriria.parking.ParkingDatabase.getInstance(activity.getContext());
					database.deleteImage(tokens[0]);
				}
			}
		}
	}

	public EntryResponseHandler(com.selriria.parking.VehicleEntryFragment fragment, String vehicleNumber, String vehicleType, String pointId, int advance, String[] tokens) {
		this.activity=fragment;
		this.vehicleNumber=vehicleNumber;
		this.vehicleType=vehicleType;
		this.pointId=pointId;
		this.advance=advance;
		this.tokens=tokens;
	}

    @Override
    public void onProgress(int count, int total) {
        CallbackDefaults.ignore(this, count, total);
    }
}
