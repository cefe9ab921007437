package taltenia.android.NFSI.general;

import android.text.Editable;
import android.util.Log;
import android.widget.EditText;

import java.util.Vector;

import org.apache.http.NameValuePair;

/**
 *  Class common is responsible for various verification functions
 */

public class common {
	
	/**
	 * Defaults only until verifyTreeData runs. It overwrites them from guiData, and the new values
	 * stay on this object for later calls.
	 */
	private double minDiameter = 5;
	private double maxDiameter = 500;
	private double minHeight = 1.3;
	private double maxHeight = 60;
	private double DHRatioMin = 0.5;
	private double DHRatioMax = 3;
	private guiData guidata;
	
	public common() {
		this.guidata = guiData.getInstance();
	}
	
	/**
	 *	Method checks if double in EditText is correct eg. 6.75 or 8
	 *	(at most two digits after the dot)
	 *
	 *	@param Editable s - current text in EditableText
	 *	@param EditText etext - field that is being edited
	 *	@param String oText - text that the method puts back (previous input)
	 *	@param int p - position of cursor in textfield
	 */
	
	public void verifyDouble(Editable s, EditText etext, String oText, int p) {
        // Acts only when s equals the field's current text; otherwise the field is left as it is.
        if (s.equals(etext.getText())) {
            // Accepts "", ".", "8", "6." and "6.75" but rejects "6.755", "-1" or "1e2". On
            // rejection oText is restored and the cursor is put at p, which must not exceed the
            // length of oText.
            boolean isValid = (s.toString().matches("\\d{0,}\\.\\d{0,2}" ) || s.toString().matches("\\d{0,}" ));
            if (!isValid) {
            	etext.setText(oText);
            	etext.setSelection(p);
            }
        }
    }
	
	/**
	 *	Method checks if hours or minutes in EditText are correct eg. ..,20,21,22..
	 *	on mobile keypad 2 digits can max be entered
	 *
	 *	@param Editable s - current text in EditableText
	 *	@param EditText etext - field that is being edited
	 *	@param String oText - previous input (not used)
	 *	@param int p - position of cursor in textfield
	 *	@param String oMinute - entire text that the method puts back into EditText
	 */
	
	public void verifyTimeChars(Editable s, EditText etext, String oText, int p, String oMinute) {
        if (s.equals(etext.getText())) {
            // Allows up to two digits on each side of an optional dot, so "12.30" and "7." pass
            // while "123" and "1.234" do not. The text put back is oMinute, not oText.
            boolean isValid = (s.toString().matches("\\d{0,2}\\.\\d{0,2}" ) || s.toString().matches("\\d{0,2}" ));
            if (!isValid) {
            	etext.setText(oMinute);
            	etext.setSelection(p);
            }
        }
    }
	
	/**
	 *	Date characters are currently not checked
	 */
	
	public void verifyDateChars(Editable s, EditText etext, String oText, int p, String oMinute) {
	}
	
	/**
	 *	Method checks if tree data user confirmed in TallyActivity is correct 
	 *	
	 *	minDiameter - double that is set by plot settings (default is 5)
	 *	maxDiameter - double that is set by plot settings (default is 500)
	 *	minHeight - double that is set by plot settings (default is 1.3)
	 *	maxHeight - double that is set by plot settings (default is 60)
	 *	DHRatioMin - double that is set by plot settings (default is 0.5)
	 *	DHRatioMax - double that is set by plot settings (default is 3)
	 *
	 *  @param String diameter - diameter that should be verified
	 *  @param String height - height that should be verified
	 *  @param String height_crown - height of crown that should be verified
	 *  @param String base - base of tree that should be verified
	 *  @param String base_crown - base of crown that should be verified
	 */
	
