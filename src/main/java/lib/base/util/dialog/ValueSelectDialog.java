package lib.base.util.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.dialog.ConfirmDialog;
import app.util.SpeechUtil;
import app.util.ViewIds;

import com.elvator.lockscreen.R;

/**
 * Number choice between min and max: up steps up, down steps down, each step is previewed;
 * confirm hands the value to the listener.
 */
public class ValueSelectDialog extends ConfirmDialog {
	public interface OnValueSelectedListener {
		void onValueSelected(int value);
	}

	private final int min;
	private final int max;
	private int value;
	private final OnValueSelectedListener listener;
	private TextView valueView;

	public ValueSelectDialog(Activity act, String prompt, int min, int max, int current,
			OnValueSelectedListener listener) {
		super(act, prompt);
		this.min = min;
		this.max = max;
		this.value = current;
		this.listener = listener;
	}

	/** Speaks the candidate value; callers override it to play it with that voice setting. */
	protected void onPreview(String value) {
		SpeechUtil.speak(value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup root = (ViewGroup) findViewById(ViewIds.RelativeLayout);
		valueView = (TextView) getLayoutInflater().inflate(R.layout.dialog_num_picker, root, false);
		root.addView(valueView);
		valueView.setText(String.valueOf(value));
	}

	@Override
	public void onMoveUp(int n) {
		step(1);
	}

	@Override
	public void onMoveDown(int n) {
		step(-1);
	}

	private void step(int delta) {
		value = Math.max(min, Math.min(max, value + delta));
		valueView.setText(String.valueOf(value));
		onPreview(String.valueOf(value));
	}

	@Override
	public void confirm() {
		super.confirm();
		listener.onValueSelected(value);
	}
}
