/*
 * Click handler for the exit screen's keypad and slips, with the action chosen by mode. Modes 0
 * and any mode above 3 reset the scanner, 1 submits the exit payment, 2 looks up the typed token
 * and 3 deletes the last token character. The payment reply goes to ExitResponseHandler, which
 * builds mode 4 or mode 5 listeners of this class for its slip button.
 */
package app.ui;

public final class KeypadClickListener implements android.view.View.OnClickListener
{
	public final int mode;
	public final com.selriria.parking.ExitFragment fragment;

	@Override
	public final void onClick(android.view.View view) {
		switch(mode) {
			case 0:
				com.selriria.parking.ExitFragment fragment=this.fragment;
				fragment.resetScanner();
				break;
			case 1:
				com.selriria.parking.ExitFragment fragment1=this.fragment;
				int amountPaid = 0;
				// An empty amount field counts as 0; any other non-numeric text makes parseInt
				// throw NumberFormatException.
				if (!fragment1.amountTaken.getText().toString().equals("")) {
					amountPaid = Integer.parseInt(fragment1.amountTaken.getText().toString());
				}
				api.RequestParams params = new api.RequestParams(16);
				params.put("number", fragment1.tokenText.getText().toString());
				params.put("amount", amountPaid);
				// The clicked view is passed to the handler so that an offline reply can read the
				// vehicle details from its tag.
				new com.selriria.parking.NetworkTask(new ExitResponseHandler(fragment1, view, amountPaid), fragment1.getContext(), "exit-vehicle", params.toString(), "Please Wait...", 2);
				break;
			case 2:
				com.selriria.parking.ExitFragment fragment2=this.fragment;
				android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) fragment2.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(fragment2.tokenInput.getWindowToken(), 0);
				}
				// The lookup runs only when AppUtils reports Bluetooth ready; otherwise the click
				// only hides the keyboard.
				if (com.selriria.parking.AppUtils.isBluetoothReady(fragment2.context)) {
					java.lang.String token = fragment2.tokenInput.getText().toString();
					// Length counts the text as typed, dashes included, so anything under 10
					// characters is rejected with a toast.
					if (token.length() < 10) {
						android.widget.Toast.makeText(fragment2.context, "Please Enter Correct Vehicle Token", android.widget.Toast.LENGTH_SHORT).show();
					} else {
						fragment2.requestVehicleDetails(token, null);
					}
				}
				break;
			case 3:
				com.selriria.parking.ExitFragment fragment3=this.fragment;
				// Dashes are stripped before trimming, so the removed character is never a dash.
				// For example, "AB-CD" becomes "ABCD" and then "ABC", after which formatTokenInput
				// is called on the shorter text.
				java.lang.String token = fragment3.tokenInput.getText().toString().replaceAll("-", "");
				int len = token.length();
				if (len > 0) {
					fragment3.tokenInput.setText(token.substring(0, len - 1));
					fragment3.formatTokenInput();
				}
				break;
			default:
				com.selriria.parking.ExitFragment fragment4=this.fragment;
				fragment4.resetScanner();
				break;
		}
	}

	public KeypadClickListener(com.selriria.parking.ExitFragment fragment, int mode) {
		this.mode=mode;
		this.fragment =fragment;
	}
}
