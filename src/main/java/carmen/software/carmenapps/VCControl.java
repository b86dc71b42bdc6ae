package carmen.software.carmenapps;

/**
 * Groups enums that map named constants to the int codes this app puts into JSON requests and
 * compares with server fields. Each constant keeps its code in a public value field set by the
 * constructor, and callers send value, not the ordinal, so the codes do not depend on declaration
 * order. ParkingSharingEvent supplies eventCid and ParkingSharingMode supplies mode in the parking
 * fragments. SzkodaItem also carries a label and a resource id.
 */
public class VCControl {
    public enum Version
    {
        Virtual_X001 (1),
        VOLVO_X035_WWW (35),
        VolkswagenBank_X072_WWW_MOBILE_T (72),
        ADPHARMA_X184 (184),
        MSServices_X058_MOBILE_T(58),
        STANDARD(0);
        /**
         * For each Version constant the value equals the number in its name; STANDARD is 0.
         */
        public int value;
        private Version(int value) {
            this.value = value;
        }
    }

    public enum ParkingSharingEvent
    {
        /**
         * Sent as eventCid, for example by the reservation request in TabFragmentFindPlace.
         */
        ParkingShare_Rezerwacja_51 (51),
        ParkingShare_OdwolanieZwolnienie_52 (52),
        ParkingShare_SkargaZajety_53 (53),
        ParkingShare_BlokadaStalego_54 (54),
        ParkingShare_WolnyStalego_55 (55);
        public int value;
        private ParkingSharingEvent(int value) {
            this.value = value;
        }
    }

    public enum ParkingSharingMode
    {
        User (1),
        Admin (2),
        /**
         * Both release and complaint requests send this value, 3, as mode.
         */
        Rezerwujacy (3);
        public int value;
        private ParkingSharingMode(int value) {
            this.value = value;
        }
    }

    public enum ParkingSharingFindPlaceMode
    {
        User (1),
        Admin (2),
        Favourite (3);
        public int value;
        private ParkingSharingFindPlaceMode(int value) {
            this.value = value;
        }
    }

    public enum ParkingSharingFavouriteModeChange
    {
        /**
         * Remove is 0 and Add is 1, so value is usable directly as a flag.
         */
        Remove(0),
        Add(1);
        public int value;
        private ParkingSharingFavouriteModeChange(int value) {
            this.value = value;
        }
    }
    public enum SzkodaItem
    {
        /**
         * Unlike the others, Brak_0 points at a drawable resource instead of a color resource.
         */
        Brak_0("Brak", R.drawable.border_layout, 0),
        Inne_1("Inne", R.color.Inne, 1),
        Wgniecenie_2("Wgniecenie", R.color.Wgniecenie, 2),
        Uszkodzenie_3("Uszkodzenie", R.color.Uszkodzenie, 3),
        Porysowanie_4("Porysowanie", R.color.Porysowanie, 4);

        public String name;
        public int color;
        public int value;

        SzkodaItem(String name, int color, int value) {
            this.name = name;
            this.color = color;
            this.value = value;
        }
    }
    public enum LovCarInspection_Type_1_Place
    {
        Place_1001(1001),
        Place_1002(1002),
        Place_1003(1003),
        Place_1004(1004),
        Place_1005(1005),
        Place_1006(1006),
        Place_1007(1007),
        Place_1008(1008),
        Place_1009(1009),
        Place_1010(1010),
        Place_1011(1011),
        Place_1012(1012),
        Place_1013(1013),
        /**
         * Each value equals the number in the constant's name, 1001 through 1014.
         */
        Place_1014(1014);

        public int value;

        LovCarInspection_Type_1_Place(int value) {

            this.value = value;
        }
    }
}
