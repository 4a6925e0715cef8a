/*
 * Dialog button handler whose action is fixed by the constructor. target and data are untyped, and
 * each branch casts them back to the types its constructor stored. Mode 0 reprints a history entry
 * slip. Mode 1 hands the record's token back to the calling activity as an OK result and closes
 * it. The URL constructor's mode 2 opens a link and closes the dashboard.
 */
package app.ui;

public final class DialogActionListener implements android.content.DialogInterface.OnClickListener
{
	public final int mode;
	public final java.lang.Object target;
	public final java.lang.Object data;

	@Override
	public final void onClick(android.content.DialogInterface dialog,int which) {
		switch(mode) {
			case 0:
				// Mode 0 reprints an entry slip from a history record without a photo. pass must not
				// be null, and only the exact string "YES" marks a pass.
				com.selriria.parking.HistoryActivity activity=(com.selriria.parking.HistoryActivity) target;
				com.selriria.parking.ParkingRecord record=(com.selriria.parking.ParkingRecord) data;
				com.selriria.parking.AppUtils.printParkingSlip(activity, activity.dateFormat, record.vehicleNo,
						java.lang.String.valueOf(record.vehicleType), java.lang.String.valueOf(record.point), record.token,
						record.inTime, record.inTimeMillis, activity.entryHeaderLine1, activity.entryFooter,
						activity.feedback, record.receiptBy, record.advance, record.pass.equals("YES"), null);
				break;
			case 1:
				com.selriria.parking.HistoryActivity activity2=(com.selriria.parking.HistoryActivity) target;
				com.selriria.parking.ParkingRecord record2=(com.selriria.parking.ParkingRecord) data;
				// The token is returned in the result intent under the key "token" for the
				// activity that started this one for a result.
				android.content.Intent intent = new android.content.Intent();
				intent.putExtra("token", record2.token);
				activity2.setResult(android.app.Activity.RESULT_OK, intent);
				activity2.finish();
				break;
			default:
				// Only the URL constructor sets mode 2, so the history constructor must get 0 or
				// 1: any other mode casts a HistoryActivity to DashboardActivity here and throws
				// ClassCastException.
				com.selriria.parking.DashboardActivity activity3=(com.selriria.parking.DashboardActivity) target;
				java.lang.String url=(java.lang.String) data;
				com.selriria.parking.AppUtils.openUrl(url, activity3);
				activity3.finish();
				break;
		}
	}

	public DialogActionListener(com.selriria.parking.DashboardActivity act, String url) {
		mode=2;
		this.target=act;
		this.data=url;
	}

	public DialogActionListener(com.selriria.parking.HistoryActivity activity, com.selriria.parking.ParkingRecord record, int mode) {
		this.mode=mode;
		this.target =activity;
		this.data = record;
	}
}
