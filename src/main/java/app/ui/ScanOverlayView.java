package app.ui;

/**
 * The finder drawn over the camera in the scanner views (ExitFragment, ScannerActivity).
 */
public final class ScanOverlayView extends me.dm7.barcodescanner.core.ViewFinderView
{
	public ScanOverlayView(android.content.Context context) {
		super(context);
	}
}
