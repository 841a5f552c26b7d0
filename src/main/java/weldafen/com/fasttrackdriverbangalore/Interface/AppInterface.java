/*
 * Holds the constants shared across the app: the preferences file name and its keys, request
 * method and field names, driver status values, the map zoom level and the side menu positions.
 * Classes such as CurrentStatus implement the interface so they can use these names unqualified.
 * All fields are implicitly public static final. The string literals are compile-time constants
 * copied into each class that uses them, so a changed value reaches other classes only once they
 * are recompiled.
 */
package weldafen.com.fasttrackdriverbangalore.Interface;

import android.text.Html;

public interface AppInterface {

    int TRIP_START_RADIUS = 200;

    /**
     * Unlike the other strings, this one is computed when the interface is initialised:
     * Html.fromHtml turns the entity into its character, and the concatenation converts it to a
     * String with one trailing space.
     */
    String RUPEE_SYMBOL = Html.fromHtml("&#8377;") + " ";
    String Dev_TokenId = "Dev_TokenId";
    String GOOGLE_ID = "YOUR_GOOGLE_SENDER_ID";

    //Map
    String MAP_ANDROID_KEY = "YOUR_MAPS_API_KEY";

    /**
     * MapBaseFragment zooms in to this level when the camera is further out and leaves closer
     * zooms alone.
     */
    int MAP_ZOOM_LEVEL = 16;

    //preferences name
    String PREFERENCES = "preference_bangalore";
    /**
     * Keys under which values are saved in the PREFERENCES file; changing one leaves data saved
     * under the old name unread.
     */
    String PREF_DEVICETOKEN = "PREF_DEVICETOKEN";

    String DRIVER_MOBILENO = "DRIVER_MOBILENO";
    String DRIVER_CODE = "DRIVER_CODE";
    String DRIVER_NAME = "DRIVER_NAME";
    String REQ_TYPE = "REQ_TYPE";
    String SMS_NO = "SMS_NO";
    String START_LAT = "START_LAT";
    String START_LNG = "START_LNG";
    String CUSTOMER_NUMBER = "CUSTOMER_NUMBER";
    String IMENO = "IMENO";
    String CUST_NAME = "CUST_NAME";
    String BOOKING_NO = "BOOKING_NO";
    String PICKUP_PLACE = "PICKUP_PLACE";
    String PICKUP_TIME = "pickup_time";
    String DROP_TIME = "drop_time";
    String PICKUP_LATLON = "PICKUP_LATLON";
    String DROP_PLACE = "DROP_PLACE";
    String PHONE_NO = "PHONE_NO";
    String VEH_TYPE = "VEH_TYPE";
    String NEW_TRIP = "newtrip";
    String REG_NO = "REG_NO";
    String VEHICLE_ID = "VEHICLE_ID";
    String NOTIFICATION_COUNT = "NOTIFICATION_COUNT";
    String OWN_TRIP_DIALOG = "OWN_TRIP_DIALOG";
    String TRIP_DETAILS = "trip_details";
    String TRAVELLED_HOURS = "travelled_hours";
    String SNO = "SNO";
    String STATUS = "Status";
    String TRAVEL_TIME = "TRAVEL_TIME";
    String PRE_LAT = "PRE_LAT";
    String PRE_LNG = "PRE_LNG";
    String IMEINO = "IMEINO";
    String VISIBILITY = "visibility";
    String DURATION_WAITING = "DURATION_WAITING";
    String WAITING_CHARGE = "WAITING_CHARGE";
    String DURATION_START_TIME = "DURATION_START_TIME";
    String VEHICLETYPE = "VEHICLETYPE";
    String TOTAL_AMOUNT = "TOTAL_AMOUNT";
    String CUSTNAME = "custname";
    String CUSTPHNO = "custphno";
    String BOOKINGDT = "BOOKINGDT";
    String AMOUNT = "AMOUNT";
    String Fare = "Fare";
    String TRAVEL_DT = "TRAVEL_DT";
    String INCREASE_AMT = "INCREASE_AMT";
    String AutoDebited = "AutoDebited";
    String DriverCode = "DriverCode";
    String DriverName = "DriverName";
    String DrvCode = "DrvCode";
    String VehicleID = "VehicleID";
    String RegNo = "RegNo";
    String PhoneNo = "PhoneNo";
    String Tariff = "Tariff";
    String Vacant = "Vacant";
    String Sorry = "Sorry";
    /**
     * If these values are stored under DRIVER_STATUS, CurrentStatus shows only the part before the
     * first underscore, so STATUS_ADDRSS_OK displays as ASSIGNED, just like STATUS_ASSIGNED.
     */
    String STATUS_ASSIGNED = "Assigned";
    String STATUS_ADDRSS_OK = "Assigned_AddressOk";
    String STATUS_IN = "In";
    String STATUS_OUT = "Out";
    String STATUS_ONTRIP = "On Trip";

    String Lo = "Log";
    String Lat = "Lat";
    String drivercode = "drivercode";
    String did = "did";
    String lat = "lat";
    String lon = "lon";
    String location = "location";
    String GetVersionNew = "GetVersionNew";
    String km = "km";
    String data = "data";
    String fare = "fare";
    String DAYS = "DAYS";
    String HOURS = "HOURS";
    String Success = "Success";
    String SORRY_PLEASE_TRY_AGAIN = "Sorry, Please try again";
    String imeino = "imeino";
    String REQUEST_FAILED = "Request Failed";

    /**
     * Method name strings; each value is used exactly as written, including its case, such as
     * "driver_In" next to "driver_out".
     */
    String method_login = "login";
    String method_visibility = "visibility";
    String method_getlocation = "getLocation";
    String method_tripstart = "tripstart";
    String method_tripend = "tripend";
    String method_driverin = "driver_In";
    String method_addressok = "addressok";
    String method_driverout = "driver_out";
    String method_vehiclestatus = "vehiclestatus";
    String method_pickupdetails = "pickupdetails";
    String method_getjob = "getjob";
    String method_owntrip = "owntrip";
    String method_ontrip = "ontrip";
    String method_vacant = "vacant";
    String method_gettariff = "GetTraiff";
    String method_mytrips = "MyTrips";
    String method_drivertracking = "DriverTracking";
    String checkotp = "checkotp";
    String getcollreport = "getcollreport";
    String vehiclerelease = "vehiclerelease";
    String registration = "registration";
    String locationtracking = "locationtracking";

    String mobileno = "mobileno";
    String city = "city";
    String pickupcancel = "pickupcancel";
    String LandMark = "LandMark";
    String vid = "vid";

    /**
     * CurrentStatus saves the latest status under this key and splits the stored value on
     * underscores for display.
     */
    String DRIVER_STATUS = "driver_status";
    String FARE_DETAIL = "fare_detail";

    String ENTERED_INTO_APP = "ENTERED_INTO_APP";
    String Remaining = "Remaining";


    String DRIVER_STATUS_CHANGE = "driver_status_change";

    /**
     * Positions of the side menu's items, in the order MethodUtils.setMenuItems lists them.
     */
    int REPORT = 3;
    /**
     * Indices 0 to 4, each used once, are declared out of order; by position they run
     * CURRENT_TRIP, WALLET, NOTIFICATION, REPORT, OWN_TRIP.
     */
    int CURRENT_TRIP = 0;
    int WALLET = 1;
    int OWN_TRIP = 4;
    int NOTIFICATION = 2;

}
