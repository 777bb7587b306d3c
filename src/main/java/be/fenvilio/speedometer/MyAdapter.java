/*
 * Turns each SpeedRecord into a list row that shows its timestamp, its time and its speed, and
 * colors the result red when the speed is above the limit and dark green otherwise. Rows are read
 * from the same list that is handed to ArrayAdapter, so changes the caller makes to that list show
 * on the next refresh.
 */
package be.fenvilio.speedometer;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapter extends ArrayAdapter<SpeedRecord>
{
    private ArrayList<SpeedRecord> recordLines;
    /**
     * Stays 0 until setSpeedLimit is called, so until then every positive speed shows red.
     */
    private int speedLimit ;

    public void setSpeedLimit(int speedLimit)
    {
        this.speedLimit = speedLimit;
    }

    public MyAdapter(Context context, int textViewResourceId, ArrayList<SpeedRecord> records)
    {
        super(context, textViewResourceId, records);
        this.recordLines = records;
    }

    public int countLines()
    {
        return recordLines.size() ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // The listitem layout is inflated only when no recycled row is offered; a reused row has
        // its text and color rewritten below.
        if (v == null)
        {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.listitem, null);
        }

        SpeedRecord line = recordLines.get(position);
        if (line != null)
        {
            TextView timestamp = (TextView) v.findViewById(R.id.timestamp);
            TextView result = (TextView) v.findViewById(R.id.result);

            if (timestamp != null)
            {
                timestamp.setText("" + line.timestamp);
            }
            if (result != null)
            {
                String myLine = line.time + " sec (" + line.speed + " km/h)" ;
                result.setText(myLine);
                Log.d("GPS", "Tested Speed:" + speedLimit);
                // The comparison is strictly greater: with a limit of 50, a speed of 50 km/h is
                // green and 51 km/h is red.
                if (line.speed>speedLimit)
                {
                    result.setTextColor(Color.RED);
                }
                else result.setTextColor(Color.argb(255,0,100,0));
            }
        }
        return v;
    }

}
