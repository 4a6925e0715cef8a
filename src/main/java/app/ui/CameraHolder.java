package app.ui;

/**
 * Only carries the fragment reference for the camera callbacks.
 */
public class CameraHolder implements h2.b_2.a_2<j2.a_2>
{
	public final com.selriria.parking.VehicleEntryFragment activity;

	public CameraHolder(final com.selriria.parking.VehicleEntryFragment fragment) {
		activity=fragment;
	}
}
