/*
 * Holds one car event record along with its readings, four photo strings, two signature strings
 * and a list of CarInspectionView entries, all set through a single constructor. Unlike CarHis it
 * has no SerializedName keys, so Gson would use the field names as JSON keys. The ilosckluczy and
 * stanbaku fields are ints here rather than strings.
 */
package carmen.software.carmenapps;

import java.util.ArrayList;
import java.util.Date;

public class CarHisSignatureWithInspection
{
    public int ci_id;
    public int licznik;
    public int ilosckluczy;
    public int stanbaku;
    public int eventCid;
    public int us_id;
    public String who;
    public int version;
    public Date ch_date;
    public String uwagi;
    public String photo1;
    public String photo2;
    public String photo3;
    public String photo4;
    public String signature;
    public String adminsignature;
    public ArrayList<CarInspectionView> carDamage;

    /**
     * Assigns each argument to the field of the same name; the carDamage list is stored as passed,
     * not copied.
     */
    public CarHisSignatureWithInspection(int ci_id, int licznik, int ilosckluczy, int stanbaku, int eventCid, int us_id, String who, int version, Date ch_date, String uwagi, String photo1, String photo2, String photo3, String photo4, String signature, String adminsignature, ArrayList<CarInspectionView> carDamage) {
        this.ci_id = ci_id;
        this.licznik = licznik;
        this.ilosckluczy = ilosckluczy;
        this.stanbaku = stanbaku;
        this.eventCid = eventCid;
        this.us_id = us_id;
        this.who = who;
        this.version = version;
        this.ch_date = ch_date;
        this.uwagi = uwagi;
        this.photo1 = photo1;
        this.photo2 = photo2;
        this.photo3 = photo3;
        this.photo4 = photo4;
        this.signature = signature;
        this.adminsignature = adminsignature;
        this.carDamage = carDamage;
    }
}
