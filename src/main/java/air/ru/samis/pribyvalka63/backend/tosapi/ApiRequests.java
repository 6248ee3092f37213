/*
 * Holds XML request templates for the transport API as interface constants, each built once at
 * class initialisation. Every template wraps a method name and a parameter block in the same
 * request envelope. The %NAME% placeholders left in the parameters are for callers to substitute.
 */
package air.ru.samis.pribyvalka63.backend.tosapi;

public interface ApiRequests {
    /**
     * Resolves to
     * <request><method>getRouteArrivalToStop</method><parameters><KS_ID>%KS_ID%</KS_ID><KR_ID>%KR_ID%</KR_ID></parameters></request>,
     * so only the stop and route ids stay open.
     */
    String getRouteArrivalToStopTempl = "<request><method>%METHOD%</method><parameters>%PARAMS%</parameters></request>"
            .replace("%METHOD%", "getRouteArrivalToStop")
            .replace("%PARAMS%", "<KS_ID>%KS_ID%</KS_ID><KR_ID>%KR_ID%</KR_ID>")
            ;

    /**
     * %KS_IDs% is not wrapped in any tag, so the caller must supply the complete element markup
     * for the stop list.
     */
    String getFirstArrivalToStopTempl = "<request><method>%METHOD%</method><parameters>%PARAMS%</parameters></request>"
            .replace("%METHOD%", "getFirstArrivalToStop")
            .replace("%PARAMS%", "%KS_IDs%" +
                    "<COUNT>%COUNT%</COUNT>");

    String loadSurroundingTransportsTempl = "<request><method>%METHOD%</method><parameters>%PARAMS%</parameters></request>"
            .replace("%METHOD%", "getSurroundingTransports")
            .replace("%PARAMS%", "<LATITUDE>%LAT%</LATITUDE>" +
                    "<LONGITUDE>%LNG%</LONGITUDE>" +
                    "<RADUIS>%RADIUS%</RADUIS>" +
                    "<COUNT>%COUNT%</COUNT>");

    /**
     * Radius and count are fixed at 100 and 10, so only the coordinates and the language remain to
     * fill.
     */
    String loadNearestBuildingsTempl = "<request><method>%METHOD%</method><parameters>%PARAMS%</parameters></request>"
            .replace("%METHOD%", "getNearestBuilding")
            .replace("%PARAMS%", "<LATITUDE>%LAT%</LATITUDE>" +
                    "<LONGITUDE>%LNG%</LONGITUDE>" +
                    "<RADIUS>100</RADIUS><COUNT>10</COUNT>" +
                    "<LANG>%LANG%</LANG>");
}
