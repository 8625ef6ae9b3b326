package app.support.base;

import com.elvator.lockscreen.R;

public class Styleable {
	public static final int[] FontAwesomeText = R.styleable.FontAwesomeText;
	public static final int FontAwesomeText_fa_icon = R.styleable.FontAwesomeText_fa_icon;
}
