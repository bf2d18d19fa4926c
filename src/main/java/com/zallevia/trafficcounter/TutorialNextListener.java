/*
 * Click handler that moves the tutorial on by calling its showStep.
 */
package com.zallevia.trafficcounter;

import android.view.View;

final class TutorialNextListener implements View.OnClickListener {

	final Tutorial tutorial;

	TutorialNextListener(Tutorial tutorial) {
		super();
		
		this.tutorial = tutorial;		
	}

	@Override
	public final void onClick(View v) {
        
		tutorial.showStep();
	}
}
