/*
 * Holds the process-wide active version and answers, for that version, which app features are
 * turned on. setVersion stores the value in a static field. config switches on that version and
 * then on the requested option. It returns true only for options listed under that version, and
 * false for the rest and for any version without its own case. setVersion must run before config,
 * because switching on a null enum throws NullPointerException.
 */
package carmen.software.carmenapps;

public class ConfigVersion {

    /**
     * Null until setVersion is called. The field is public, so other code may also assign it
     * directly.
     */
    public static VCControl.Version mActiveVersion;

    public static VCControl.Version getVersion(){
        return mActiveVersion;
    }

    public static void setVersion(VCControl.Version type) {
        mActiveVersion = type;
    }


    /**
     * The eleven features config answers for; each version case below enables a subset of them.
     */
    public enum Options {
        CarHisEvent,
        WydanieZdanie,
        Ogledziny,
        Liczniki,
        Certyfikaty,
        InfoCar,
        ParkingSharing,
        ParkingMojeMiejsca,
        ParkingMojeRezerwacje,
        ParkingZnajdzWolne,
        MOBILE_Licence
    }

    /**
     * Each version case returns from inside its own block, so no case falls through into the next.
     * MOBILE_Licence is true for every listed version. For example, with STANDARD,
     * config(ParkingSharing) matches no inner case and reaches the return false after the inner
     * switch.
     */
    public static boolean config(Options opt)
    {
        switch (getVersion()){
            // Seven features: every option except the four parking ones.
            case STANDARD : {
               switch (opt){
                   case MOBILE_Licence: {
                      return true;
                   }
                   case Certyfikaty:{
                       return true;
                   }
                   case Liczniki: {
                       return true;
                   }
                   case CarHisEvent:
                   {
                       return true;
                   }
                   case InfoCar:
                       {
                      return true;
                   }
                   case WydanieZdanie:
                   {
                     return true;
                   }
                   case Ogledziny:
                   {
                       return true;
                   }
               }
                return false;
            }

            // Only MOBILE_Licence, WydanieZdanie and Ogledziny are enabled. Here the false return
            // sits after the block instead of inside it, which gives the same result.
            case ADPHARMA_X184:{
                switch (opt){
                    case MOBILE_Licence: {
                        return true;
                    }
                    case WydanieZdanie:
                    {
                        return true;
                    }
                    case Ogledziny:
                    {
                        return true;
                    }
                }
            }
            return false;

            // MOBILE_Licence, Liczniki, Certyfikaty and InfoCar are enabled. CarHisEvent,
            // WydanieZdanie, Ogledziny and all parking options return false.
            case VolkswagenBank_X072_WWW_MOBILE_T: {
                switch (opt){
                    case MOBILE_Licence: {
                        return true;
                    }
                    case Liczniki: {
                        return true;
                    }
                    case Certyfikaty:{
                        return true;
                    }
                    case InfoCar:
                    {
                        return true;
                    }
                }
                return false;
            }
            // The same three options as the earlier three-option case: MOBILE_Licence,
            // WydanieZdanie and Ogledziny.
            case VOLVO_X035_WWW: {
                switch (opt){
                    case MOBILE_Licence: {
                        return true;
                    }
                    case WydanieZdanie:
                    {
                        return true;
                    }
                    case Ogledziny:
                    {
                        return true;
                    }
                }
                return false;
            }
            // The same seven options as STANDARD, with the parking options off.
            case MSServices_X058_MOBILE_T:{
                switch (opt){
                    case MOBILE_Licence: {
                        return true;
                    }
                    case Liczniki: {
                        return true;
                    }
                    case Certyfikaty:{
                        return true;
                    }
                    case InfoCar:
                    {
                        return true;
                    }
                    case CarHisEvent:
                    {
                        return true;
                    }
                    case WydanieZdanie:
                    {
                        return true;
                    }
                    case Ogledziny:
                    {
                        return true;
                    }
                }
                return false;
            }

            // All eleven options return true. This is the only case that enables the four parking
            // options.
            case Virtual_X001: {
                switch (opt){
                    case MOBILE_Licence: {
                        return true;
                    }
                    case Liczniki: {
                        return true;
                    }
                    case Certyfikaty:{
                        return true;
                    }
                    case InfoCar:
                    {
                        return true;
                    }
                    case CarHisEvent:
                    {
                        return true;
                    }
                    case WydanieZdanie:
                    {
                        return true;
                    }
                    case Ogledziny:
                    {
                        return true;
                    }
                    case ParkingZnajdzWolne:
                    {
                        return true;
                    }
                    case ParkingSharing:
                    {
                        return true;
                    }
                    case ParkingMojeRezerwacje:
                    {
                        return true;
                    }
                    case ParkingMojeMiejsca:
                    {
                        return true;
                    }
                }
                return false;
            }
            // Any version without its own case gets no features at all, not even MOBILE_Licence.
            default:
                return false;
        }
    }
}
