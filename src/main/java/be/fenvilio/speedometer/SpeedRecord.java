/*
 * One measured run; getCSV joins timestamp, time and speed with semicolons.
 */
package be.fenvilio.speedometer;

public class SpeedRecord
{
    public String timestamp ;
    public int time ;
    public int speed ;


    public String getCSV()
    {
        return timestamp + ";" + time + ";" + speed ;
    }
}
