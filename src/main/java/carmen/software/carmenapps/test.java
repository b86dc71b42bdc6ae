/*
 * Holder of three strings and a list. The constructor stores the caller's list itself, so later
 * changes to that list show here.
 */
package carmen.software.carmenapps;

import java.util.ArrayList;

public class test {
    public String id;
    public String name;
    public String email;
    public ArrayList<String> ttt;


    public test (String id, String name, String email, ArrayList<String> ttt) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.ttt = ttt;

    }
}
