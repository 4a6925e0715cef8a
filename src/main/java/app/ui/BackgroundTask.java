/*
 * Runs dashboard work chosen by kind: kind 0 clears the activity's pending-exit flag, and kind 1
 * posts a sync request and receives its reply itself as the listener. onResult saves every rate
 * and rate setting the reply carries. It then passes the saved ids to deleteRates and broadcasts
 * "synchronize". Last, it shows the update dialog when the reply names an update URL.
 */
package app.ui;

/**
 * Work the dashboard posts to its handler. Kind 0 ends the back-press window; kind 1 syncs the
 * rates with the server and offers an app update when the server has one.
 */
public final class BackgroundTask implements java.lang.Runnable, com.selriria.parking.NetworkTask.ApiCallListener
{
	public final int kind;
	public final com.selriria.parking.DashboardActivity activity;

	@Override
	public final void run() {
		switch(kind) {
			case 0:
				// Clearing the flag lets the next back press start a fresh exit window instead of
				// finishing.
				activity.exitPending=false;
				break;
			case 1:
				// The body is the JSON text {"version":"2.8"}, posted to "sync" with this object
				// as the listener and request code 1.
				api.RequestParams params = new api.RequestParams(16);
				params.put("version", "2.8");
				new com.selriria.parking.NetworkTask(this, activity, "sync", params.toString(), null, 1);
				break;
		}
	}

	@Override
	public final void onResult(String response,int code) {
		try {
			org.json.JSONObject object = new org.json.JSONObject(response);
			// A reply without a true status changes nothing: no rate is saved, nothing is deleted
			// and no broadcast is sent.
			if (!object.optBoolean("status")) {
				return;
			}
			com.selriria.parking.ParkingDatabase database = com.selriria.parking.ParkingDatabase.getInstance(activity);
			// The saved ids are joined with commas, the first without one; rates with ids 4, 7 and
			// 9 give "4,7,9", and an empty array gives "".
			java.lang.StringBuilder rateIds = new java.lang.StringBuilder();
			org.json.JSONArray rates = object.getJSONArray("rate");
			for (int i = 0; i < rates.length(); i++) {
				org.json.JSONObject rate = rates.getJSONObject(i);
				database.saveRate(rate.getInt("rate_id"), rate.getInt("type_id"), rate.getInt("point_id"), rate.getInt("start_time"), rate.getInt("end_time"), rate.getString("type"), rate.getInt("price"));
				rateIds.append(i == 0 ? "" : ",").append(rate.getInt("rate_id"));
			}
			java.lang.StringBuilder settingIds = new java.lang.StringBuilder();
			org.json.JSONArray settings = object.getJSONArray("rate_setting");
			for (int i = 0; i < settings.length(); i++) {
				org.json.JSONObject setting = settings.getJSONObject(i);
				database.saveRateSetting(setting.getInt("rate_setting_id"), setting.getInt("type_id"), setting.getInt("point_id"), setting.getInt("advance"), setting.getInt("rph"), setting.getInt("anh"), setting.getInt("rpd"), setting.getInt("rpm"));
				settingIds.append(i == 0 ? "" : ",").append(setting.getInt("rate_setting_id"));
			}
			// This runs only after both loops have finished, so it always receives the complete id
			// lists of the reply.
			database.deleteRates(rateIds.toString(), settingIds.toString());
			// The broadcast follows the database writes, so receivers that reload rates see the
			// new values.
			activity.sendBroadcast(new android.content.Intent("synchronize"));
			// Once update_url is present, the title, message and required flag must be present
			// too; a missing one throws after the rates are already saved.
			if (object.has("update_url")) {
				activity.showDialog(object.getString("update_title"), object.getString("update_message"), object.getBoolean("update_required"), object.getString("update_url"));
			}
		} catch (org.json.JSONException e) {
			// A missing or mistyped field stops handling at that point, and the rows saved before
			// it stay in the database.
			e.printStackTrace();
		}
	}

	@Override
	public final void onProgress(int percent,int code) {
		CallbackDefaults.ignore(this, percent, code);
	}

	public BackgroundTask(com.selriria.parking.DashboardActivity activity, int kind) {
		this.activity=activity;
		this.kind=kind;
	}
}
