/*
 * Runs the location step of a test sequence: it shows where the network provider and GPS place the
 * device, which satellite systems the GPS fix uses, and whether the two positions agree. onCreate
 * builds the views and calls refreshLocationStatus, which starts network or GPS updates. It also
 * posts three main-thread runnables: a permission wait loop, a 1 s network poll driven by
 * keepPolling, and a 10 s outdoor prompt. Fixes arrive in onLocationChanged, and onResume adds a
 * GNSS status callback. onPause and the three result buttons call stopLocationUpdates, which sets
 * stopped so every pending runnable ends.
 */
package com.velrilia.andTest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.velrilia.andInfo.R;

/**
 * A single LocationListener serves both the network and the GPS provider, so onLocationChanged has
 * to tell them apart by the provider name of each fix.
 */
public class ScrollingActivitySysInfoGPS extends AppCompatActivity implements LocationListener {

  /**
   * Last permission result recorded by refreshLocationStatus or refreshNetworkLocation. It starts
   * at -1, the value of PackageManager.PERMISSION_DENIED, so onLocationChanged and
   * stopLocationUpdates do nothing until a check records a grant.
   */
  public static int locationPermission = -1;
  public static LocationManager locationManager;
  /**
   * Static flag shared by the two refresh methods and the network poll. The poll keeps
   * rescheduling itself only while it is true.
   */
  public static boolean keepPolling;
  /**
   * Created anew on each registerSatelliteCallback call, and unregistered by stopLocationUpdates
   * only while callbackRegistered is set.
   */
  private GnssStatus.Callback satelliteCallback;
  private Handler handler;
  public Context appContext;
  public Activity activity;
  ImageView networkImage;
  ImageView gpsImage;
  TextView networkLocationText;
  TextView gpsLocationText;
  TextView satellitesText;
  TextView resultsText;
  Location lastGpsLocation;
  String networkText = "";
  String gpsText = "";
  String resultText = "";
  /**
   * Set by the first GPS fix in onLocationChanged and never cleared, so it suppresses both outdoor
   * prompts for the rest of the activity's life.
   */
  private boolean gotFix = false;
  /**
   * Set by stopLocationUpdates and cleared in onCreate and on resume after a pause. Each posted
   * runnable checks it first and ends when it is set.
   */
  boolean stopped = false;
  /**
   * Set on pause and by the result buttons. It tells onResume to rebuild the panels and post the
   * 20 s prompt, which is why a first resume does neither.
   */
  boolean paused = false;
  boolean networkEnabled = false;
  boolean gpsEnabled = false;
  /**
   * Result of the permission request made in onCreate. While true, the wait loop rechecks the
   * permission every second.
   */
  boolean needsPermissionRetry = false;
  /**
   * True when the activity is opened on its own rather than inside the sequence. It decides
   * between finish() and moving on to the next test.
   */
  boolean standaloneMode = false;
  private boolean callbackRegistered = false;
  /**
   * Counts of satellites used in the latest fix, overall and per constellation, written only by
   * the GNSS callback.
   */
  private int satelliteCount = 0;
  private int gpsSatelliteCount = 0;
  private int glonassSatelliteCount = 0;
  private int beidouSatelliteCount = 0;
  private int galileoSatelliteCount = 0;
  private int qzssSatelliteCount = 0;
  /**
   * Counts refreshNetworkLocation calls that ran with permission and the network provider enabled.
   * It is reset only in onCreate, so it keeps growing across pauses.
   */
  int networkAttempts = 0;
  // The 1 s network poll posted in onCreate, and whether a run of it is still waiting.
  Runnable networkPoll = null;
  boolean networkPollPending = false;
  /**
   * HTML written by the GNSS callback and read later by the runnable it posts to the main handler.
   */
  String satelliteSummary = "";

  /**
   * Degrees to radians; for example 180 gives Math.PI.
   */
  private double toRadians(double value) {
    return (value * (Math.PI / 180.0));
  }

