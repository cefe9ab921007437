/*
 * Shows a start screen whose single button opens the plot selection list.
 */
package taltenia.android.NFSI.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Start extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.almostmain);
		
		Button btnSimple = (Button) findViewById(R.id.btnSimple);
		btnSimple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Toast
						.makeText(getApplicationContext(),
								" You clicked Simple ListView button",
								Toast.LENGTH_SHORT).show();

				// open SimpleListView activity
				Intent intent = new Intent(v.getContext(), SimpleListView.class);
				// Request code 0 launches SimpleListView; this activity handles no result from it.
				startActivityForResult(intent, 0);
			}
		});
	}
}
