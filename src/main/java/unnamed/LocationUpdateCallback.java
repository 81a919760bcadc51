/*
 * Receives each batch of fused location results for a LocationFragment and turns the newest
 * location into the shared static state in LocationFragment and the speedometer displays. A
 * location is stored only when it is the first since a reset, lies more than 0.3 of the computed
 * distance units (km × 1000) from the stored position, or changes accuracy by more than 0.5.
 * Stored locations update bearing, speed in the configured unit and the dial animations. When a
 * location is stored, the callback then either restarts the heading task or signals waiters,
 * depending on the map orientation setting. The first stored location stops the connecting
 * animation.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.location.Location;

import com.welvanix.android.chart57app.main1_activity;
import com.google.android.gms.location.LocationResult;

final class LocationUpdateCallback extends LocationResultCallback {
    final LocationFragment fragment;

    LocationUpdateCallback(LocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLocationResult(LocationResult result) {
        // Only the last location of the batch is used. An empty batch leaves location null, so
        // only tickCount changes.
        int size = result.locations.size();
        Location location;
        if (size == 0) {
            location = null;
        } else {
            location = result.locations.get(size - 1);
        }

        // ++ on a volatile is a separate read and write, so the increment is done under the
        // fragment's lock.
        synchronized (fragment) {
            LocationFragment.tickCount++;
        }

        boolean updated = false;

        if (location != null) {
            long fixTime = location.getTime();
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            // A single shift of 360 brings a slightly out-of-range longitude back: -181 becomes
            // 179 and 190 becomes -170.
            if (lon < -180.0) {
                lon += 360.0;
            } else if (lon > 180.0) {
                lon -= 360.0;
            }

            // On the first location since a reset the distance is zeroed and lastFixTime is set to
            // this time, so timeDelta below comes out as 0.
            if (!LocationFragment.hasFix) {
                LocationFragment.distance = 0;
                LocationFragment.lastFixTime = fixTime;
                LocationFragment.hasFix = true;
                updated = true;
            } else {
                // After the first location, nothing is stored while the basemap is shown. The
                // return skips the needles, updateCount and signalling, but tickCount has already
                // been incremented.
                if (MapSwitches.basemapShown) {
                    return;
                }

                // The ChartSorter distance from the stored position is multiplied by 1000, and
                // values above 0.3 count as movement.
                LocationFragment.distance = ChartSorter.distanceKm(lon, lat,
                        LocationFragment.lastLongitude, LocationFragment.lastLatitude) * 1000.0;

                if (LocationFragment.distance > 0.3) {
                    updated = true;
                }
            }

            LocationFragment.lastAccuracy = location.getAccuracy();
            // An accuracy of 0.0 is replaced by 999 so it reads as poor. Accuracy is refreshed
            // even when the location itself is not stored.
            if ((LocationFragment.lastAccuracy == 0.0f)) {
                LocationFragment.lastAccuracy = 999.0f;
            }
            // previousAccuracy holds the last accuracy that triggered an update. With 5.0 stored,
            // 5.4 (difference 0.4) does not trigger one, while 5.6 does and becomes the new
            // reference.
            float delta = Math.abs(LocationFragment.lastAccuracy - LocationFragment.previousAccuracy);

            if (delta > 0.5) {
                LocationFragment.previousAccuracy = LocationFragment.lastAccuracy;
                updated = true;
            }

            if (updated) {
                LocationFragment.timeDelta = fixTime - LocationFragment.lastFixTime;
                LocationFragment.lastFixTime = fixTime;
                LocationFragment.lastLongitude = lon;
                LocationFragment.lastLatitude = lat;

                LocationFragment.lastBearing = location.getBearing();
                LocationFragment.lastSpeed = location.getSpeed();

                // Converts m/s into the selected unit; 10 m/s gives about 19.4 knots, 22.4 mph or
                // 36.0 km/h. An unknown unit gives 0. The dial uses this unrounded value, while
                // displaySpeed holds the roundTo result.
                float speedValue;
                if (AppSettings.speedometerUnit == LocationFragment.SpeedUnit.KNOTS.value) {
                    speedValue = LocationFragment.lastSpeed * 1.9438444F;
                } else if (AppSettings.speedometerUnit == LocationFragment.SpeedUnit.MPH.value) {
                    speedValue = LocationFragment.lastSpeed * 2.23694F;
                } else if (AppSettings.speedometerUnit == LocationFragment.SpeedUnit.KPH.value) {
                    speedValue = LocationFragment.lastSpeed * 3.6F;
                } else {
                    speedValue = 0.0F;
                }
                LocationFragment.displaySpeed = GeometryUtils.roundTo(speedValue, 1);

                if (GpsSpeedometer.enabled) {
                    // Style 0 animates the GPS speedometer's speed, accuracy and compass needles.
                    // Any other style updates the other Speedometer's accuracy needle and its
                    // coordinate, bearing and speed text.
                    if (AppSettings.speedometerStyle == 0) {
                        ObjectAnimator anim;
                        float current;
                        float target;
                        float diff;

                        if (GpsSpeedometer.needleLayout != null) {
                            current = GpsSpeedometer.needleLayout.getRotation();
                            target = GpsSpeedometer.speedToDialAngle(speedValue);
                            diff = Math.abs(target - current);

                            // Animators start only when the needle is more than 0.001° from its
                            // target, so repeated identical values start no animation.
                            if (diff > 0.001f) {
                                anim = ObjectAnimator.ofFloat(
                                        GpsSpeedometer.needleLayout,
                                        "rotation",
                                        current, target);
                                anim.setDuration(500L);
                                anim.start();
                            }
                        }

                        if (GpsSpeedometer.accuracyNeedleLayout != null) {
                            current = GpsSpeedometer.accuracyNeedleLayout.getRotation();
                            target = GpsSpeedometer.accuracyToNeedleAngle(LocationFragment.lastAccuracy);
                            diff = Math.abs(target - current);

                            if (diff > 0.001f) {
                                anim = ObjectAnimator.ofFloat(
                                        GpsSpeedometer.accuracyNeedleLayout,
                                        "rotation",
                                        current, target);
                                anim.setDuration(1000L);
                                anim.start();
                            }
                        }

                        if (GpsSpeedometer.compassLayout != null) {
                            // The compass turns opposite to the bearing. Its current rotation is
                            // folded into (-360, 0] so it can be compared with the target.
                            float compassTarget = -LocationFragment.lastBearing;
                            current = GpsSpeedometer.compassLayout.getRotation();
                            current = (float) (current % 360.0);

                            if (current > 0.0f) {
                                current -= 360.0f;
                            }

                            diff = Math.abs(current - compassTarget);

                            if (diff > 0.001f) {
                                // When the gap exceeds 180°, the target is moved by 360 so the
                                // dial takes the short way. For example, with bearing 10 the
                                // target is -10; with current -350 the gap is 340, so the target
                                // becomes -370 and the dial turns 20°.
                                if (diff > 180.0f) {
                                    if (current < compassTarget) {
                                        compassTarget -= 360.0f;
                                    } else if (current > compassTarget) {
                                        compassTarget += 360.0f;
                                    }
                                }

                                anim = ObjectAnimator.ofFloat(
                                        GpsSpeedometer.compassLayout,
                                        "rotation",
                                        current, compassTarget);
                                anim.setDuration(1500L);
                                anim.start();
                            }
                        }

                        GpsSpeedometer.setCoordinates(LocationFragment.lastLongitude, LocationFragment.lastLatitude);
                        GpsSpeedometer.setBearingText(LocationFragment.lastBearing);
                    } else {
                        if (Speedometer.accuracyNeedleLayout != null) {
                            float current = Speedometer.accuracyNeedleLayout.getRotation();
                            float target = Speedometer.accuracyToAngle(LocationFragment.lastAccuracy);
                            float diff = Math.abs(target - current);

                            if (diff > 0.001f) {
                                ObjectAnimator anim = ObjectAnimator.ofFloat(
                                        Speedometer.accuracyNeedleLayout,
                                        "rotation",
                                        current, target);
                                anim.setDuration(1000L);
                                anim.start();
                            }
                        }

                        Speedometer.updateCoordinates(LocationFragment.lastLongitude, LocationFragment.lastLatitude);
                        Speedometer.updateBearing(LocationFragment.lastBearing);
                        Speedometer.updateSpeed(LocationFragment.displaySpeed);
                    }
                }
            }

            if (GpsSpeedometer.enabled) {
                if (AppSettings.speedometerStyle == 0) {
                    if (GpsSpeedometer.aliveNeedleLayout != null) {
                        // Each tick adds 6°, so 60 ticks make a full turn. At tick 60 the needle
                        // sits at 540° (visually 180°), and the counter restarts from 0.
                        GpsSpeedometer.aliveNeedleLayout.setRotation(180 + LocationFragment.tickCount * 6);
                        if (LocationFragment.tickCount > 59) {
                            LocationFragment.tickCount = 0;
                        }
                    }
                } else {
                    if (Speedometer.aliveNeedleLayout != null) {
                        Speedometer.aliveNeedleLayout.setRotation(180 + LocationFragment.tickCount * 6);
                        if (LocationFragment.tickCount > 59) {
                            LocationFragment.tickCount = 0;
                        }
                    }
                }
            }

            // Counts callbacks that had a location and did not return early.
            LocationFragment.updateCount++;
        }

        if (updated) {
            // map orientation setting
            if (AppSettings.mapOrientation > LocationFragment.MapOrientation.DEFAULT.value) {
                if (!LocationFragment.needsRestart) {
                    LocationFragment.restartLocationTask(1);
                }
            } else if (!LocationFragment.needsRestart) {
                AppState.signalPending = true;
                main1_activity.signalWaiters();
            }

            // Only the first stored location stops the connecting animation. stopAnimation may
            // also run a pending restart.
            if (!LocationFragment.firstFixDone) {
                LocationFragment.firstFixDone = true;
                fragment.stopAnimation();
            }
        }
    }
}
