/*
 * Shows one co-op interview on a title-less screen, filling six text views from extras that Coop's
 * clickHandler puts on the intent under the "Coop_" keys. The job description passes through
 * Utils.stripChars before display.
 */
package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import edu.garvotor.d1ma3.Helpers.Utils;

public class CoopInterview extends Activity
{
    public static final String CLASS_NAME = "CoopInt";
    Context context = this;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interview);

        TextView date = (TextView)findViewById(R.id.date);
        TextView time = (TextView)findViewById(R.id.time);
        TextView employer = (TextView)findViewById(R.id.employer);
        TextView jobTitle = (TextView)findViewById(R.id.jobTitle);
        TextView jobNumber = (TextView)findViewById(R.id.jobNumber);
        TextView description = (TextView)findViewById(R.id.jobDescription);

        // Without extras getExtras returns null and the lines below throw, so this screen must be
        // started with the intent Coop builds.
        Bundle extras = getIntent().getExtras();
        date.setText(extras.getString("Coop_date"));
        time.setText(extras.getString("Coop_time"));
        employer.setText(extras.getString("Coop_employer"));
        jobTitle.setText(extras.getString("Coop_jobTitle"));
        jobNumber.setText(extras.getString("Coop_jobNumber"));
        description.setText(Utils.stripChars(extras.getString("Coop_jobDescription")));
    }
}