  /**
   * Great-circle (haversine) distance in meters between two points given in degrees. For example,
   * a 0.001 degree latitude difference at equal longitude gives dLat of about 1.745e-5 rad, c of
   * about the same value, and 6371 * 1.745e-5 * 1000, which is about 111 m.
   */
  private double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
    // Earth's mean radius in kilometres; the result is multiplied by 1000 to give meters.
    double R = 6371.0;
    double distM = 0.0;
    try {
      double dLat = toRadians(lat2 - lat1);
      double dLon = toRadians(lon2 - lon1);
      double a1 = ((Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0)) +
              (Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.sin(dLon / 2.0)) * Math.sin(dLon / 2.0));
      double c1 = 2.0 * Math.atan2(Math.sqrt(a1), Math.sqrt(1.0 - a1));
      distM = R * c1 * 1000.0;
    }
    catch (Exception e) {
    }
    // Any exception leaves the result at 0.0, which the caller's "greater than 1 m" check then
    // filters out.
    return (distM);
  }

  /**
   * Shows the result row and sets its tick image. If either id is missing from the layout,
   * findViewById returns null, and the resulting exception is swallowed, leaving the screen
   * unchanged.
   */
  private void showResultTick(int resultId, int imageId) {
    try {
      LinearLayout resultLayout = findViewById(resultId);
      ImageView resultImage = findViewById(imageId);
      resultLayout.setVisibility(View.VISIBLE);
      resultImage.setImageResource(R.drawable.ic_tick);
    }
    catch (Exception e) {
    }
  }

  /**
   * Hides a row by id, with the same swallowed failure as showResultTick.
   */
  private void hideLayout(int layoutId) {
    try {
      LinearLayout layoutHide = findViewById(layoutId);
      layoutHide.setVisibility(View.GONE);
    }
    catch (Exception e) {
    }
  }

  /**
   * Rebuilds both location panels from the current permission and provider state. It starts
   * network or GPS updates, and sets keepPolling to decide whether the 1 s network poll in
   * onCreate keeps running, starting it again when it has ended. It is called from onCreate, after a late permission grant, and from
   * onResume after a pause.
   */
  private void refreshLocationStatus() {
    try {
      // The result is stored in the static field so that onLocationChanged and stopLocationUpdates
      // can check it later without asking again.
      locationPermission = ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION);
      if (locationPermission != PackageManager.PERMISSION_GRANTED) {
        // Slot 6 of the shared label table is the same index this screen writes its status to in
        // the result handlers.
        ScrollingActivityStart.testLabels[6] = getString(R.string.location_permission_not_granted);
        networkText = "";
        networkText += "<b>" + getString(R.string.location_network_provided_location) + ":</b><br>\n ";
        networkText += getString(R.string.location_permission_not_granted) + "<br>\n";
        networkLocationText.setText(ReportBuilder.fromHtml(networkText));
        gpsText = "";
        gpsText = gpsText + "<b>" + getString(R.string.location_gps_location) + ":</b><br>\n";
        gpsText = gpsText + getString(R.string.location_permission_not_granted) + "<br>\n";
        gpsLocationText.setText(ReportBuilder.fromHtml(gpsText));
        return;
      }
    }
    catch (Exception e) {
      return;
    }

    // Without a package manager, GPS support can't be checked, so the panels keep their previous
    // text.
    PackageManager manager = appContext.getPackageManager();
    if (manager == null) {
      return;
    }

    boolean gpsSupported = false;
    gpsSupported = manager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    // Both provider flags are refreshed on every call, so settings changed while paused are picked
    // up on resume.
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (locationManager != null) {
      networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    } else {
      networkEnabled = false;
      gpsEnabled = false;
    }
    // The network panel shows the disabled message whenever the network is off. The GPS disabled
    // message is written only in the else branch, that is, when the network is on and GPS is off.
    if (networkEnabled == false) {
      networkText = "";
      networkText += "<b>" + getString(R.string.location_network_provided_location) + ":</b><br>\n ";
      if (networkEnabled == false) {
        networkText += getString(R.string.location_network_location_not_enabled1) + "<br>\n " +
                getString(R.string.location_network_location_not_enabled2) + "<br>\n";
      }
      networkLocationText.setText(ReportBuilder.fromHtml(networkText));
    }
    else if (gpsEnabled == false) {
      gpsText = "";
      gpsText = gpsText + "<b>" + getString(R.string.location_gps_location) + ":</b><br>\n";
      if (gpsEnabled == false) {
        if (ScrollingActivityStart.english) {
          gpsText = gpsText + "GPS is not enabled on this device.<br>\nPlease enable High accuracy location<br>\nin Settings->Location.<br>\nThen select back and re-test.<br>\n";
        } else {
          gpsText = gpsText + getString(R.string.location_network_gps_not_enabled);
        }
      }
      gpsLocationText.setText(ReportBuilder.fromHtml(gpsText));
    }
    // With both providers off, neither listener is registered and the poll isn't restarted.
    if ((networkEnabled == false) && (gpsEnabled == false)) {
      return;
    }
    if (networkEnabled == true) {
      try {
        if (locationManager != null) {
          Location location = locationManager
                  .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          // A cached network location is shown at once and stops polling; otherwise the panel
          // shows placeholders until a value arrives.
          if (location != null) {
            keepPolling = false;
            networkText = "";
            networkText += "<b>" + getString(R.string.location_network_provided_location) +
                    ":</b><br>\n ";
            networkText += getString(R.string.location_latitude) + ": " +
                    location.getLatitude() + "<br>\n";
            networkText += getString(R.string.location_longitude) + ": " +
                    location.getLongitude() + "<br>\n";
          } else {
            // On a device without GPS hardware, the network value is fetched by the 1 s poll. On a
            // device with GPS, network updates are requested instead, every 2 s or 10 m, and
            // arrive in onLocationChanged.
            if (!gpsSupported) {
              keepPolling = true;
              // After a pause or a late permission grant the poll has ended: start it again.
              if ((networkPoll != null) && !networkPollPending) {
                networkPollPending = true;
                handler.postDelayed(networkPoll, 1000);
              }
            } else {
              if (locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, this);
              }
              keepPolling = false;
            }
            networkText = "";
            networkText += "<b>" + getString(R.string.location_network_provided_location) +
                    ":</b><br>\n ";
            networkText += getString(R.string.location_latitude) + ": " +
                    getString(R.string.location_retrieving) + "<br>\n";
            networkText += getString(R.string.location_longitude) + ": " +
                    getString(R.string.location_retrieving) + "<br>";
          }
          networkLocationText.setText(ReportBuilder.fromHtml(networkText));
        }
      }
      catch (Exception e) {
        // A failure here also skips the GPS panel below.
        return;
      }
    }
    // GPS support comes from the package manager feature, independent of whether the GPS provider
    // is enabled.
    if (gpsSupported == false) {
      gpsText = "";
      gpsText = gpsText + "<b>" + getString(R.string.location_gps_location) + ":</b><br>\n";
      gpsText = gpsText + getString(R.string.location_gps_not_supported) + ".<br>\n";
      gpsLocationText.setText(ReportBuilder.fromHtml(gpsText));
    }
    else if (gpsEnabled == true) {
      try {
        if (locationManager != null) {
          lastGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (locationManager != null) {
          // GPS updates at most every 2000 ms or 10 m. Each fix goes to onLocationChanged, which
          // replaces the placeholder text built below.
          locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, this);
        }
        double lat = 0.0;
        double lon = 0.0;
        if (locationManager != null) {
          Location gpsLocation = locationManager
                  .getLastKnownLocation(LocationManager.GPS_PROVIDER);
          if (gpsLocation != null) {
            lat = gpsLocation.getLatitude();
            lon = gpsLocation.getLongitude();
          }
        }
        gpsText = "";
        gpsText += "<b>" + getString(R.string.location_gps_location) + ":</b><br>\n";
        gpsText += getString(R.string.location_latitude) + ": " + getString(R.string.location_retrieving) + "<br>\n";
        gpsText += getString(R.string.location_longitude) + ": " + getString(R.string.location_retrieving) + "<br>\n";
        gpsText += getString(R.string.location_accuracy) + ": " + getString(R.string.location_retrieving) + "<br>\n";
        gpsText += getString(R.string.location_altitude) + ": " + getString(R.string.location_retrieving) + "<br>\n";
        gpsText += getString(R.string.location_speed) + ": " + getString(R.string.location_retrieving) + "<br>\n";
        gpsText += getString(R.string.location_bearing) + ": " + getString(R.string.location_retrieving) + "<br>\n";
        gpsText += "<br>\n" + getString(R.string.location_obtaining_location_information) + " ...";
        gpsLocationText.setText(ReportBuilder.fromHtml(gpsText));
        // The results line carries a wait notice until the first GPS fix overwrites or hides it.
        resultsText.setText(R.string.location_take_a_couple_of_minutes);
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Called by the network poll while keepPolling is true. Unlike refreshLocationStatus, it never
   * registers listeners; it only reads the cached network location and redraws the network panel.
   */
  private void refreshNetworkLocation() {
    locationPermission = ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION);
    // Returning here leaves keepPolling unchanged, so the poll keeps checking each second until
    // permission is granted or the activity stops.
    if (locationPermission != PackageManager.PERMISSION_GRANTED) {
      networkText = "";
      networkText += "<b>" + getString(R.string.location_network_provided_location) + ":</b><br>\n ";
      networkText += getString(R.string.location_permission_not_granted) + "<br>\n";
      if (networkLocationText != null) {
        networkLocationText.setText(ReportBuilder.fromHtml(networkText));
      }
      return;
    }
    locationManager =
            (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    // Thanks to the short-circuit, a null locationManager counts as disabled, which is why the
    // later getLastKnownLocation call needs no null check.
    networkEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    if (networkEnabled == false) {
      networkText = "";
      networkText += "<b>" + getString(R.string.location_network_provided_location) + ":</b><br>\n ";
      if (networkEnabled == false) {
        networkText += getString(R.string.location_network_location_not_enabled1) + "<br>\n " +
                getString(R.string.location_network_location_not_enabled2) + "<br>\n";
        // A disabled network provider ends the poll; it starts again only through
        // refreshLocationStatus.
        keepPolling = false;
      }
      if (networkLocationText != null) {
        networkLocationText.setText(ReportBuilder.fromHtml(networkText));
      }
    }
    // gpsEnabled here is the value last set by refreshLocationStatus; this method doesn't refresh
    // it.
    if ((networkEnabled == false) && (gpsEnabled == false)) {
      return;
    }
    if (networkEnabled == true) {
        Location location = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      networkAttempts += 1;
      if (location != null) {
        keepPolling = false;
        networkText = "";
        networkText += "<b>" + getString(R.string.location_network_provided_location) + ":</b><br>\n ";
        networkText += getString(R.string.location_latitude) + ": " + location.getLatitude() + "<br>\n";
        networkText += getString(R.string.location_longitude) + ": " + location.getLongitude() + "<br>\n";
      } else {
        // Without a cached location, the poll goes on; the attempt count appears from the 11th
        // attempt onward, for example "... attempts: 11".
        keepPolling = true;
        networkText = "";
        networkText += "<b>" + getString(R.string.location_network_provided_location) + ":</b><br>\n ";
        networkText += getString(R.string.location_latitude) + ": " + getString(R.string.location_retrieving) + "<br>\n";
        networkText += getString(R.string.location_longitude) + ": " + getString(R.string.location_retrieving) + "<br>";
        if (networkAttempts > 10) {
          networkText += "... " + getString(R.string.location_attempts) + ": " + networkAttempts;
        }
        networkText += "<br>\n";
      }
      if (networkLocationText != null) {
        networkLocationText.setText(ReportBuilder.fromHtml(networkText));
      }
    }
  }

  /**
   * Stops updates and the pending runnables, then blocks the UI thread for 100 ms before the
   * normal back handling finishes the activity.
   */
  @Override
  public void onBackPressed() {
    stopLocationUpdates();
    SystemClock.sleep(100);
    super.onBackPressed();
  }

  /**
   * Sets stopped and clears keepPolling first, so every posted runnable ends on its next run even
   * when removing the updates fails.
   */
  private void stopLocationUpdates() {
    stopped = true;
    keepPolling = false;
    // The stored permission decides this, so if no check has yet recorded a grant, listeners and
    // the GNSS callback are left in place.
    if (locationPermission != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    try {
      if (locationManager != null) {
        locationManager.removeUpdates(this);
      }
    }
    catch (SecurityException e) {
    }
    try {
      if ((locationManager != null) && (callbackRegistered)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          // The flag is cleared before unregistering, so a failed unregister isn't retried.
          // Registration needs API 26, so whenever the flag is set, this API 24 check holds.
          callbackRegistered = false;
          locationManager.unregisterGnssStatusCallback(satelliteCallback);
        }
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Called on every resume. On API 26 and later, in debug builds or when the lang string is "ru",
   * it registers a GNSS callback that counts the satellites used in each fix by constellation and
   * shows them on the satellites panel.
   */
  private void registerSatelliteCallback() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if ((ScrollingActivityStart.debugBuild) || ("ru".equals(getString(R.string.lang)))) {
          // Report which satellite systems are used in the fix.
          if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager == null) {
              locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            }
            if (locationManager != null) {
              // Each status update rebuilds all counts from zero, so the panel reflects only the
              // latest fix.
              satelliteCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                  try {
                    int count = status.getSatelliteCount();
                    int usedCount = 0;
                    int gpsCount = 0;
                    int glonassCount = 0;
                    int beidouCount = 0;
                    int galileoCount = 0;
                    int qzssCount = 0;
                    for (int i = 0; i < count; i++) {
                      // Only satellites used in the fix are counted; constellation types other
                      // than the five listed raise usedCount but no named count.
                      if (status.usedInFix(i) == true) {
                        usedCount += 1;
                        int constellationType = status.getConstellationType(i);
                        if (constellationType == GnssStatus.CONSTELLATION_GPS) {
                          gpsCount += 1;
                        } else if (constellationType == GnssStatus.CONSTELLATION_GLONASS) {
                          glonassCount += 1;
                        } else if (constellationType == GnssStatus.CONSTELLATION_BEIDOU) {
                          beidouCount += 1;
                        } else if (constellationType == GnssStatus.CONSTELLATION_GALILEO) {
                          galileoCount += 1;
                        } else if (constellationType == GnssStatus.CONSTELLATION_QZSS) {
                          qzssCount += 1;
                        }
                      }
                    }
                    // These shared DeviceInfo flags are only ever set to true here, so they record
                    // any constellation seen during the test, not just the current one.
                    if (gpsCount > 0) {
                      DeviceInfo.usedGps = true;
                    }
                    if (glonassCount > 0) {
                      DeviceInfo.usedGlonass = true;
                    }
                    if (beidouCount > 0) {
                      DeviceInfo.usedBeidou = true;
                    }
                    if (galileoCount > 0) {
                      DeviceInfo.usedGalileo = true;
                    }
                    if (qzssCount > 0) {
                      DeviceInfo.usedQzss = true;
                    }
                    satelliteCount = usedCount;
                    gpsSatelliteCount = gpsCount;
                    glonassSatelliteCount = glonassCount;
                    beidouSatelliteCount = beidouCount;
                    galileoSatelliteCount = galileoCount;
                    qzssSatelliteCount = qzssCount;
                    satelliteSummary = "";
                    // With no satellite in the fix, the summary stays empty and the posted
                    // runnable leaves the panel as it was.
                    if (satelliteCount > 0) {
                      boolean moreFollows = false;
                      // The "ru" list starts with GLONASS, while the other list starts with GPS.
                      // For example, 5 GPS and 3 Galileo satellites give "GPS, Galileo" in both;
                      // only GLONASS moves. moreFollows inserts the comma separators.
                      if ("ru".equals(getString(R.string.lang))) {
                        satelliteSummary += "<b>" + getString(R.string.satellites) + ":</b><br>\n";
                        if (glonassSatelliteCount > 0) {
                          satelliteSummary += getString(R.string.glonass);
                          moreFollows = true;
                        } // Glonass.
                        if (gpsSatelliteCount > 0) {
                          if (moreFollows) {
                            satelliteSummary += ", ";
                          }
                          satelliteSummary += "GPS";
                          moreFollows = true;
                        } // GPS.
                        if (galileoSatelliteCount > 0) {
                          if (moreFollows) {
                            satelliteSummary += ", ";
                          }
                          satelliteSummary += "Galileo";
                          moreFollows = true;
                        } // Galileo.
                        if (beidouSatelliteCount > 0) {
                          if (moreFollows) {
                            satelliteSummary += ", ";
                          }
                          satelliteSummary += "Beidou";
                          moreFollows = true;
                        } // Beidou.
                        if (qzssSatelliteCount > 0) {
                          if (moreFollows) {
                            satelliteSummary += ", ";
                          }
                          satelliteSummary += "QZSS";
                        } // QZSS.
                        satelliteSummary += "<br>\n";
                      }
                      else {
                        if (ScrollingActivityStart.english) {
                          satelliteSummary += "<b>Satellites used:</b><br>\n";
                        } else {
                          satelliteSummary += "<b>" + getString(R.string.satellites) + ":</b><br>\n";
                        }
                        if (gpsSatelliteCount > 0) {
                          satelliteSummary += "GPS";
                          moreFollows = true;
                        } // GPS.
                        if (glonassSatelliteCount > 0) {
                          if (moreFollows) {
                            satelliteSummary += ", ";
                          }
                          satelliteSummary += getString(R.string.glonass);
                          moreFollows = true;
                        } // Glonass.
                        if (galileoSatelliteCount > 0) {
                          if (moreFollows) {
                            satelliteSummary += ", ";
                          }
                          satelliteSummary += "Galileo";
                          moreFollows = true;
                        } // Galileo.
                        if (beidouSatelliteCount > 0) {
                          if (moreFollows) {
                            satelliteSummary += ", ";
                          }
                          satelliteSummary += "Beidou";
                          moreFollows = true;
                        } // Beidou.
                        if (qzssSatelliteCount > 0) {
                          if (moreFollows) {
                            satelliteSummary += ", ";
                          }
                          satelliteSummary += "QZSS";
                        } // QZSS.
                        satelliteSummary += "<br>\n";
                      }
                    } // Satellites were used for fix.
                    // The view update goes through the activity's main handler, created at the end
                    // of onCreate; that handler exists before onResume first calls this
                    // registration.
                    handler.post(new Runnable() {
                      @Override
                      public void run() {
                        try {
                          if (satelliteSummary.length() > 0) {
                            satellitesText.setText(ReportBuilder.fromHtml(satelliteSummary));
                            satellitesText.setVisibility(View.VISIBLE);
                          }
                        }
                        catch (Exception e) {
                        }
                      }
                    });
                  }
                  catch (Exception e) {
                  }
                }
              };
              locationManager.registerGnssStatusCallback(satelliteCallback);
              callbackRegistered = true;
            }
          }
        }
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Sets up the views and starts all timed work. Order matters: refreshLocationStatus runs before
   * networkPoll exists, and the permission request is made after the wait loop is posted.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scrolling_activity_gps);
    appContext = getApplicationContext();
    activity = this;
    standaloneMode = IndividualTests.isLaunchedFromTests(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // The last argument is false in standalone mode.
    ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_gps, !standaloneMode);
    networkLocationText = findViewById(R.id.network_location);
    networkLocationText.setTextColor(Color.WHITE);
    gpsLocationText = findViewById(R.id.gps_location);
    gpsLocationText.setTextColor(Color.WHITE);
    satellitesText = findViewById(R.id.satellites);
    satellitesText.setTextColor(Color.WHITE);
    resultsText = findViewById(R.id.results);
    resultsText.setTextColor(Color.WHITE);
    // Have to make text size smaller on small screen devices to improve display.
    if (DeviceInfo.isSmallScreen(activity)) {
      networkLocationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
      gpsLocationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
      satellitesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
      resultsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }
    networkImage = findViewById(R.id.imageNetwork);
    networkImage.setImageResource(R.drawable.ic_network_cell);
    gpsImage = findViewById(R.id.imageGPS);
    gpsImage.setImageResource(R.drawable.ic_satellite);
    try {
      Point size = new Point();
      getWindowManager().getDefaultDisplay().getSize(size);
      // Icons on displays up to 720 px wide get fixed pixel sizes: 24 x 24 below 400 px, otherwise
      // 48 x 48. Wider displays keep the layout's own size. Both icons share one params object.
      if (size.x <= 720) {
        LinearLayout.LayoutParams networkImageParams;
        if (size.x < 400) {
          networkImageParams = new LinearLayout.LayoutParams(24, 24);
        } else {
          networkImageParams = new LinearLayout.LayoutParams(48, 48);
        }
        networkImage.setLayoutParams(networkImageParams);
        gpsImage.setLayoutParams(networkImageParams);
      }
    }
    catch (Exception e) {
    }
    stopped = false;
    refreshLocationStatus();
    // Give user the chance to request the location permission.
    final Handler  waitForPermissionHandler = new Handler();
    Runnable waitForPermission = new Runnable() {
      public void run() {
        if (stopped) {
          return;
        }
        if (needsPermissionRetry) {
          int locationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
          if (locationPermission == PackageManager.PERMISSION_GRANTED) {
            refreshLocationStatus();
            needsPermissionRetry = false;
          } else {
            waitForPermissionHandler.postDelayed(this, 1000);
          }
        }
      }
    };
    // A zero delay still runs only after onCreate returns, by which point needsPermissionRetry
    // holds the request result set below. If it is false, the loop ends after its first run.
    waitForPermissionHandler.postDelayed(waitForPermission, 0);
    // Networks may not provide a fix immediately, so keep polling until do have a fix. Then stop polling.
    final Handler handler = new Handler();
    // The poll clears networkPollPending on entry and sets it again only when it reposts itself,
    // so refreshLocationStatus can tell whether a restart is needed.
    networkPoll = new Runnable() {
      public void run() {
        networkPollPending = false;
        if (stopped) {
          return;
        }
        if (keepPolling) {
          refreshNetworkLocation();
        }
        if (keepPolling) {
          networkPollPending = true;
          // The repost goes on the permission handler rather than the one used for the first post;
          // both are created on this thread with no explicit looper.
          waitForPermissionHandler.postDelayed(this, 1000);
        }
      }
    };
    // The first poll, one second after creation, runs only if refreshLocationStatus set
    // keepPolling; otherwise it ends without reposting.
    networkAttempts = 0;
    networkPollPending = true;
    handler.postDelayed(networkPoll, 1000);
    // If no location received after a bit, prompt the user to test outdoors.
    final Handler handlerGps = new Handler();
    Runnable runnableGps = new Runnable() {
      public void run() {
        // gotFix becomes true on the first GPS fix. After that, neither this 10 s prompt
        // nor the 20 s prompt in onResume is shown.
        if ((gotFix == false) && (stopped == false)) {
          if (gpsEnabled) {
            Snackbar snackBar = Snackbar.make(findViewById(R.id.activity_gps), R.string.location_outdoor_test, Snackbar.LENGTH_LONG);
            snackBar.show();
          }
        }
      }
    };
    // The 10 s prompt is posted once per creation; the prompt after a resume is posted separately
    // in onResume.
    handlerGps.postDelayed(runnableGps, 10000);
    if (standaloneMode) {
      IndividualTests.showBackOnlyButtons(this);
    } else {
      // The request is skipped in standalone mode, which leaves needsPermissionRetry false and
      // ends the wait loop on its first run.
      needsPermissionRetry = new PermissionRequester().requestPermissionsIfNeeded(this, appContext);
    }
    try {
      // This handler serves the GNSS callback's view update and the poll restart in
      // refreshLocationStatus; it stays null until here.
      this.handler = new Handler();
    }
    catch (Exception e) {
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Receives both network and GPS fixes. A GPS fix fills the GPS panel and then compares it with
   * the last network location to decide the result row.
   */
  @Override
  public void onLocationChanged(Location location) {
    // Uses the stored permission result, so updates arriving before a recorded grant are ignored.
    if (locationPermission != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    if (location == null) {
      return;
    }
    // Network updates come to this listener too: a network fix fills only the network panel and
    // is not taken as the GPS fix.
    if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
      networkText = "";
      networkText += "<b>" + getString(R.string.location_network_provided_location) + ":</b><br>\n ";
      networkText += getString(R.string.location_latitude) + ": " + location.getLatitude() + "<br>\n";
      networkText += getString(R.string.location_longitude) + ": " + location.getLongitude() + "<br>\n";
      networkLocationText.setText(ReportBuilder.fromHtml(networkText));
      return;
    }
    // Setting gotFix here stops both outdoor prompts.
    gotFix = true;
    resultText = "";
    double latitude = location.getLatitude();
    double longitude = location.getLongitude();
    gpsText = "";
    gpsText = gpsText + "<b>" + getString(R.string.location_gps_location) + ":</b><br>\n";
    gpsText = gpsText + getString(R.string.location_latitude) + ": " + latitude + "<br>\n";
    gpsText = gpsText + getString(R.string.location_longitude) + ": " + longitude + "<br>\n";
    gpsText = gpsText + getString(R.string.location_accuracy) + ": ";
    // Accuracy, altitude and bearing are cut to whole numbers by the int cast, for example 12.7 m
    // shows as 12 m. Speed keeps one decimal, for example 3.456 shows as 3.5, and is formatted
    // with the default locale's decimal sign.
    if (location.hasAccuracy()) {
      gpsText = gpsText + (int)location.getAccuracy() + " " + getString(R.string.units_meters);
    } else {
      gpsText = gpsText + getString(R.string.unknown);
    }
    gpsText = gpsText + "<br>\n";
    gpsText = gpsText + getString(R.string.location_altitude) + ": ";
    if (location.hasAltitude()) {
      gpsText = gpsText + (int)location.getAltitude() + " " + getString(R.string.units_meters);
    } else {
      gpsText = gpsText + getString(R.string.unknown);
    }
    gpsText = gpsText + "<br>\n";
    gpsText = gpsText + getString(R.string.location_speed) + ": ";
    if (location.hasSpeed()) {
      gpsText = gpsText + String.format("%.1f %s<br>\n", location.getSpeed(), getString(R.string.units_meters_per_second));
    } else {
      gpsText = gpsText + getString(R.string.unknown) + "<br>\n";
    }
    gpsText = gpsText + getString(R.string.location_bearing) + ": ";
    if (location.hasBearing()) {
      gpsText = gpsText + (int) location.getBearing() + " " + getString(R.string.units_degrees_bearing);
    } else {
      gpsText = gpsText + getString(R.string.unknown);
    }
    gpsText = gpsText + "<br>\n";
    // A failing network lookup is treated the same as having no network location.
    Location networkLocation = null;
    if (locationManager != null) {
      try {
       networkLocation = locationManager
          .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }
      catch (Exception e) {
      }
    }
    if (networkLocation != null) {
      double lat2 = networkLocation.getLatitude();
      double lon2 = networkLocation.getLongitude();
      networkText = "";
      networkText = networkText + "<b>" + getString(R.string.location_network_provided_location) + ":</b><br>\n ";
      networkText = networkText + getString(R.string.location_latitude) + ": " + lat2 + "<br>\n";
      networkText = networkText + getString(R.string.location_longitude) + ": " + lon2 + "<br>\n";
      // Agreement means both coordinates are within 0.1 degree, roughly 11 km of latitude. For
      // example, 51.50 against 51.58 passes, while 51.50 against 51.62 leaves no tick, and
      // resultText stays empty, so the results line is hidden.
      if ((Math.abs(lat2 - latitude) < 0.1) && (Math.abs(lon2 - longitude) < 0.1)) {
        resultText = "";
        showResultTick(R.id.gps_result, R.id.gps_result_image);
        if (ScrollingActivityStart.debugBuild && (ScrollingActivityStart.english) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
          if (DeviceInfo.isSmallScreen(activity) == false) {
            // Show distance between network & GPS locations in debug builds only.
            double distanceMeters = distanceMeters(lat2, lon2, latitude, longitude);
            // The distance line is added only in debug builds, in English, on API 26 or later, and
            // not on small screens, and only for distances over 1 m and up to 50 m.
            if ((distanceMeters > 1.0) && (distanceMeters <= 50.0)) {
              gpsText = gpsText + "<br>\n<b>" + "Distance between locations:" + "</b><br>\n";
              gpsText = gpsText + String.format("    %.0f %s (approx.)", distanceMeters, getString(R.string.units_meters));
            }
          }
        }
      }
    } else {
      // With no network location to compare against, the tick row is hidden and only the retrieved
      // notice is shown. The network panel keeps its previous text, which is set again below.
      resultText = "<br>\n" +
          getString(R.string.location_gps_coordinates_retrieved);
      hideLayout(R.id.gps_result);
    }
    networkLocationText.setText(ReportBuilder.fromHtml(networkText));
    gpsLocationText.setText(ReportBuilder.fromHtml(gpsText));

    // An empty resultText hides the results line, so a successful match leaves just the tick row
    // visible.
    if (resultText.length() > 0) {
      resultsText.setVisibility(View.VISIBLE);
      resultsText.setText(ReportBuilder.fromHtml(resultText));
    } else {
      resultsText.setVisibility(View.GONE);
    }
  }

  @Override
  public void onPause() {
    paused = true;
    stopLocationUpdates();
    SystemClock.sleep(100);
    super.onPause();
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  /**
   * Registers the GNSS callback on every resume. The status rebuild and the 20 s toast prompt
   * happen only when returning from a pause.
   */
  @Override
  public void onResume() {
    super.onResume();
    registerSatelliteCallback();
    if (paused) {
      paused = false;
      // Clearing stopped lets the restarted poll and the new prompt run again; the permission wait
      // loop posted in onCreate isn't restarted.
      stopped = false;
      refreshLocationStatus();
      android.os.Handler outdoorPromptHandler = new android.os.Handler();
      outdoorPromptHandler.postDelayed(new Runnable() {
        public void run() {
          if ((gotFix == false) && (stopped == false)) {
            Toast.makeText(appContext, R.string.location_outdoor_test, Toast.LENGTH_LONG).show();
          }
        }
      }, 20000);
    }
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  /**
   * Records 2 in slot 6 of the shared status table, then finishes in standalone mode or starts the
   * test at index 7. Setting paused means a later resume restarts the location work.
   */
  public void sendMessageNOK(View view) {
    paused = true;
    stopLocationUpdates();
    ScrollingActivityStart.testStatuses[6] = 2;
    if (standaloneMode) {
      finish();
    } else {
      Intent result = ScrollingActivityStart.nextTestIntent(this, 7);
      startActivity(result);
    }
  }

  /**
   * Same flow as sendMessageNOK, but it records 1 in slot 6.
   */
  public void sendMessageOK(View view) {
    paused = true;
    stopLocationUpdates();
    ScrollingActivityStart.testStatuses[6] = 1;
    if (standaloneMode) {
      finish();
    } else {
      Intent result = ScrollingActivityStart.nextTestIntent(this, 7);
      startActivity(result);
    }
  }

  /**
   * Same flow as sendMessageNOK, but it records 3 in slot 6.
   */
  public void sendMessageSkip(View view) {
    paused = true;
    stopLocationUpdates();
    ScrollingActivityStart.testStatuses[6] = 3;
    if (standaloneMode) {
      finish();
    } else {
      Intent result = ScrollingActivityStart.nextTestIntent(this, 7);
      startActivity(result);
    }
  }
}
