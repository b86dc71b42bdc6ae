/*
 * Same shape as HandOverMobile, except that the first id is an int. The eight public fields are
 * assigned straight from the constructor arguments, without checks, and the Date is stored by
 * reference.
 */
package carmen.software.carmenapps;

import java.util.Date;

class HandOverTelMobile {

    public int tfh_tf_id;
    public int tfh_event_cid;
    public Date  tfh_date;
    public int tfh_us_id;
    public String tfh_in_who;
    public String tfh_info;
    public String signature;
    public  String adminsignature;
    public HandOverTelMobile(int tfh_tf_id, int tfh_event_cid, Date tfh_date, int tfh_us_id, String tfh_in_who, String tfh_info, String signature, String adminsignature)
    {
        this.tfh_tf_id = tfh_tf_id;
        this.tfh_event_cid = tfh_event_cid;
        this.tfh_date = tfh_date;
        this.tfh_us_id = tfh_us_id;
        this.tfh_in_who = tfh_in_who;
        this.tfh_info = tfh_info;
        this.signature = signature;
        this.adminsignature = adminsignature;
    }
}
