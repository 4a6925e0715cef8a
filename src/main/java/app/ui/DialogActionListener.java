package app.ui;

/**
 * One dialog listener for three actions. target and data must match the casts of the mode set by
 * the constructor.
 */
public final class DialogActionListener implements android.content.DialogInterface.OnClickListener
{
	public final int mode;
	public final java.lang.Object target;
	public final java.lang.Object data;

	@Override
	public final void onClick(android.content.DialogInterface dialog,int which) {
		switch(mode) {
			case 0:
				// Mode 0 reprints an entry slip from a history record without a photo. The
				// record's printData is passed as the receipt-by text.
				com.selriria.parking.HistoryActivity activity=(com.selriria.parking.HistoryActivity) target;
				com.selriria.parking.ParkingRecord record=(com.selriria.parking.ParkingRecord) data;
				java.lang.String vehicleNumber = record.vehicleNo;
				java.lang.String str = java.lang.String.valueOf(record.vehicleType);
				java.lang.String str2 = java.lang.String.valueOf(record.point);
				java.lang.String token = record.token;
				java.lang.String exit_time = record.outTime;
				long millis = record.timestamp;
				java.lang.String str3 = activity.entryHeaderLine1;
				java.lang.String entryFooter = activity.entryFooter;
				java.lang.String feedback = activity.feedback;
				java.lang.String receiptBy = record.printData;
				int advance = record.advance;
				// barcode must not be null. Only the exact string "YES" marks a pass.
				boolean pass = record.barcode.equals("YES");
				android.graphics.Bitmap photo = null;
				com.selriria.parking.AppUtils.printParkingSlip(activity, activity.dateFormat, vehicleNumber, str, str2, token, exit_time, millis, str3, entryFooter, feedback, receiptBy, advance, pass, photo);
				break;
			case 1:
				com.selriria.parking.HistoryActivity activity2=(com.selriria.parking.HistoryActivity) target;
				com.selriria.parking.ParkingRecord record2=(com.selriria.parking.ParkingRecord) data;
				// Mode 1 returns the record's token under "token" with RESULT_OK and closes the
				// history screen.
				android.content.Intent intent = new android.content.Intent();
				intent.putExtra("token", record2.token);
				activity2.setResult(android.app.Activity.RESULT_OK, intent);
				activity2.finish();
				break;
			default:
				// Any other mode is set only by the URL constructor, as 2. It opens the URL and
				// then finishes the dashboard.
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
