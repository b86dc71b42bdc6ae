/*
 * Package-private holder of four ints, all set once by the constructor and not changed in this
 * class.
 */
package carmen.software.carmenapps;

class view_car_inspection_procedure {
    int mode;
    int id;
    int language;
    int version;

    public view_car_inspection_procedure (int mode, int id, int language, int version) {
        this.mode = mode;
        this.id = id;
        this.language = language;
        this.version = version;
    }

}
