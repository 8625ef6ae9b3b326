package app.common.ui.dialog;

/**
 * Rules for InputDialog; override what differs from the defaults.
 */
public abstract class InputValidator {
	/** null accepts the input; any other text is spoken as the error. */
	public String validate(String input) {
		return null;
	}

	public String getEmptyHint() {
		return "输入内容不能为空";
	}

	/** -1 is unlimited. */
	public int getMaxLength() {
		return -1;
	}

	public boolean allowEmpty() {
		return false;
	}

	public boolean isMasked() {
		return false;
	}

	public String getDefaultValue() {
		return null;
	}
}
