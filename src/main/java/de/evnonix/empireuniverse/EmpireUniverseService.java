/*
 * Runs a countdown of repeated checks as a background service, with all state held in the
 * protected fields. setConfig reads a JSON object and either arms the schedule from
 * "time_till_check" (milliseconds) and "count_check_repeat", or stops it when "fetch" is missing
 * or false. Each doWork call answers "doCheck": true only when the next check date has passed and
 * repeats remain, then reschedules from the current time. getConfig reports the current start
 * time, interval and remaining count.
 */
package de.evnonix.empireuniverse;

import android.util.Log;

import com.red_folder.phonegap.plugin.backgroundservice.BackgroundService;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EmpireUniverseService extends BackgroundService {
	
	private static final String LOGTAG = "EUBackgroundService";
	
    protected Date start_time = null;
    protected Date date_next_check = null;
    protected Long time_till_check = null;
    /**
     * Remaining checks; each reported check takes one off, and a due check that finds zero stops
     * the schedule.
     */
    protected int count_check_repeat = 0;
    protected boolean logging_enabled = false;

    @Override
    protected JSONObject initialiseLatestResult() {
        // Start with no check pending
        JSONObject r = new JSONObject();
        try {
        	r.put("doCheck", false);
        } catch (JSONException e) {
        }
        
        return r;
    }
	
    @Override
    protected JSONObject doWork() {

        JSONObject result = new JSONObject();
        
        try {
        	result.put("doCheck", false);
	        // Both values must be set to have an armed schedule; a null date from
	        // calc_date_next_check for a non-positive interval also ends up in this branch.
	        if ((time_till_check == null) || (date_next_check == null)) {
	        	// check not started
	        	start_time = null;
	        } else {
	            Date current_date = new Date();
		        if (date_next_check.compareTo(current_date) <= 0) {
		        	// time to do a check
		        	if (count_check_repeat > 0 ) {
			        	result.put("doCheck", true);
			        	count_check_repeat -= 1;
			        	// The next date counts from now, not from the missed due date, so late
			        	// calls push later checks back. Example: with interval 60000 and 3
			        	// repeats, three due calls return true and the fourth stops the check.
			        	date_next_check = calc_date_next_check(current_date.getTime(), time_till_check);
		        	} else {
		        		// no repetition left, stop check now!
		        		stopCheck();
		        	}
		        }
	        }     
        } catch (JSONException e) {
        	doLog("doWork: error creating JSON: " + e.getMessage());
        }
        
        return result;
    }
    
    @Override
    protected JSONObject getConfig() {
        JSONObject result = null;
        try {
        	result = new JSONObject();
        	if (start_time != null) {
	        	result.put("start_time", start_time.getTime() + "");
        	} else {
        		result.put("start_time", null);
        	}
        	result.put("time_till_check", time_till_check);
        	result.put("count_check_repeat", count_check_repeat);
        } catch (JSONException e) {
        	doLog("getConfig: invalid JSON");
        	result = null;
        }
        return result;
    }
    
    @Override
    protected void setConfig(JSONObject config) {
        try {
        	if (config.has("debug")) {
	        	try {
	        	  logging_enabled = config.getBoolean("debug");
	        	  if (logging_enabled) {
		        	  doLog("debug enabled");
	        	  }
	        	} catch (JSONException e) {
	        		logging_enabled = false;
	        	}
        	}
        	// A "fetch" value that is not a boolean throws, and the outer handler then skips every
        	// remaining setting.
        	if ( (config.has("fetch")) && (config.getBoolean("fetch")) ){
		        if (config.has("time_till_check")) {
		        	try {
		        		// A value that does not parse as a long disarms the schedule, because
		        		// date_next_check is not recomputed.
		        		time_till_check = Long.parseLong(config.getString("time_till_check"));
		        	} catch (NumberFormatException e) {
		        		doLog("setConfig: time_till_check is not a number");
		        		time_till_check = null;
		        	}
		        	if (time_till_check != null) {
			        	setNewStartTime();
			        	// The first check falls one interval after now; setNewStartTime must run
			        	// first, because start_time is read here.
			        	date_next_check = calc_date_next_check(start_time.getTime(), time_till_check);
		        	}
		        	
		        }
		        if (config.has("count_check_repeat")) {
		        	try {
		        		count_check_repeat = config.getInt("count_check_repeat");
		        	} catch (JSONException e) {
		        		count_check_repeat = 0;
		        		doLog("setConfig: count_check_repeat is not a integer");
		        	}
		        }
        	} else {
        		stopCheck();
        	}
	    	doLog("setConfig: config set.");
        } catch (JSONException e) {
        	doLog("setConfig: invalid JSON " + e.getMessage());
        }
    }
    private Date calc_date_next_check(Long clock_start, Long time_interval) {
    	Date result = null;
        // A zero or negative start or interval gives null, which doWork treats as no check armed.
        if ((clock_start > 0) && (time_interval > 0)) {
	    	result = new Date();
	        result.setTime(clock_start + time_interval);
        }
    	return result;
    }
    
    protected void setNewStartTime() {
    	start_time = new Date();
    }
    
    private void stopCheck() {
		date_next_check = null;
		time_till_check = null;
		start_time = null;
    	doLog("setConfig: check stopped.");
    }
    
    protected void doLog(String text) {
    	// Nothing is written while debug is off, and empty messages are dropped even when it is
    	// on.
    	if ( (logging_enabled) && (text.length() > 0) ) {
	        Log.d(LOGTAG, text);
    	}    	
    }
}
