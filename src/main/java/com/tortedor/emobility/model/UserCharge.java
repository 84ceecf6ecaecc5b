/*
 * Models one charging session: vendor, charge box and charge point ids, status, times, costs,
 * usage data, payment state and the user car it belongs to. As a Resource it becomes database
 * values through getContentValues. For a known charge, that method merges in the stored copy of
 * the same charge. For a new charge, it adds the active car and the user name from preferences.
 * The object also travels between Android components as a Parcel through writeToParcel, the Parcel
 * constructor and CREATOR.
 */
package com.tortedor.emobility.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.db.UserChargeDb;
import com.google.gson.Gson;

import java.util.Date;

import timber.log.Timber;

public class UserCharge extends Resource implements Parcelable {

    private int vendor;
    private int chargeBox;
    private ChargeStatus status;
    private Date startTime;
    private Date stopTime;
    private String costs;
    private String currency;
    private int chargePoint;
    private Integer userCarID; //resource id of the user's car

    private String pollingUrl; //href for polling the payment
    private String username;
    private String userCarUuid;//uuid of the user's car

    private UsageData usageData;
    private PaymentPollResponse payment;

    public UserCharge() {
        super();
    }

    public Integer getUserCarID() {
        return userCarID;
    }

    public void setUserCarID(Integer userCarID) {
        this.userCarID = userCarID;
    }

    public String getPollingUrl() {
        return pollingUrl;
    }

    public void setPollingUrl(String pollingUrl) {
        this.pollingUrl = pollingUrl;
    }

    public int getVendor() {
        return vendor;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
    }

    public int getChargeBox() {
        return chargeBox;
    }

    public void setChargeBox(int chargeBox) {
        this.chargeBox = chargeBox;
    }

    public ChargeStatus getStatus() {
        return status;
    }

    public void setStatus(ChargeStatus status) {
        this.status = status;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getStopTime() {
        return stopTime;
    }

    public void setStopTime(Date stopTime) {
        this.stopTime = stopTime;
    }

    public String getCosts() {
        return costs;
    }

    public void setCosts(String costs) {
        this.costs = costs;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public UsageData getUsageData() {
        return usageData;
    }

    public void setUsageData(UsageData usageData) {
        this.usageData = usageData;
    }

    @Override
    public ResourceType getType() {
        return ResourceType.USER_CHARGE;
    }

    /**
     * Looks up the stored charge by getId, which returns null for an unset or zero id, then builds
     * the row from the merged object. Because this method calls setters, it changes this object as
     * well as returning values.
     */
    @Override
    public ContentValues getContentValues(Context context) {

        //here we have to get the currently active car id into the charge object.
        //after that we ask the dao for the active car


        App app = (App)context.getApplicationContext();
        UserCharge oldCharge = app.getDao().getUserCharge(this.getId());
        Gson gson = app.getGson();

        if (oldCharge != null) {
            Timber.i("update user charge");
            // The incoming car id wins when it is set; a stored id fills in only a missing one.
            // Example: incoming 7 and stored 3 give 7; incoming null and stored 3 give 3.
            if (oldCharge.userCarID != null && this.userCarID == null) {

                this.setUserCarID(oldCharge.userCarID);

            }
            // Unlike the car id, these stored values replace the incoming ones whenever the stored
            // value is non-null. Example: incoming pollingUrl a and stored b, so b is written.
            if (oldCharge.userCarUuid != null) {
                this.setUserCarUuid(oldCharge.userCarUuid);
            }
            if (oldCharge.username != null) {
                this.setUsername(oldCharge.username);
            }
            if (oldCharge.payment != null) {
                this.setPayment(oldCharge.payment);
            }
            if (oldCharge.pollingUrl != null) {
                this.setPollingUrl(oldCharge.pollingUrl);
            }
            if (this.getUserCarID() == null && this.userCarUuid == null) {
                Timber.e("charge withoud car!!!");
            }
            Timber.i("updated user charge: %s", this);
            // Here the user name comes from the merged object, not from preferences as it does for
            // a new charge.
            return UserChargeDb.contentValues(this, gson, this.username, this.pollingUrl);

        }else {
            Timber.i("new user charge");
            // A new charge takes the user name from preferences rather than from its own field.
            String userName = app.getPrefs().getUserName();

            UserVehicle car = app.getDao().getActiveCar();

            if (this.getUserCarID() == null && this.userCarUuid == null) {
                Timber.e("charge withoud car!!!");
            }

            // Only a running new charge is tied to the active car, when there is one.
            if (this.status == ChargeStatus.RUNNING && car != null) {
                //set the activecar.
                this.setUserCarID(car.id);
            }
            // Example: a RUNNING charge with incoming car id 7 and active car 4 is stored with 4,
            // because the active car overwrites any incoming id.
            return UserChargeDb.contentValues(this, gson, userName, this.pollingUrl);
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserCarUuid() {
        return userCarUuid;
    }

    public void setUserCarUuid(String userCarUuid) {
        this.userCarUuid = userCarUuid;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back. Null dates and a null
     * car id become -1, and usageData is nested through writeValue.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.vendor);
        dest.writeInt(this.chargeBox);
        dest.writeValue(this.status);
        dest.writeLong(startTime != null ? startTime.getTime() : -1);
        dest.writeLong(stopTime != null ? stopTime.getTime() : -1);
        dest.writeString(this.costs);
        dest.writeString(this.currency);
        dest.writeValue(this.usageData);
        dest.writeInt(this.userCarID != null ? this.userCarID : -1);
        dest.writeString(this.pollingUrl);
        dest.writeString(this.username);
        dest.writeString(this.userCarUuid);
    }

    /**
     * Reads in the same order writeToParcel wrote, so changing one side without the other shifts
     * every later field. A value of -1 turns back into null for the dates and the car id.
     */
    protected UserCharge(Parcel in) {
        this.vendor = in.readInt();
        this.chargeBox = in.readInt();
        // readValue needs ChargeStatus's class loader to rebuild the value that writeValue stored.
        this.status = (ChargeStatus) in.readValue(ChargeStatus.class.getClassLoader());
        long tmpStartTime = in.readLong();
        this.startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpStopTime = in.readLong();
        this.stopTime = tmpStopTime == -1 ? null : new Date(tmpStopTime);
        this.costs = in.readString();
        this.currency = in.readString();
        this.usageData = (UsageData) in.readValue(UsageData.class.getClassLoader());
        int tmpUserCarID = in.readInt();
        this.userCarID = tmpUserCarID == -1 ? null : tmpUserCarID;
        this.pollingUrl = in.readString();
        this.username = in.readString();
        this.userCarUuid = in.readString();
    }

    public int getChargePoint() {
        return chargePoint;
    }

    public void setChargePoint(int chargePoint) {
        this.chargePoint = chargePoint;
    }

    /**
     * Android uses this to rebuild charges from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<UserCharge> CREATOR = new Parcelable.Creator<UserCharge>() {
        @Override
        public UserCharge createFromParcel(Parcel source) {
            return new UserCharge(source);
        }

        @Override
        public UserCharge[] newArray(int size) {
            return new UserCharge[size];
        }
    };

    public PaymentPollResponse getPayment() {
        return payment;
    }

    public void setPayment(PaymentPollResponse payment) {
        this.payment = payment;
    }
}
