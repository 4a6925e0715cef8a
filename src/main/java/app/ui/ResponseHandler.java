package app.ui;

/**
 * Handles the upload-photo reply: the uploaded image row is deleted and the next stored one sent.
 */
public final class ResponseHandler implements com.selriria.parking.NetworkTask.ApiCallListener
{
	public final com.selriria.parking.VehicleEntryFragment activity;

	@Override
	public final void onResult(String response,int status) {
		try {
			org.json.JSONObject json_object = new org.json.JSONObject(response);
			if (json_object.optBoolean("status")) {
				com.selriria.parking.ParkingDatabase.getInstance(activity.context).deleteImage(json_object.getString("token"));
				activity.uploadPhoto();
			}
		} catch (org.json.JSONException e) {
			// an unreadable reply leaves the image stored for the next upload
		}
	}

	public ResponseHandler(com.selriria.parking.VehicleEntryFragment fragment) {
		this.activity=fragment;
	}

	@Override
	public void onProgress(int count, int total) {
		CallbackDefaults.ignore(this, count, total);
	}
}