	public Vector<String> verifyTreeData(String diameter, String height, String height_crown, String base, String base_crown) {
		
		Vector<String> whatIsWrong = new Vector<String>();
		
		// check the settings of particular plot
		
		try {
			// Indices 30 to 35 must match the order maxD, minD, maxH, minH, DHRatioMin, DHRatioMax
			// in the guiData constructor. If one value fails to parse, the ones before it are
			// already replaced and the rest keep their previous values.
			this.maxDiameter = Double.parseDouble(guidata.getData().get(30).getValue().toString());
			this.minDiameter = Double.parseDouble(guidata.getData().get(31).getValue().toString());
			this.maxHeight = Double.parseDouble(guidata.getData().get(32).getValue().toString());
			this.minHeight = Double.parseDouble(guidata.getData().get(33).getValue().toString());
			this.DHRatioMin = Double.parseDouble(guidata.getData().get(34).getValue().toString());
			this.DHRatioMax = Double.parseDouble(guidata.getData().get(35).getValue().toString());
		} catch (Exception e) {
			whatIsWrong.add("validation parameters");
		}
		
		// diameter
		try {
			// A null argument throws here and is reported as "not a number", the same as
			// unparsable text.
			if (diameter.length() > 0) {
				double diam = Double.parseDouble(diameter);
				Log.e("minD", "==" + minDiameter);
				Log.e("D", "==" + diam);
				if (diam < minDiameter || diam > maxDiameter) {
					whatIsWrong.add("diameter is out of range");
				}
			} else {
				whatIsWrong.add("diameter is empty");
			}
		} catch (Exception e) {
			whatIsWrong.add("diameter is not a number");
		}
		
		// height
		try {
			if (height.length() > 0) {
				double treeHeight = Double.parseDouble(height);
				if ( treeHeight < minHeight || treeHeight > maxHeight) {
					whatIsWrong.add("height is out of range");
				}
			} else {
				whatIsWrong.add("height is empty");
			}
		} catch (Exception e) {
			whatIsWrong.add("height is not a number");
		}
		
		// base
		try {
			// Only emptiness is checked, so the "not a number" message appears only for a null
			// base.
			if (base.length() == 0) {
				whatIsWrong.add("base is empty");
			}	
		} catch (Exception e) {
			whatIsWrong.add("base is not a number");
		}
		
		// height crown
		try {
			if (height_crown.length() > 0) {
				double hCrown = Double.parseDouble(height_crown);
				// Only an exact zero is flagged; negative values pass.
				if (hCrown == 0) {
					whatIsWrong.add("height crown is zero");
				}
			} else {
				whatIsWrong.add("height crown is empty");
			}
		} catch (Exception e) {
			whatIsWrong.add("height crown is not a number");
		}
		
		// base crown
		try {
			if (base_crown.length() > 0) {
				double bCrown = Double.parseDouble(base_crown);
				if (bCrown == 0) {
					whatIsWrong.add("base crown is zero");
				}
			} else {
				whatIsWrong.add("base crown is empty");
			}
		} catch (Exception e) {
			whatIsWrong.add("base crown is not a number");
		}
		
		// diameter/height ratio
		
		try {
			// Diameter 30 and height 20 give 1.5, inside the default 0.5 to 3. The check is
			// skipped when either value is empty or the height is not positive. Parse errors are
			// ignored here because the earlier checks already reported them.
			if (height.length() > 0 && diameter.length() > 0) {
				double dia = Double.parseDouble(diameter);
				double hei = Double.parseDouble(height);
				if (hei > 0) {
					double ratio = dia/hei;
					if (ratio >= DHRatioMin && ratio <= DHRatioMax) {
						// do nothing, values are ok
					} else {
						whatIsWrong.add("diameter/height ratio is out of range");
					}
				}
			}
		} catch (Exception e) {
			
		}
		
		// Empty when every check passed; messages appear in the order of the checks.
		return whatIsWrong;
	}
	
	/**
	 *	Method checks if Time (hours.minutes) is correct
	 *	Hours should be between 0 and 24, minutes between 0 and 59
	 */
	
	public boolean verifyTime(String timeString) {
		boolean toReturn = false;
		try {
			int delimeterPosition = timeString.indexOf(".");
			// "8.30" gives 8 and 30. Text without a dot, or with nothing on one side such as "8.",
			// throws and yields false. Hour 24 is accepted with any minutes up to 59.
			Integer hours = Integer.parseInt(timeString.substring(0, delimeterPosition));
			Integer minutes = Integer.parseInt(timeString.substring(delimeterPosition+1, timeString.length()));
			if (hours <= 24 && hours >= 0) {
				if (minutes <= 59 && minutes >= 0) {
					toReturn = true;
				}
			}
		} catch (Exception e) {
			// do nothing, toReturn is already equal to false
		}
		return toReturn;
	}
	
	/**
	 *	Date is currently not checked, every date is accepted
	 */
	
	public boolean verifyDate(String date) {
		return true;
	}
}
