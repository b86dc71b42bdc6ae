/*
 * Holds one record as eight public fields that the constructor assigns straight from its
 * arguments, without checks. The Date passed in is stored by reference, so later changes to that
 * object show here.
 */
package carmen.software.carmenapps;

import java.util.Date;

class HandOverMobile {

    public String eqh_eq_id;
    public int eqh_event_cid;
    public Date  eqh_date;
    public int eqh_us_id;
    public String eqh_in_who;
    public String eqh_info;
    public String signature;
    public  String adminsignature;
    public HandOverMobile(String eqh_eq_id,int eqh_event_cid, Date eqh_date,int eqh_us_id,String eqh_in_who, String eqh_info,String signature,String adminsignature)
    {
        this.eqh_eq_id = eqh_eq_id;
        this.eqh_event_cid = eqh_event_cid;
        this.eqh_date = eqh_date;
        this.eqh_us_id = eqh_us_id;
        this.eqh_in_who = eqh_in_who;
        this.eqh_info = eqh_info;
        this.signature = signature;
        this.adminsignature = adminsignature;
    }
}
