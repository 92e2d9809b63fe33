/*
 * Tracks a bike ride in the background. A start intent resets the ride counters, starts location
 * updates whose fixes reach the handler as message 1, and begins fetching session details.
 * onLocation adds each fix's step to the distance and derives a speed. When the position changed,
 * it stores the point in two lists: one is emptied by each track upload, and the other is merged
 * into the saved stat when the map screen is redrawn. Position, distance, speed and route time are
 * static fields that other screens can read. Later intents upload the track, refresh session
 * details, refresh the BLE ride time or stop the ride.
 */
package io.selrerix.bike.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import io.selrerix.bike.R;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.bean.RideBLESessionBean;
import io.selrerix.bike.bean.RidingTrack;
import io.selrerix.bike.bean.RidingTrackStat;
import io.selrerix.bike.bean.SessionDetailsBean;
import io.selrerix.bike.manager.RidingSessionManager;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.LocationManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.ui.MapFragment;
import io.selrerix.bike.utils.DistanceUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RidingService extends Service {

	/**
	 * Set when a start action is accepted and cleared in stopRiding and onDestroy; stopRiding does
	 * nothing while it is null.
	 */
	public static RidingService instance;

	
	/**
	 * Previous fix; zero in both coordinates means there is none yet, so the next fix only seeds
	 * the position and adds no distance.
	 */
	public static double lastLatitude = 0;
	public static double lastLongitude = 0 ;
	public static double latitude = 0;
	public static double longitude = 0 ;
	/**
	 * Wall-clock millis of the previous fix, the time base for the computed speed; zero means no
	 * fix yet.
	 */
	public static long lastFixTime = 0;
	public static long lastMapUpdate = 0;
	/**
	 * Sum of DistanceUtils steps between consecutive fixes; it is truncated to int when uploaded
	 * or written to the stat.
	 */
	public static double totalDistance = 0;
	/**
	 * The km/h from the last two fixes, or the fix's own reported speed when the two fixes share a
	 * millisecond.
	 */
	public static double speed = 0;
	/**
	 * Raised by one on each successful session-details response, and written to the stat by
	 * updateStat.
	 */
	public static long routeTime = 0;
	
	
	private Handler handler;
	
	/**
	 * A start action is taken only while this is false; the upload, stop and pulling actions only
	 * while it is true.
	 */
	public boolean riding = false;
	
	/**
	 * Points not yet uploaded; buildTrackArray empties it.
	 */
	private List<RidingTrack> tracks = new ArrayList<RidingTrack>();
	/**
	 * Points not yet merged into the stat; saveStat empties it.
	 */
	private List<RidingTrack> pendingTracks = new ArrayList<RidingTrack>();
	
	public boolean bleRiding =false;
	
	
	/**
	 * Ride stat persisted through AccountManager; loadStat replaces it at each start.
	 */
	private RidingTrackStat stat = null;
	/**
	 * Treated as epoch seconds, since elapsed time is taken as current millis / 1000 minus this.
	 */
	private long startTime = 0;
	private long sessionId;
	/**
	 * Point id counter; it keeps rising across uploads, so ids stay unique for this service
	 * instance.
	 */
	private int trackIndex = 0;
	/**
	 * Lets only the very first seeding fix trigger an immediate upload.
	 */
	private boolean firstFix = true;


    /**
     * Seconds become hours and minutes, or minutes alone; leftover seconds are dropped. Example:
     * 3725 gives h = 1 and m = 125 / 60 = 2, so the hour format gets (1, 2); 59 gives the minute
     * format with 0.
     */
    private String formatDuration(long duration) {
        StringBuilder sbTime = new StringBuilder();
        long h = duration / 3600;
        long m = duration % 3600 / 60;

        if (h > 0) {
            sbTime.append(getString(R.string.Time_riding_hour_format, h, m));
        }
        else {
            sbTime.append(getString(R.string.Time_riding_minute_format, m));
        }

        return sbTime.toString();
    }

    /**
     * A fix with latitude or longitude exactly zero is ignored, including for timing.
     */
    private void onLocation(BDLocation loc)
	{
		double nlat = loc.getLatitude();
		double nlng = loc.getLongitude();
			
			
			if (nlat!=0&&nlng!=0)
			{
				
				// The first valid fix starts the time base that the speed step measures from.
				if (lastFixTime == 0)
				{
					lastFixTime = System.currentTimeMillis();
				}
				
				if (lastLatitude != 0&&lastLongitude!=0)
				{
					LatLng p1 = new LatLng(lastLatitude,lastLongitude);
					LatLng p2 = new LatLng(nlat,nlng);
					double d = DistanceUtils.getDistance(p1, p2);
					totalDistance += d;
					// This is kept only when diff is zero; otherwise the computed value below
					// overwrites it.
					speed = loc.getSpeed();
					
					// The gap is measured first, and then the time base moves to this fix, so each
					// speed covers one step.
					long diff = (System.currentTimeMillis() - lastFixTime);
					lastFixTime = System.currentTimeMillis();
					if (diff != 0)
					{
						// Metres over seconds gives m/s, and ×3.6 gives km/h. Example: 50 m
						// in 10 s is 5 m/s, or 18 km/h. This replaces the speed the fix itself
						// reported.
						double s = diff/1000.0;
						
						double newspeed = d / s ;
						
						speed = newspeed * 3.6;

					}
					
					latitude = nlat;
					longitude = nlng;
					
					double dlat = Math.abs(latitude - lastLatitude);
					double dlng = Math.abs(longitude - lastLongitude);
					
					// A repeated position still updates distance, speed and timing, but stores no
					// point.
					if (dlat > 0 || dlng > 0)
					{
						recordTrack(loc);
					}
					
					// saveStat is called only from here, so pending points reach the saved stat
					// only while the map screen exists.
					if (MapFragment.instance!=null)
					{
						if (System.currentTimeMillis() - lastMapUpdate >= 8)
						{
							saveStat();
							if (MapFragment.instance!=null)
							{
								// The whole saved track is redrawn, not just the new points.
								MapFragment.instance.drawRidingTrack(stat.getTracks(), 1);
								lastMapUpdate = System.currentTimeMillis();
							}
						}
					}
					
					// Set last, so the next fix measures its step from this one.
					lastLatitude = latitude;
					lastLongitude = longitude;
					
					
				}
				else
				{
					lastLatitude = nlat;
					lastLongitude = nlng;
					// The seeding fix is stored as the ride's first point.
					recordTrack(loc);
					
					if (firstFix)
					{
						firstFix = false;
						// Sends that single point at once instead of waiting for the first upload
						// action.
						uploadTrack();
					}
				}
				

				
				
			}
	}
	
	/**
	 * Either branch is followed by the lines that zero speed, distance and route time, so a reused
	 * stat keeps only its tracks.
	 */
	public void loadStat()
	{
		stat = AccountManager.getRidingStat();
		
		if (stat!=null)
		{
			speed = 0;
			totalDistance = stat.getDistance();
			routeTime = 0;
		}
		else
		{
			stat = new RidingTrackStat();
		}
		
		lastMapUpdate = 0;
		speed = 0;
		totalDistance = 0;
		routeTime = 0;
		// a new ride has no previous fix: an earlier ride's last position would count as a first step
		lastLatitude = 0;
		lastLongitude = 0;
		lastFixTime = 0;
	}
	
	
	/**
	 * initHandler must have run first, because the handler passed to LocationManager receives the
	 * fixes. It also schedules alarms at 60 s and 10 s.
	 */
	public void startRiding()
	{
		if (MapFragment.instance!=null)
		{
			MapFragment.instance.unregisterLocation();
		}
		
		loadStat();
		
		riding = true;
		
		LocationManager.getInstance().start(handler);
		
		scheduleAlarm("io.selrerix.bike.riding",60000);
		scheduleAlarm("io.selrerix.bike.riding.session_pulling",10000);
	
	}
	
	/**
	 * Two separate objects are built, so clearing or merging one list never touches the entries of
	 * the other. The stored speed is the fix's reported speed as text.
	 */
	private void recordTrack(BDLocation loc)
	{
		if (tracks==null)
		{
			tracks = new ArrayList<RidingTrack>();
			pendingTracks = new ArrayList<RidingTrack>();
		}
		
		RidingTrack track = new RidingTrack();
		RidingTrack pendingTrack = new RidingTrack();
		track.setLatitude(loc.getLatitude());
		track.setLongitude(loc.getLongitude());
		track.setSpeed(loc.getSpeed()+"");
		track.setDirection(loc.getDirection());

		pendingTrack.setLatitude(loc.getLatitude());
		pendingTrack.setLongitude(loc.getLongitude());
		pendingTrack.setSpeed(loc.getSpeed()+"");
		pendingTrack.setDirection(loc.getDirection());
		
		tracks.add(track);
		pendingTracks.add(pendingTrack);
	}
	
	/**
	 * One-shot RTC_WAKEUP alarm. With request code 0 and FLAG_UPDATE_CURRENT, scheduling the same
	 * action again replaces its earlier pending alarm.
	 */
	private void scheduleAlarm(String action,int delay)
    {
    	Intent intent = new Intent();
        intent.setAction(action);
        
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        
        if (alarm!=null)
        {
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ delay, pending);
        }
    }
	
	/**
	 * Message 1 carries a BDLocation in obj; any other obj leaves loc null.
	 */
	private void initHandler() {
        handler=new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        BDLocation loc = null;
                        if(msg.obj!=null && msg.obj instanceof BDLocation)
                        {
                            loc = (BDLocation)msg.obj;
                        }
                        onLocation(loc);
                        break;
                }
            }
        };
    }
	
	/**
	 * Builds a new list of the stat's tracks followed by the pending points, clears the pending
	 * list, and then saves the stat.
	 */
	private void saveStat()
	{
		updateStat();
		
		List<RidingTrack> statTracks = new ArrayList<RidingTrack>();
		if (stat.getTracks()!=null)
		{
			statTracks.addAll(stat.getTracks());
		}
		if (pendingTracks!=null)
		{
			statTracks.addAll(pendingTracks);
			pendingTracks.clear();
			stat.setTracks(statTracks);
		}

		if (stat!=null)
		{
			AccountManager.saveRidingStat(stat);
		}
	}
	
	/**
	 * Distance is truncated: 1234.9 is stored as 1234.
	 */
	private void updateStat()
	{
		if(stat==null)
		{
			stat = new RidingTrackStat();
		}
		stat.setRoute_time(routeTime);
		stat.setDistance((int)totalDistance);
	}
	
	/**
	 * Uploads the remaining points before teardown, then stops location, gives location back to
	 * the map screen, clears the saved stat and stops the service.
	 */
	private void stopRiding()
	{
		if (instance!=null)
		{
			flushTrack();
			instance = null;
			riding = false;
			
			LocationManager.getInstance().stopAndUnregister();
			LocationManager.getInstance().stop();
			
			if (MapFragment.instance!=null)
			{
				MapFragment.instance.resumeLocation();
			}
			
			AccountManager.clearRidingStat();
			stopSelf();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		instance = null;
		riding = false;
		LocationManager.getInstance().stopAndUnregister();
		stopForeground(true);
		super.onDestroy();
	}
	
	  /**
	   * The actions are independent checks, not a chain. START_STICKY asks the system to restart
	   * the service after it is killed.
	   */
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
	      if (intent != null) {
	          String action = intent.getAction();
	          if ("io.selrerix.bike.ride.start".equals(action) && !riding) {
	              // Below API 18, it goes foreground with a bare Notification first; the
	              // channel-aware notification below follows on every version.
	              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
	              {
	                  startForeground(64535, new Notification());
	              }
	              instance = this;
	              initHandler();
	              startRiding();
	              startTime = intent.getLongExtra("start_time",0);
	              sessionId = intent.getLongExtra("session_id", 0);
	              // GrayInnerService goes foreground with the same notification id and stops
	              // itself at once.
	              startService(new Intent(this, GrayInnerService.class));
                  startForeground(64535, foregroundNotification(this));
	              fetchSessionDetails();
	          }

              // Upload action: sends the unsent points and schedules the 60 s alarm again.
              if ("io.selrerix.bike.ride.stat_track".equals(action) && riding) {
                  uploadTrack();
                  scheduleAlarm("io.selrerix.bike.riding", 60000);
              }

	          if ("io.selrerix.bike.ride.stop".equals(action) && riding) {
	              stopRiding();
	          }

	          // Pulling action: schedules the 10 s alarm again, refreshes the session and fetches
	          // its details.
	          if ("io.selrerix.bike.ride.pulling_session".equals(action) && riding) {
	              scheduleAlarm("io.selrerix.bike.riding.session_pulling",10000);
	              RidingSessionManager.getInstance().refreshSession(this, false);
	              fetchSessionDetails();
	          }

	          // This one is not gated on riding; it only marks a BLE ride and refreshes the shown
	          // time.
	          if ("io.selrerix.bike.refresh_ble_riding_data".equals(action))
	          {
	              bleRiding = true;
	              refreshBleTime();
	          }

	          if ("io.selrerix.bike.ble.ride.stop".equals(action) && bleRiding)
	          {
	              bleRiding = false;
	              stopSelf();
	          }
	      }

	      return START_STICKY;
	   }

    /**
     * Shape that NetworkManager fills from the details response.
     */
    class SessionDetailsResponse implements Serializable
    {
        SessionDetailsBean details;
    }

    /**
     * Errors are ignored. A success counts one unit of routeTime and, only when the map screen
     * exists, updates its time, cost and stats.
     */
    private void fetchSessionDetails() {
        if (riding) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sid", String.valueOf(sessionId));
            NetworkManager.getObject("https://ride-api.example:8090/session_details", params, SessionDetailsResponse.class, new DefaultCallback<SessionDetailsResponse>() {
                @Override
                public void onError(int code, String errMsg) {

                }

                @Override
                public void onResult(SessionDetailsResponse response) {
                    //计算时间
                    routeTime += 1;
                    //计算花费
                    if (MapFragment.instance != null) {
                        long ridingTotalTime = System.currentTimeMillis()/1000 - startTime;
                        MapFragment.instance.showRidingTime(formatDuration(ridingTotalTime));
                        // Spend is in hundredths. Example: 1250 / 100f = 12.5 shows as "12.5",
                        // while 1234 gives 12.34, shown as "12.3".
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");
                        long cost = response.details.getSpend();
                        String costText = decimalFormat.format(cost/100f);
                        MapFragment.instance.showRidingMoney(costText);

                        stat.setCalorie(response.details.getCal());
                        stat.setCarbon_emission_reduction(response.details.getCarbon());
                        // The server's distance replaces the locally summed one in the stat.
                        stat.setDistance(response.details.getDist());
                        stat.setCost(response.details.getSpend());
                        MapFragment.instance.updateRidingStats(stat);
                    }
                }
            });
        }
    }

	/**
	 * buildTrackArray empties tracks while the body is built, and the post is sent with no
	 * callback.
	 */
	private void uploadTrack() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("sid", String.valueOf(sessionId));
            jsonObj.put("track", buildTrackArray());
            jsonObj.put("distance", (int) totalDistance);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.postJson("https://ride-api.example:8090/stat_track", jsonObj, null);
    }
	
	private void flushTrack()
	{
	    uploadTrack();
	}
	
	/**
	 * Each point becomes {long, lat, id}. Example: a first upload of three points uses ids 0, 1
	 * and 2, and the next upload starts at 3.
	 */
	private JSONArray buildTrackArray()
	{
		JSONArray trackArr = new JSONArray();
		for (RidingTrack t:tracks)
		{
            JSONObject ob = new JSONObject();
            try {
                ob.put("long", t.getLongitude());
                ob.put("lat", t.getLatitude());
                ob.put("id", trackIndex++);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackArr.put(ob);
		}
        tracks.clear();

		return trackArr;
	}
	
	/**
	 * From Android 8 on, a foreground notification needs a registered channel.
	 */
	static Notification foregroundNotification(Service service)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return new Notification();
		}
		NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
		// IMPORTANCE_LOW gives the channel no sound.
		manager.createNotificationChannel(new NotificationChannel("riding", service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		return new Notification.Builder(service, "riding").setSmallIcon(R.drawable.icon_bike_location).build();
	}

	/**
	 * Starts itself in the foreground under the shared notification id and stops itself within the
	 * same call.
	 */
	public static class GrayInnerService extends Service {

	    @Override
	    public IBinder onBind(Intent intent) {
	        throw new UnsupportedOperationException("Not yet implemented");
	    }

	    @Override
	    public void onCreate() {
	        super.onCreate();
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }

	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        startForeground(64535,foregroundNotification(this));
            stopSelf();
	        return super.onStartCommand(intent, flags, startId);
	    }
	}

	/**
	 * The stored BLE start time is in millis. The 60 s alarm is rescheduled only while both the
	 * map screen and the session exist.
	 */
	private void refreshBleTime(){
		RideBLESessionBean sessionBean = AccountManager.getRideBleSession();
        if (MapFragment.instance != null && sessionBean != null)
		{
			long ridingTotalTime = System.currentTimeMillis()/1000 - sessionBean.getStartTime()/1000;
			Log.e("RidingService","ridingTotalTime = " + String.valueOf(ridingTotalTime));
			MapFragment.instance.showRidingTime(formatDuration(ridingTotalTime));
			scheduleAlarm("io.selrerix.bike.riding.refresh_ble_riding",60 * 1000);
		}
	}
}
