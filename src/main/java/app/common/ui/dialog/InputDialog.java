/*
 * A confirm dialog that adds an edit field, set up from an InputValidator's masking, length limit
 * and default text. The entry is checked when the user confirms or presses the keyboard's action
 * key. An error is spoken and the dialog stays open; a valid entry closes the dialog and then
 * reaches the listener.
 */
package app.common.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;

import app.ui.dialog.ConfirmDialog;
import app.util.SpeechUtil;
import app.util.ViewIds;

import com.elvator.lockscreen.R;

/**
 * Spoken text input: a confirm dialog with an edit field. Confirm speaks the validator's error and
 * stays open, or closes and hands the text to the listener.
 */
public class InputDialog extends ConfirmDialog {
	/** Speech and handwriting input. */
	public static final int TEXTINPUTTYPE_SPEAK_AND_HWR = 1;

	public interface InputResultListener {
		void onResult(String result);
	}

	private final String text;
	private final String hint;
	private final int inputType;
	private final InputValidator validator;
	private final InputResultListener listener;
	EditText input;

	InputDialog(Activity act, String title, String text, String hint, int inputType,
			InputValidator validator, InputResultListener listener) {
		super(act, title);
		this.text = text;
		this.hint = hint;
		this.inputType = inputType;
		this.validator = validator;
		this.listener = listener;
	}

	public static void showInput(Activity act, String title, String text, String hint,
			int inputType, InputValidator validator, InputResultListener listener) {
		new InputDialog(act, title, text, hint, inputType, validator, listener).show();
	}

	public static void showInput(Activity act, String title, String text, String hint,
			int inputType, int textInputType, InputResultListener listener) {
		// The anonymous validator keeps every default: any non-empty text passes, with no length
		// limit and no masking.
		showInput(act, title, text, hint, inputType, new InputValidator() {
		}, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup root = (ViewGroup) findViewById(ViewIds.RelativeLayout);
		// The field is inflated against root for its layout params but attached only by the next
		// line, so the dialog's layout must contain the RelativeLayout id or root is null.
		input = (EditText) getLayoutInflater().inflate(R.layout.dialog_input, root, false);
		root.addView(input);
		input.setInputType(inputType);
		if (validator.isMasked())
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		if (validator.getMaxLength() > 0)
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(validator.getMaxLength()) });
		// A null text falls back to the validator's default, which is itself null unless
		// overridden.
		input.setText(text != null ? text : validator.getDefaultValue());
		input.setHint(hint);
		input.setOnEditorActionListener((v, actionId, event) -> {
			confirm();
			return true;
		});
	}

	@Override
	public void confirm() {
		String value = input.getText().toString();
		// The empty check comes first, so validate sees an empty value only when allowEmpty is
		// true.
		String error = value.isEmpty() && !validator.allowEmpty() ? validator.getEmptyHint()
				: validator.validate(value);
		if (error != null) {
			SpeechUtil.speak(error);
			return;
		}
		// super.confirm runs first, and only then does the listener get the text exactly as typed,
		// untrimmed.
		super.confirm();
		listener.onResult(value);
	}
}
