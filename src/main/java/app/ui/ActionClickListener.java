package app.ui;

/**
 * Click handler shared by the entry page's vehicle-type boxes, the history rows, the printer lists
 * and the payment slip's OK button. The constructor picks the mode, and target and data must match
 * the casts of that mode.
 */
public final class ActionClickListener implements android.view.View.OnClickListener
{
	public final int mode;
	public final java.lang.Object target;
	public final java.lang.Object data;

	@Override
	public final void onClick(android.view.View view) {
		switch(mode) {
			case 0:
				// A vehicle-type box: the box's tag is the type, the checked radio the point.
				com.selriria.parking.VehicleEntryFragment fragment=(com.selriria.parking.VehicleEntryFragment) target;
				android.widget.RadioGroup radioGroup=(android.widget.RadioGroup) data;
				java.lang.String number = fragment.vehicleNoInput.getText().toString();
				int checked = radioGroup.getCheckedRadioButtonId();
				java.lang.String point = checked == com.selriria.parking.R.id.radioButtonArrival ? "2" : checked == com.selriria.parking.R.id.radioButtonDeparture ? "3" : "1";
				// With photos asked for, a running camera and no photo held, the picture is taken
				// first and PhotoLoadCallback parks the vehicle.
				if (fragment.userInfo.takePhoto && fragment.cameraSource != null && fragment.photo == null) {
					fragment.cameraSource.takePicture(new app.callbacks.UiEventListener(fragment), new PhotoLoadCallback(fragment, number, view, point));
				} else {
					fragment.parkVehicle(number, view.getTag().toString(), point);
				}
				break;
			case 1:
				com.selriria.parking.HistoryAdapter adapter=(com.selriria.parking.HistoryAdapter) target;
				adapter.listener.onItemClick((com.selriria.parking.ParkingRecord) data, adapter.mode);
				break;
			case 2:
				// The Bluetooth address is remembered under "DName", as loadDevices compares it.
				com.selriria.parking.BluetoothDeviceAdapter btAdapter=(com.selriria.parking.BluetoothDeviceAdapter) target;
				DeviceInfo device=(DeviceInfo) data;
				com.selriria.parking.AppState.preferences.edit().putString("DName", device.name).apply();
				((com.selriria.parking.BTActivity) btAdapter.listener).finishWithDevice(device, false);
				break;
			case 3:
				// The USB device id is remembered under "DName".
				com.selriria.parking.UsbDeviceAdapter usbAdapter=(com.selriria.parking.UsbDeviceAdapter) target;
				android.hardware.usb.UsbDevice usbDevice=(android.hardware.usb.UsbDevice) data;
				com.selriria.parking.AppState.preferences.edit().putString("DName", java.lang.String.valueOf(usbDevice.getDeviceId())).apply();
				com.selriria.parking.AppState.usbDevice = usbDevice;
				com.selriria.parking.BTActivity activity=(com.selriria.parking.BTActivity) usbAdapter.listener;
				activity.setResult(android.app.Activity.RESULT_OK, new android.content.Intent());
				activity.finish();
				break;
			default:
				android.app.Dialog dialog=(android.app.Dialog) target;
				android.view.View.OnClickListener listener=(android.view.View.OnClickListener) data;
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(view);
				}
				break;
		}
	}

	public ActionClickListener(com.selriria.parking.VehicleEntryFragment fragment, android.widget.RadioGroup radioGroup) {
		this.mode=0;
		this.target=fragment;
		this.data=radioGroup;
	}

	public ActionClickListener(com.selriria.parking.HistoryAdapter adapter, com.selriria.parking.ParkingRecord record) {
		this.mode=1;
		this.target=adapter;
		this.data=record;
	}

	public ActionClickListener(com.selriria.parking.BluetoothDeviceAdapter adapter, DeviceInfo device) {
		this.mode=2;
		this.target=adapter;
		this.data=device;
	}

	public ActionClickListener(com.selriria.parking.UsbDeviceAdapter adapter, android.hardware.usb.UsbDevice device) {
		this.mode=3;
		this.target=adapter;
		this.data=device;
	}

	public ActionClickListener(android.app.Dialog dialog, android.view.View.OnClickListener listener) {
		this.mode=4;
		this.target=dialog;
		this.data=listener;
	}
}
