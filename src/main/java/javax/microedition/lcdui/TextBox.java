/*
 * A text entry screen: the EditText et at the top of a NomenView, with the commands along its bottom
 * edge. Constraint 2 (TextField.NUMERIC) takes an integer.
 */
package javax.microedition.lcdui;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import javax.microedition.midlet.MIDlet;

public class TextBox extends Displayable {

	protected EditText et;
	final NomenView nomenView;

	public TextBox(String title, String text, int maxSize, int constraints) {
		et = new EditText(MIDlet.instance);
		et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSize)});
		if ((constraints & 0xFFFF) == 2)
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		et.setText(text);
		nomenView = new NomenView(MIDlet.instance);
		nomenView.addView(et, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
	}

	public String getString() {
		return et.getText().toString();
	}

	@Override
	public void addCommand(Command cmd) {
		super.addCommand(cmd);
		nomenView.addCommand(cmd);
	}
}
