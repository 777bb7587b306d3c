package be.fenvilio.speedometer;

import android.content.Context;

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

    public void loadDataFromDisk()
    {

    }

    public void saveDataToDisk()
    {

    }

    /**
     * Later records shift down one place. An index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void remove(int index)
    {
        list.remove(index);
    }


    public void save(ArrayList<SpeedRecord> results)
    {

    }
    public ArrayList<SpeedRecord> load()
    {
        ArrayList<SpeedRecord> result = new ArrayList<SpeedRecord>(0);

        return result;
    }
}
