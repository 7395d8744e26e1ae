/*
 * Holds one user's map marker: identity, status, position, speed, heading and report time. Only
 * some fields have getters. nameLike supports searching by name.
 */
package com.ixlanex.locate.mod;

/**
 * One user's point on the map. status: 0 online, 1 not in group, 2 offline, 3 speaking.
 */
public class PointInfo
{
    private long uid;
    private String name;
    private int status;
    private double lat;
    private double lon;
    private double speed;
    private double direction;
    /**
     * Report time kept as received text; it is not parsed here.
     */
    private String rTime;

    public long getUid()
    {
        return uid;
    }

    public void setUid(long uid)
    {
        this.uid = uid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public double getLat()
    {
        return lat;
    }

    public void setLat(double lat)
    {
        this.lat = lat;
    }

    public double getLon()
    {
        return lon;
    }

    public void setLon(double lon)
    {
        this.lon = lon;
    }

    public void setSpeed(double speed)
    {
        this.speed = speed;
    }

    public void setDirection(double direction)
    {
        this.direction = direction;
    }

    public void setrTime(String rTime)
    {
        this.rTime = rTime;
    }

    /**
     * True when the name contains txt, ignoring case.
     */
    public boolean nameLike(String txt)
    {
        // Uses the default locale for lower-casing. A null name gives false, and txt must not be
        // null. For example, name "Unit7" with txt "UNIT" gives true.
        return name != null && name.toLowerCase().contains(txt.toLowerCase());
    }
}
