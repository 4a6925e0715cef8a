/*
 * Long-press handler that empties the exit fragment's token field.
 */
package app.ui;

public final class ClearOnLongClickListener implements android.view.View.OnLongClickListener
{
	public final com.selriria.parking.ExitFragment fragment;

	@Override
	public final boolean onLongClick(android.view.View view)
	{
		fragment.tokenInput.setText("");
        // Returning false reports the long click as not consumed, so other handling of the event
        // can still run.
        return false;
	}

	public ClearOnLongClickListener(com.selriria.parking.ExitFragment fragment) {
		this.fragment =fragment;
	}
}
