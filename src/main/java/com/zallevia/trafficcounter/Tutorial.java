/*
 * Activity that walks through a list of tutorial parts passed as the "tutid" int array, replacing
 * its content area with one layout per step. Part 0 shows the EULA with continue disabled and a
 * checkbox listener attached; part 1 shows the changelog read from the assets. The result stays
 * RESULT_CANCELED until showStep runs past the last part, then it becomes RESULT_OK and the
 * activity finishes, which is what MainTabs checks. The back key is swallowed so the steps cannot
 * be skipped.
 */
package com.zallevia.trafficcounter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Tutorial extends Activity {
    private Context appContext;
    private LinearLayout container;
    private LayoutInflater inflater;
    private int[] tutIds;
    /**
     * Index of the next entry in tutIds; showStep advances it after each display.
     */
    private int step = 0;
    Button continueButton;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.tutorial);
        tutIds = getIntent().getIntArrayExtra("tutid");
        appContext = this.getApplicationContext();

        ViewStub headerStub = (ViewStub) findViewById(R.id.stub_header);
        headerStub.inflate();

        inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (LinearLayout) findViewById(R.id.lay_tutorial_contain);

        continueButton = (Button) findViewById(R.id.btn_tutorial_continue);
        continueButton.setOnClickListener(new TutorialNextListener(this));

        // Set before any step so leaving early reports cancellation, which makes MainTabs close
        // itself.
        setResult(Activity.RESULT_CANCELED);
        showStep();

    }

    final void showStep() {
        // With tutIds {0, 1}, the first call shows the EULA and sets step to 1, the second shows
        // the changelog and sets it to 2, and the third reaches this branch and finishes with
        // RESULT_OK.
        if (step >= tutIds.length) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // An id other than 0 or 1 matches no case, so the previous layout stays visible while
            // step still advances.
            switch (tutIds[step]) {
                // EULA
                case 0:
                    inflateLayout(R.layout.tutorial_eula);
                    // Continue starts disabled on the EULA step; the checkbox gets
                    // TutorialCheckListener below.
                    continueButton.setEnabled(false);
                    String eula = EulaReader.readEula(this);
                    ((TextView) Tutorial.this.findViewById(R.id.txt_tut_eula)).setText(eula);
                    CheckBox eulaCb =
                            (CheckBox) findViewById(R.id.cb_tutorial_eula_accep);
                    eulaCb.setOnCheckedChangeListener(new TutorialCheckListener(this));
                    break;

                // Changelog
                case 1:
                    inflateLayout(R.layout.tutorial_changelog);
                    ((TextView) Tutorial.this.findViewById(R.id.txt_tut_changelog)).setText(readChangelog(this));
                    break;
            }
        }

        // Also runs after finish, which is harmless because the activity is closing.
        step++;
    }

    private void inflateLayout(int layoutId) {
        // Clearing first keeps only the current step's layout in the container.
        container.removeAllViews();
        inflater.inflate(layoutId, container);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key without calling super, so back never closes the tutorial;
        // all other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }
    /**
     * Reads the changes.txt asset line by line, ending each line with a newline, and returns
     * "Error" if opening or reading throws IOException; the finally block closes the reader
     * whenever it was opened.
     */
    private static String readChangelog(Activity owner) {
        BufferedReader br = null;
        StringBuilder sb;
        try {
            sb = null;

            try {
                br = new BufferedReader(new InputStreamReader(
                        owner.getAssets().open("changes.txt")));

                String next = "";

                sb = new StringBuilder();

                while ((next = br.readLine()) != null) {
                    sb.append(next).append('\n');
                }

                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return "Error";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
