package be.fenvilio.speedometer;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class HistoryKeeper
{
    private Context owner;
    private String DATAFILE = "test_results.csv";
    private ArrayList<SpeedRecord> list = new ArrayList<SpeedRecord>(0);

    public HistoryKeeper(Context me)
    {
        this.owner = me ;
    }

    public String getFilename()
    {
        return DATAFILE ;
    }

    /**
     * Returns the backing list itself, so changes made by the caller change this keeper's
     * contents.
     */
    public ArrayList<SpeedRecord> getList()
    {
        return list;
    }

    /**
     * New records go to index 0, so the list is kept newest first.
     */
    public void insert(SpeedRecord newRecord)
    {
        list.add(0, newRecord);
    }

    /**
     * Fills the backing list itself, so an adapter showing it sees the loaded records.
     */
    public void loadDataFromDisk()
    {
        list.clear();
        list.addAll(load());
    }

    public void saveDataToDisk()
    {
        save(list);
    }

    /**
     * Later records shift down one place. An index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void remove(int index)
    {
        list.remove(index);
    }


    /**
     * One CSV line per record, in list order, in the owner's private files. A failure is logged
     * and not rethrown.
     */
    public void save(ArrayList<SpeedRecord> results)
    {
        try
        {
            FileOutputStream outStream = owner.openFileOutput(DATAFILE, Context.MODE_PRIVATE);
            for (int i = 0; i < results.size(); i++)
            {
                outStream.write((results.get(i).getCSV() + "\n").getBytes());
            }
            outStream.close();
        }
        catch (Exception e)
        {
            Log.d("HistoryKeeper", "An error occurred while saving the history:" + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the lines that save wrote back into records (timestamp;time;speed). With no file
     * yet, the result is empty.
     */
    public ArrayList<SpeedRecord> load()
    {
        ArrayList<SpeedRecord> result = new ArrayList<SpeedRecord>(0);
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(owner.openFileInput(DATAFILE)));
            String line;
            while ((line = reader.readLine()) != null)
            {
                String[] fields = line.split(";");
                SpeedRecord record = new SpeedRecord();
                record.timestamp = fields[0];
                record.time = Integer.parseInt(fields[1]);
                record.speed = Integer.parseInt(fields[2]);
                result.add(record);
            }
            reader.close();
        }
        catch (Exception e)
        {
            Log.d("HistoryKeeper", "An error occurred while loading the history:" + e.getLocalizedMessage());
        }
        return result;
    }
}
