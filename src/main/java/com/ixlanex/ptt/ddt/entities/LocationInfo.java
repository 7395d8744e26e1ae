package com.ixlanex.ptt.ddt.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.ixlanex.ptt.ddt.base.BaseBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row of the location_info table: the last reported position of one user.
 */
@Table(name = "location_info")
public class LocationInfo extends BaseBean {
    @Id
    @NoAutoIncrement
    private long uid;

    @Column(column = "lat")
    private double lat;

    @Column(column = "lon")
    private double lon;

    @Column(column = "speed")
    private double speed;

    @Column(column = "direction")
    private double direction;

    /**
     * Report time as epoch milliseconds in decimal digits.
     */
    @Column(column = "rTime")
    private String rTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public String getrTime() {
        return rTime;
    }

    public void setrTime(String rTime) {
        this.rTime = rTime;
    }

    /**
     * The report time in the given format, or the raw value when it is not a number.
     */
    public String getRTime(SimpleDateFormat sdf) {
        if (rTime == null) {
            return "";
        }
        try {
            return sdf.format(new Date(Long.parseLong(rTime.trim())));
        } catch (NumberFormatException e) {
            return rTime;
        }
    }
}
