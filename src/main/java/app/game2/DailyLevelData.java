/*
 * Builds the daily-challenge calendar from the level list in LevelsScore.csv and from values
 * stored under the "PGDailyLevel" save name. The constructor reads the level names and rebuilds
 * the pool of level numbers not yet handed out. It then fills four past months and the current
 * month with a level and a play state for each day, keyed as "year-month-day". It also builds
 * monthIndex, which holds completed-day counts per month starting from a month derived from the
 * stored update date, and it sets once-per-day flags by comparing stored dates with todayKey.
 * resolveLevel and createLevel share unlockedLevels and levelDates, and getPlayStars updates both
 * the shown CalendarData and its monthIndex entry.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import app.save.NamedSaveData;
import app.calendar2.DayCellView;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ArrayMap;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.frame.CalendarUtil;
import app.calendar.CalendarData;

public class DailyLevelData extends NamedSaveData{
	
	/**
	 * Seven column x positions and six row y positions for a grid of level buttons; the month
	 * tables below hold a second grid with its own spacing.
	 */
	public static float[] levelButtonX={46.75f,142.25f,237.75f,333.25f,428.75f,523.25f,618.25f};
	public static float[] levelButtonY={520.66f,427.66f,331.66f,236.66f,141.66f,46.66f};
	public static float[] monthButtonX={51f,154f,257f,360f,462f,565f,668f};
	public static float[] monthButtonY={565f,463f,360f,257f,154f,54f};
	
	public static DailyLevelData instance;
	
	// DailyLevelData fields
	public Array<String> levelNames=new Array<String>();
	public int levelCount;
	/**
	 * Level numbers still free to be given to a day; createLevel draws from this pool and refills
	 * it when fewer than five remain.
	 */
	public IntArray unlockedLevels;
	/**
	 * Maps each assigned level number to the date key it was given for; resolveLevel and
	 * createLevel fill it.
	 */
	public ArrayMap<Integer,String> levelDates;
	/**
	 * The four past months, oldest first, followed by currentMonth, so each list position matches
	 * that month's index field.
	 */
	public Array<CalendarData> months;
	public int today;
	public CalendarData currentMonth;
	public String monthName;
	public String todayKey;
	/**
	 * Month records keyed "year-month" that carry only a day count and a completed count; their
	 * levels and states lists are never filled here.
	 */
	public ArrayMap<String,CalendarData> monthIndex;
	public int startYear;
	public int startMonth;
	
	/**
	 * Each pending flag stays true until its stored date equals todayKey; the mark methods store
	 * todayKey, which keeps the flag false for the rest of that day.
	 */
	public boolean redDotPending;
	public String updateDate;
	public boolean pointerShow;
	public boolean firstEnterPending;
	public boolean firstFinishPending;
	public int achieveShow;

	public DailyLevelData() {
		super("PGDailyLevel");
		
		// Line endings are turned into \n before splitting, so CRLF and CR files give the same
		// rows. The first row is skipped as a header, so level numbers run from 1 to levelCount,
		// and only column 0 is kept.
		String[] levelData=Gdx.files.internal("data1/LevelsScore.csv").readString().replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");
		levelCount=levelData.length-1;
		for(int i=1;i<levelData.length;i++){
			levelNames.add(levelData[i].split(",")[0]);
		}
		
		unlockedLevels=new IntArray();
		for(int i=1;i<=levelCount;i++){
			unlockedLevels.add(i);
		}
		// LV_select lists the level numbers handed out since the last refill, so each one is taken
		// out of the fresh pool. Numbers that are not in the pool are skipped by the contains
		// check.
		String unlockStr = getString("LV_select", "");
		if(!unlockStr.equals("")) {
			String[] tokens = unlockStr.split(",");
			for(int i=0; i<tokens.length; i++) {
				if (unlockedLevels.contains(Integer.valueOf(tokens[i]))) {
					unlockedLevels.removeValue(Integer.valueOf(tokens[i]));
				}
			}
		}
		
		levelDates=new ArrayMap<Integer,String>();
		months=new Array<CalendarData>();
		for (int i=0;i<4;i++){
		    CalendarData md=new CalendarData();
		    // i=0 gives monthsAgo=4 and i=3 gives monthsAgo=1, which builds the months in
		    // chronological order.
		    int monthsAgo=4-i;
		    md.year=CalendarUtil.yearMonthsAgo(monthsAgo);
		    md.month=CalendarUtil.monthsAgo(monthsAgo);
		    md.dayCount=CalendarUtil.daysInMonthsAgo(monthsAgo);
		    md.firstWeekday=CalendarUtil.firstWeekdayOfMonthsAgo(monthsAgo);
		    md.monthName=getMonthName(md.month);
		    md.index=i;
		    md.current=0;
		    md.levels=new IntArray();
		    md.states=new IntArray();
		    for(int j=1;j<=md.dayCount;j++){
		        String levelKey=md.year+"-"+md.month+"-"+j;
		        // resolveLevel returns 0 for a day with no stored level; a new level is picked
		        // only when a negative value is stored.
		        md.levels.add(resolveLevel(levelKey));
		        int lv=getPlayState(levelKey);
		        md.states.add(lv);
		        if (lv!=0) md.completedCount++;
		    }
		    System.out.println(md.levels.toString());
		    System.out.println(md.states.toString());
		    months.add(md);
		}
		
		today=CalendarUtil.currentDay();
		currentMonth=new CalendarData();
		currentMonth.year=CalendarUtil.currentYear();
		currentMonth.month=CalendarUtil.currentMonth();
		currentMonth.dayCount=CalendarUtil.lastDayOfMonth();
		currentMonth.firstWeekday=CalendarUtil.firstWeekdayOfMonth();
		currentMonth.monthName=getMonthName(currentMonth.month);
		currentMonth.current=1;
		currentMonth.index=4;
		currentMonth.levels=new IntArray();
		currentMonth.states=new IntArray();
		for(int i=1;i<=currentMonth.dayCount;i++){
		    String levelKey=currentMonth.year+"-"+currentMonth.month+"-"+i;
		    int lv=getPlayState(levelKey);
		    currentMonth.states.add(lv);
		    if (lv!=0) currentMonth.completedCount++;
		    // Levels are resolved only up to today, so levels has today entries while states
		    // covers the whole month. Index day-1 picks a day in either list.
		    if (i<=today){
		        currentMonth.levels.add(resolveLevel(levelKey));
		    }
		}
		months.add(currentMonth);
		System.out.println(currentMonth.levels.toString());
		System.out.println(currentMonth.states.toString());
		
		// Holds the name of the month after the current one, not the current month's name.
		monthName=getMonthName(CalendarUtil.nextMonth());
		todayKey=currentMonth.year+"-"+currentMonth.month+"-"+today;
		updateDate=getString("updateDate", "");
		// On first run todayKey becomes the update date and is saved at once, so later launches
		// keep the same anchor for monthIndex.
		if (updateDate.equals("")){
			updateDate=todayKey;
			putString("updateDate", updateDate);
			flush();
		}
		String[] updateDates=updateDate.split("-");
		int year=Integer.valueOf(updateDates[0]);
		int month=Integer.valueOf(updateDates[1]);
		monthIndex=new ArrayMap<String,CalendarData>();
		// the month index starts four months before the update date
		startMonth=month-4;
		startYear=year;
		// Wraps into the previous year: update month 2 gives startMonth -2, which becomes month 10
		// of the year before.
		if(startMonth<=0){
			startYear--;
			startMonth+=12;
		}
		// monthsBack is how many months the start month lies before the current one. With start month 10
		// of last year and current month 3, yearsBack=1 and monthsBack=12-10+3=5. It drops by one per month so
		// the current month reaches 0.
		int yearsBack=currentMonth.year-startYear;
		int monthsBack;
		if(yearsBack<1){
			monthsBack=currentMonth.month-startMonth;
		}else if(yearsBack==1){
			monthsBack=12-startMonth+currentMonth.month;
		}else{
			monthsBack=12-startMonth+(yearsBack-1)*12+currentMonth.month;
		}
		// Walks each year-month from the start month through the current month, and middle years
		// run 1..12. monthsBack supplies daysInMonthsAgo with the offset of the month being built.
		for(int i=startYear;i<=currentMonth.year;i++){
			int k;
			if(i==currentMonth.year){
				k=currentMonth.month;
			}else{
				k=12;
			}
			int j;
			if(i==startYear){
				j=startMonth;
			}else{
				j=1;
			}
			for(;j<=k;j++){
				CalendarData monthObj=new CalendarData();
				monthObj.year=i;
				monthObj.month=j;
				monthObj.monthName=getMonthName(j);
				monthObj.dayCount=CalendarUtil.daysInMonthsAgo(monthsBack);
				for(int day=1;day<=monthObj.dayCount;day++){
					String levelKey=monthObj.year+"-"+monthObj.month+"-"+day;
					int state=getPlayState(levelKey);
					if (state!=0) monthObj.completedCount++;
				}
				monthIndex.put(monthObj.year+"-"+monthObj.month, monthObj);
				monthsBack--;
			}
		}
		
		firstFinishPending = getString("FirstFinish_daily", "0000-00-00").equals(todayKey)?false:true;
		// The first-enter prompt also needs unfinished days in the oldest shown month and fewer
		// than five days left: a 31-day month with today 28 gives 31-28=3, which passes.
		firstEnterPending = !getString("FirstEnter_daily", "0000-00-00").equals(todayKey)
				&& months.get(0).completedCount < months.get(0).dayCount
				&& currentMonth.dayCount - today < 5;
		redDotPending = getString("showRedDotDate", "0000-00-00").equals(todayKey)?false:true;
		achieveShow=getInteger("Daily_AchieveShow", 0);
		pointerShow=getBoolean("PointerDaily_show", true);
	}
	
	/**
	 * English month name for 1..12; any other value gives an empty string.
	 */
	public static String getMonthName(int month){
	    switch(month){
	    case 1:
	        return "January";
	    case 2:
	        return "February";
	    case 3:
	        return "March";
	    case 4:
	        return "April";
	    case 5:
	        return "May";
	    case 6:
	        return "June";
	    case 7:
	        return "July";
	    case 8:
	        return "August";
	    case 9:
	        return "September";
	    case 10:
	        return "October";
	    case 11:
	        return "November";
	    case 12:
	        return "December";
	    default:
	        return "";
	    }
	}
	
	public static String getMonthNameUpper(int month){
	    switch(month){
	    case 1:
	        return "JANUARY";
	    case 2:
	        return "FEBRUARY";
	    case 3:
	        return "MARCH";
	    case 4:
	        return "APRIL";
	    case 5:
	        return "MAY";
	    case 6:
	        return "JUNE";
	    case 7:
	        return "JULY";
	    case 8:
	        return "AUGUST";
	    case 9:
	        return "SEPTEMBER";
	    case 10:
	        return "OCTOBER";
	    case 11:
	        return "NOVEMBER";
	    case 12:
	        return "DECEMBER";
	    default:
	        return "";
	    }
	}
	
	/**
	 * Must run before any code reads instance; each call rebuilds all state from storage.
	 */
	public static void init() {
		instance=new DailyLevelData();
	}
	
	// DailyLevelData methods
	public int resolveLevel(String key){
		int level = getInteger("LV_"+key, 0);
		if (level < 0) return createLevel(key);
		String date = getString("LV_Date_"+level, "");
		if (level!=0 && !date.equals("")) {
			levelDates.put(Integer.valueOf(level), date);
		}
		return level;
	}
	
	/**
	 * Stored play state for a date key, or 0 when none is stored; getPlayStars writes 1 or 2.
	 */
	public int getPlayState(String key){
		return getInteger("PS_"+key, 0);
	}
	
	/**
	 * Draws a random free level and removes it from the pool. Below five left, for example after
	 * 26 picks from 30, the pool is refilled with 1..levelCount and LV_select is cleared, so that
	 * level can come up again. Otherwise the level is appended to LV_select so the constructor can
	 * rebuild the pool on the next launch.
	 */
	public int createLevel(String key){
		int level = unlockedLevels.random();
		putInteger("LV_"+key, level);
		unlockedLevels.removeValue(level);
		if (unlockedLevels.size<5) {
			putString("LV_select", "");
			unlockedLevels=new IntArray();
			for(int i=1;i<=levelCount;i++){
				unlockedLevels.add(i);
			}
		} else {
			String unlockStr = getString("LV_select", "");
			if (unlockStr.equals("")) {
				putString("LV_select", level+"");
			} else {
				putString("LV_select", unlockStr + "," + level);
			}
		}
		levelDates.put(Integer.valueOf(level), key);
		putInteger("LV_"+key, level);
		putString("LV_Date_"+level, key);
		flush();
		return level;
	}
	
	/**
	 * Reads index today-1, which is the entry for day number today in currentMonth.states; any
	 * nonzero value counts as done.
	 */
	public boolean hasCompletedYesterday(){
		return currentMonth.states.get(today - 1) != 0;
	}
	
	public void markFirstFinish(){
		firstFinishPending = false;
		putString("FirstFinish_daily", todayKey);
		flush();
	}
	
	public void markFirstEnter(){
		firstEnterPending = false;
		putString("FirstEnter_daily", todayKey);
		flush();
	}
	
	/**
	 * Records a finish for the cell in PoolGame.dailyDay. A day that already has a nonzero state
	 * returns that state and writes nothing. Otherwise mode 0 and days other than today store 1
	 * and return 3, while day number today in other modes stores 2 and returns 4. The first finish
	 * raises completedCount on the shown month and, if present, on its monthIndex entry.
	 */
	public int getPlayStars(){
		DayCellView dayCellView = PoolGame.getInstance().dailyDay;
		CalendarData dayCal = dayCellView.getCalendarModel();
		int day = dayCellView.getDay();
		String dateKey = dayCal.year + "-" + dayCal.month + "-" + day;
		if (dayCellView.getMode() == 0){
			if (dayCal.states.get(day - 1) != 0){
				return dayCal.states.get(day - 1);
			}
			dayCal.states.set(day - 1, 1);
			dayCal.completedCount++;
			putInteger("PS_"+dateKey, 1);
			flush();
			// If monthIndex has no entry for this month, only the shown month's count changes.
			CalendarData idxMonth = monthIndex.get(dayCal.year + "-" + dayCal.month);
			if (idxMonth == null) return 3;
			idxMonth.completedCount++;
			return 3;
		}
		if (day==today) {
			if (dayCal.states.get(day - 1) != 0){
				return dayCal.states.get(day - 1);
			}
			dayCal.states.set(day - 1, 2);
			dayCal.completedCount++;
			putInteger("PS_"+dateKey, 2);
			flush();
			CalendarData idxMonth = monthIndex.get(dayCal.year + "-" + dayCal.month);
			if (idxMonth != null) {
				idxMonth.completedCount++;
			}
			return 4;
		}
		if (dayCal.states.get(day - 1) != 0){
			return dayCal.states.get(day - 1);
		}
		dayCal.states.set(day - 1, 1);
		dayCal.completedCount++;
		putInteger("PS_"+dateKey, 1);
		flush();
		CalendarData idxMonth = monthIndex.get(dayCal.year + "-" + dayCal.month);
		if (idxMonth == null) return 3;
		idxMonth.completedCount++;
		return 3;
	}
	
	public void markRedDotShown(){
		redDotPending = false;
		putString("showRedDotDate", todayKey);
		flush();
	}
	
	/**
	 * This setter and setPointerShow update the field and the stored key together, so the
	 * constructor reads the same value back later.
	 */
	public void setAchieveShow(int show){
		achieveShow = show;
		putInteger("Daily_AchieveShow", show);
		flush();
	}
	
	public void setPointerShow(boolean show){
		pointerShow = show;
		putBoolean("PointerDaily_show", show);
		flush();
	}
}
