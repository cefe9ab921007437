/*
 * Activity that only runs the base onCreate and sets no content view.
 */
package taltenia.android.NFSI.UI;

import android.app.Activity;
import android.os.Bundle;

public class viewPhoneData extends Activity{
@Override
public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
}
}
