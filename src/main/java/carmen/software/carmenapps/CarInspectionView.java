/*
 * Holds one inspection entry: cin_lcin_1_id, cin_lcin_2_id and the text cin_info, all set together
 * by the constructor.
 */
package carmen.software.carmenapps;

public class CarInspectionView {

    public int cin_lcin_1_id;
    public int cin_lcin_2_id;
    public String cin_info;

    public CarInspectionView(int cin_lcin_1_id, int cin_lcin_2_id, String cin_info) {
        this.cin_lcin_1_id = cin_lcin_1_id;
        this.cin_lcin_2_id = cin_lcin_2_id;
        this.cin_info = cin_info;
    }
}
