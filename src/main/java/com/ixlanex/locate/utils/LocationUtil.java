/*
 * Reduces a batch of Android Location fixes to one representative point. filterTrackPoints walks
 * the list and keeps a point only when it and the fix before it pass checkIsValid. That check
 * combines a bearing-change window, a distance-over-time speed computed with GetDistance and
 * getSecond, and a range on the reported speed. isMoving then picks how large a bearing change is
 * allowed. From the kept points the method returns the one whose speed is closest to their
 * average. If no point was kept, it builds a new Location from the averages of the whole input.
 * Everything is static with no shared state.
 */
package com.ixlanex.locate.utils;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil {
    /**
     * Mean Earth radius in metres, so GetDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6371229;// 地球半径

    /**
     * 轨迹点过滤
     */
    public static Location filterTrackPoints(List<Location> list) {
        // Each point with positive speed is a candidate. Later candidates are tested against the
        // point just before them in the input list, not against the last kept point, so a rejected
        // neighbour still serves as the reference.
        Location location = null;
        List<Location> rlist = new ArrayList<Location>(); // 存储通过验证的点
        float allSpeed = 0; // 总速度
        double allLon = 0; // 总经度
        double allLat = 0; // 总纬度
        float allheading = 0; // 总方向
        double lat1; // 轨迹点纬度
        double lon1; // 轨迹点经度
        double lat2; // 轨迹点纬度
        double lon2; // 轨迹点经度
        float preD; // 轨迹点上一个点的方向
        float currentD; // 轨迹点当前方向
        float curSpeed; // 轨迹点当前速度
        long begtime; // 上一个点时间戳
        long endtime; // 当前点时间戳
        float speedDiff = 0; // 速度差值
        float averageSpeed; // 平均速度
        for (int i = 0; i < list.size(); i++) {
            // 1.去掉速度为0的点
            if (list.get(i).getSpeed() > 0) {
                // The first positive-speed point has no predecessor to test against, so it is kept
                // unconditionally.
                if (rlist.size() == 0) {
                    rlist.add(list.get(i));
                    allSpeed += list.get(i).getSpeed();
                    allLon += list.get(i).getLongitude();
                    allLat += list.get(i).getLatitude();
                    allheading += list.get(i).getBearing();
                    continue;
                } else {
                    lat1 = list.get(i - 1).getLatitude();
                    lon1 = list.get(i - 1).getLongitude();
                    lat2 = list.get(i).getLatitude();
                    lon2 = list.get(i).getLongitude();
                    begtime = list.get(i - 1).getTime();
                    endtime = list.get(i).getTime();
                    preD = list.get(i - 1).getBearing();
                    currentD = list.get(i).getBearing();
                    curSpeed = list.get(i).getSpeed();

                    // The pair must pass the bearing, computed-speed and reported-speed checks
                    // before the motion test decides the bearing limit.
                    if (checkIsValid(begtime, endtime, lat1, lon1, lat2, lon2,
                            preD, currentD, curSpeed)) {
                        // 验证是否是运行状态（停车状态还靠谱否）

                        if (isMoving(list, i)) {

                            if (Math.abs(list.get(i).getBearing()
                                    - list.get(i - 1).getBearing()) < 1000) {
                                rlist.add(list.get(i));
                                allSpeed += list.get(i).getSpeed();
                                allLon += list.get(i).getLongitude();
                                allLat += list.get(i).getLatitude();
                                allheading += list.get(i).getBearing();
                            }

                        } else {
                            // When isMoving reports false, the bearing change must also be under
                            // 20 degrees, tighter than checkBearing's 43.
                            if (Math.abs(list.get(i).getBearing()
                                    - list.get(i - 1).getBearing()) < 20) {

                                rlist.add(list.get(i));
                                allSpeed += list.get(i).getSpeed();
                                allLon += list.get(i).getLongitude();
                                allLat += list.get(i).getLatitude();
                                allheading += list.get(i).getBearing();
                            }
                        }

                    }
                }
            }

        }
        // 计算平均速度
        averageSpeed = allSpeed / rlist.size();
        // Builds a synthetic point from the averaged position and bearing of the kept points, with
        // speed 0 and the first kept point's time.
        if (averageSpeed == 0) {
            location = new Location("common");
            location.setTime(rlist.get(0).getTime());
            location.setLongitude((allLon / rlist.size()));
            location.setLatitude((allLat / rlist.size()));
            location.setBearing((allheading / rlist.size()));
            location.setSpeed(0);
        } else {
            // 计算速度差值,选择与平均速度差值最小的速度点
            for (int j = 0; j < rlist.size(); j++) {

                if (j == 0) {

                    speedDiff = Math.abs((averageSpeed - rlist.get(j).getSpeed()));
                    location = rlist.get(j);

                } else {
                    if (Math.abs(averageSpeed - rlist.get(j).getSpeed()) < speedDiff) {
                        speedDiff = Math
                                .abs((averageSpeed - rlist.get(j).getSpeed()));
                        location = rlist.get(j);
                    }
                }
            }

            // location stays null only when nothing was kept: allSpeed / 0 gives NaN, which fails
            // the zero test and leaves the selection loop empty. An empty input list makes
            // list.get(0) below throw IndexOutOfBoundsException.
            if (location == null) {
                allSpeed = 0;
                allLon = 0;
                allLat = 0;
                allheading = 0;
                for (int k = 0; k < list.size(); k++) {
                    allSpeed += list.get(k).getSpeed();
                    allLon += list.get(k).getLongitude();
                    allLat += list.get(k).getLatitude();
                    allheading += list.get(k).getBearing();
                }
                location = new Location("common");
                location.setTime(list.get(0).getTime());
                location.setLongitude((allLon / list.size()));
                location.setLatitude((allLat / list.size()));
                location.setSpeed((allSpeed / list.size()));
                location.setBearing((allheading / list.size()));
            }
        }
        return location;
    }

    /**
     * 验证是否是运行状态（停车状态还靠谱否）
     */
    static boolean isMoving(List<Location> list, int i) {
        boolean continueAdd; // 上一个点之前是否为停车
        int speedChanges = 0;
        // From i - 5 to the end of the list, every adjacent pair whose speeds differ at all adds
        // one, since both branches increment. More than five changes means moving, and indices
        // below 5 always count as moving. Speeds 5,6,6,7,8,9,10 at i = 5 give five changes, so the
        // result is false.
        if (i >= 5) {
            for (int n = i - 5; n < (list.size() - 1); n++) {

                if (Math.abs(list.get(n).getSpeed()
                        - list.get(n + 1).getSpeed()) > 43) {
                    speedChanges++;
                } else if (Math.abs(list.get(n).getSpeed()
                        - list.get(n + 1).getSpeed()) > 0) {
                    speedChanges++;
                }
            }
            continueAdd = (speedChanges > 5);
        } else {
            continueAdd = true;
        }
        return continueAdd;
    }

    /**
     * 校验方向是否合理
     *
     * @param preD       上一个点方向
     * @param currentD   当前点方向
     * @return true 合理
     */
    static boolean checkBearing(float preD, float currentD) {
        // The change must lie strictly between 3 and 43 degrees: 10 to 30 passes, but 359 to 1
        // gives 358 and fails, since there is no wrap-around.
        return Math.abs(preD - currentD) < 43 && Math.abs(preD - currentD) > 3;
    }

    /**
     * 校验速度是否合理
     *
     * @param speed 速度
     * @return true 速度不在有效区间内
     */
    static boolean isSpeedOutOfRange(float speed) {
        // Inclusive range 3.32 to 400 in the reported speed's units (m/s for Android Location).
        return !(speed >= 3.32 && speed <= 400);
    }

    /**
     * 校验速度是否合理
     *
     * @return true 合理
     */
    static boolean checkSpeedIsReasonable(double lat1, double lon1, double lat2,
                                  double lon2, long begTime, long endTime) {
        boolean checkFlag;
        double speed;
        // Metres divided by seconds gives m/s; for example, 50 m in 10 s is 5 m/s and passes.
        // Equal timestamps at the same spot give 0/0 = NaN, which fails both comparisons and so
        // counts as reasonable. Equal timestamps at different spots give Infinity and fail.
        speed = GetDistance(lat1, lon1, lat2, lon2)
                / getSecond(begTime, endTime);
        if (speed < 0.83 || speed > 100) {
            checkFlag = false;
        } else {
            checkFlag = true;
        }
        return checkFlag;
    }

    /**
     * @return 两点之间的距离
     */
    static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine central angle in radians. Multiplied by the radius, one degree of latitude
        // comes to about 111,199 m.
        double s = 2 * Math.asin(Math.
                sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                        * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals, that is to a tenth of a millimetre.
        s = Math.round(s * 1E04) / 1E04;
        return s;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 得到时间差,单位秒
     */
    static double getSecond(long starttime, long endtime) {
        // Millisecond difference as seconds: 1,000 to 3,500 gives 2.5. The result is negative when
        // endtime is earlier.
        return (endtime - starttime) / 1000.0;
    }


    /**
     * 校验轨迹点是否有效
     *
     * @return true 有效
     */
    static boolean checkIsValid(long begTime, long endTime, double lat1,
                             double lon1, double lat2, double lon2, float preD, float currentD,
                             float curSpeed) {

        // Evaluated left to right with short-circuit, so the distance check runs only when the
        // bearing check passes.
        return checkBearing(preD, currentD)
                && checkSpeedIsReasonable(lat1, lon1, lat2, lon2, begTime, endTime)
                && !isSpeedOutOfRange(curSpeed);

    }
}
