/*
 * Holds one trip-report row as eight Strings: booking time, driver, pickup and drop places, start
 * and end times, and actual and estimated amounts. Callers either pass all eight values to the
 * full constructor, or use the no-arg constructor and then the setters, and read the values back
 * through the getm… accessors. No value is parsed or checked.
 */
package weldafen.com.fasttrackdriverbangalore.listitem;

public class TripReportItems {
    /**
     * Every field stays null until the full constructor or its setter assigns it.
     */
    private String mBookingDT;



    public TripReportItems() {

    }

    /**
     * Arguments are assigned by position, so swapping two of these same-typed Strings compiles
     * without error and silently stores values in the wrong fields.
     */
    public TripReportItems(String mBookingDT, String mDriverName, String mPickupPlace, String mDropPlace, String mStartTime, String mEndTime, String mActAmt, String mEstAmt) {
        this.mBookingDT = mBookingDT;
        this.mDriverName = mDriverName;
        this.mPickupPlace = mPickupPlace;
        this.mDropPlace = mDropPlace;
        this.mStartTime = mStartTime;
        this.mEndTime = mEndTime;
        this.mActAmt = mActAmt;
        this.mEstAmt = mEstAmt;
    }

    private String mDriverName;
    private String mPickupPlace;
    private String mDropPlace;
    private String mStartTime;
    private String mEndTime;

    /**
     * Both amounts are kept as text, so any arithmetic or comparison needs the caller to parse
     * them first.
     */
    private String mActAmt;

    private String mEstAmt;

    public String getmBookingDT() {
        return mBookingDT;
    }

    public void setmBookingDT(String mBookingDT) {
        this.mBookingDT = mBookingDT;
    }

    public String getmDriverName() {
        return mDriverName;
    }

    public void setmDriverName(String mDriverName) {
        this.mDriverName = mDriverName;
    }





    public String getmPickupPlace() {
        return mPickupPlace;
    }

    public void setmPickupPlace(String mPickupPlace) {
        this.mPickupPlace = mPickupPlace;
    }

    public String getmDropPlace() {
        return mDropPlace;
    }

    public void setmDropPlace(String mDropPlace) {
        this.mDropPlace = mDropPlace;
    }

    public String getmStartTime() {
        return mStartTime;
    }

    public void setmStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getmActAmt() {
        return mActAmt;
    }

    public void setmActAmt(String mActAmt) {
        this.mActAmt = mActAmt;
    }

    public String getmEstAmt() {
        return mEstAmt;
    }

    public void setmEstAmt(String mEstAmt) {
        this.mEstAmt = mEstAmt;
    }
}
