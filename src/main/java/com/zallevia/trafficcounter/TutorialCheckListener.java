/*
 * Keeps the tutorial's continue button enabled while the checkbox is checked. Unchecking the box
 * disables the button again.
 */
package com.zallevia.trafficcounter;

import android.widget.CompoundButton;

final class TutorialCheckListener implements CompoundButton.OnCheckedChangeListener {

	final Tutorial tutorial;

	TutorialCheckListener(Tutorial tutorial) {
		super();
		
		this.tutorial = tutorial;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
		if (isChecked) {
			
			tutorial.continueButton.setEnabled(true);
			
		} else {
			
			tutorial.continueButton.setEnabled(false);
		}
    }
}
